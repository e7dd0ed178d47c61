/*
 * Builds hex command strings for a car link and decodes the car's hex status replies into one
 * CarStateNew object. Most send methods pass a fixed SK, SEQ, APPID and command body to groupCmd.
 * groupCmd may swap in the stored key count and use time, adds a rolling counter and a packed
 * clock for APPID 0801, and pads the rest with zeros. The ...New variants pass only the body to
 * groupCmdLongNew. Each receive method slices the reply into bytes, turns each byte into a bit
 * string and writes chosen bits into carState, so fields a reply does not cover keep their earlier
 * values.
 */
package com.dorvavel.service;

import com.dorvavel.Interface.CommandImNew;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.bean.CarStateNew;

import java.util.Calendar;
import java.util.Date;

/**
 * getInstance hands out one shared object, so the counter, key settings and car state held here
 * carry over between callers that use it.
 */
public class CommandFactoryNew  implements CommandImNew {
    /**
     * keyCount and useTime stay empty until set. Only when both are non-empty does groupCmd use
     * keyCount as SK and the hex form of useTime as SEQ, in place of the values the send methods
     * pass.
     */
    public String keyCount = "";
    public String useTime = "";
    public String key = "";
    /**
     * Holds the last password passed to sendGetPwd.
     */
    public String passCode = "";
    public String phoneInfo = "";
    /**
     * Set by sendPhoneInfo and read by groupCmd in place of CMD when APPID is 0805.
     */
    public String phoneIndex = "";
    public String bleRssiInfo = "";
    /**
     * Bit strings of single reply bytes. They are static, so every object of this class shares
     * them. Each receive call writes the ones it needs before reading them, so a value only
     * matters during that call.
     */
    private static String vinStatusBits;
    private static String vinIndexBits;
    /**
     * Rolling counter behind setCount. It starts at 0, so the first 0801 command carries counter
     * 1.
     */
    private int count = 0;
    public  String getBleRssiInfo() {
        return bleRssiInfo;
    }


    public void setBleRssiInfo(String bleRssiInfo) {
        this.bleRssiInfo = bleRssiInfo;
    }

    private static String auth805Bits;
    private static String windowStatusBits;
    private static String windowLearningBits;
    private static String driverDoorBits;
    private static String controlModeBits;
    private static String virtualKeyBits;
    private static String doorHandleBits;
    private static String rfDoorHandleBits;
    private static String rkeStatusBits;
    private static String imobStatusBits;
    private static String doorAjarBits;
    private static String lightBits;
    private static String drlBits;
    private static String wiperBits;
    private static String warmLightBits;
    private static String rvmBits;
    private static String trunkAlarmBits;

    /**
     * One state object is reused by every receive method and returned each time. A caller holding
     * an earlier result sees later updates.
     */
    private CarStateNew carState = new CarStateNew();
    private static CommandImNew instance = null;


    /**
     * Creates the shared object on the first call. The method is synchronized, so two threads
     * calling at once cannot each create one.
     */
    public static synchronized CommandImNew getInstance() {
        if (instance == null) {
            instance = new CommandFactoryNew();
        }
        return instance;
    }

    @Override
    public void setKeyCount(String keyCount) {
        this.keyCount = keyCount;
    }

    /**
     * groupCmd reads useTime as a decimal Integer. Text that does not parse, or values above 255,
     * make groupCmd throw.
     */
    @Override
    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    @Override
    public void setKey(String key) {

    }

    @Override
    public void setPhoneInfo(String phoneInfo) {

    }

    /**
     * Packs month, day, hour and minute into three bytes and returns them as lowercase hex, each
     * byte without leading zeros. Example: March 15 at 14:30 gives day byte 11110011 (f3), hour
     * byte 11100 (1c) and minute 30 (1e), so the result is "f31c1e".
     */
    public String getTime() {

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        String mounth = Integer.toBinaryString(c.get(Calendar.MONTH) + 1);
        String day = Integer.toBinaryString(c.get(Calendar.DAY_OF_MONTH));
        String hour = Integer.toBinaryString(c.get(Calendar.HOUR_OF_DAY));
        String min = Integer.toBinaryString(c.get(Calendar.MINUTE));

        // Padding to eight digits lets the fixed indexes below pick bits by place value, with
        // index 0 worth 128 and index 7 worth 1.
        if (day.length() < 8) {
            day = "00000000"
                    .substring(0, 8 - day.length()) + day;
        }

        if (mounth.length() < 8) {
            mounth = "00000000"
                    .substring(0, 8 - mounth.length()) + mounth;
        }
        // the hour part takes bit 3 of the padded day, so it is built before the day is combined with the month
        hour = hour + day.substring(3, 4);
        // The low four bits of the day become the high nibble and the low four bits of the month
        // the low nibble. The day's 16-bit already went into the hour byte, so days up to 31 still
        // fit.
        day = day.substring(4, 8) + mounth.substring(4);


        // toHexString drops leading zeros, so the result is three to six characters long. groupCmd
        // pads after it, which keeps the 0801 frame length fixed.
        return Integer.toHexString(Integer.parseInt(day, 2)) + Integer.toHexString(Integer.parseInt(hour, 2)) + Integer.toHexString(Integer.parseInt(min, 2));

    }

    /**
     * Assembles SK + SEQ + APPID + body, then pads with zeros so that APPID and body (plus the
     * time for 0801) fill 18 characters, then adds "00". With SK "00000000" and SEQ "02", APPID
     * "026E" and body "000040" get eight zeros of padding and make a 30-character frame. If that
     * sum passes 18, substring throws.
     */
    public String groupCmd(String SK, String SEQ, String APPID, String CMD) {
        String cert;
        String  time = null;

        // For 0801 the first four characters of the body are replaced by the next counter value
        // and "00", and the rest is kept. On the first call "000001" becomes "0001" + "00" + "01",
        // so the body must have at least four characters.
        if("0801".equals(APPID)){
            CMD = setCount()+"00"+CMD.substring(4);
            time = getTime();
        }

        // once key count and use time are both known they replace the given SK and SEQ
        if(!keyCount.equals("") && !useTime.equals("")){
            // useTime is read as decimal, written in hex and left-filled to two digits: "10"
            // becomes "a", then "0a". A hex form longer than two digits, meaning any value above
            // 255, makes this substring throw.
            String useTime1 = "00".substring(Integer.toHexString(Integer.valueOf(useTime)).length()).concat(Integer.toHexString(Integer.valueOf(useTime)));
            SK = keyCount;
            SEQ = useTime1;
        }
        // The padding here covers APPID, body and time together. The frame length therefore does
        // not depend on how many hex digits getTime produced: 4 + 8 + 6 already fills 18.
        if("0801".equals(APPID)){
            cert = SK.concat(SEQ).concat(APPID).concat(CMD).concat(time);
            cert = cert.concat("000000000000000000".substring((APPID.length() + CMD.length()) + time.length()));
            cert = cert.concat("00");
        }else if("0805".equals(APPID)){
            // 0805 ignores CMD and appends phoneIndex with no padding and no trailing "00", so the
            // frame length follows the length of the phone info.
            cert = SK.concat(SEQ).concat(APPID).concat("".concat(phoneIndex));
        }
        else if("0804".equals(APPID)){
            // 0804, 0807 and every other APPID build the frame the same way.
            cert = SK.concat(SEQ).concat(APPID).concat(CMD);
            cert = cert.concat("000000000000000000".substring((APPID.length() + CMD.length())));
            cert = cert.concat("00");
        }else if("0807".equals(APPID)){
            cert = SK.concat(SEQ).concat(APPID).concat(CMD);
            cert = cert.concat("000000000000000000".substring((APPID.length() + CMD.length())));
            cert = cert.concat("00");
        }
        else {
            cert = SK.concat(SEQ).concat(APPID).concat(CMD);
            cert = cert.concat("000000000000000000".substring((APPID.length() + CMD.length())));
            cert = cert.concat("00");
        }
        return cert.toString();

    }


    /**
     * Reads only the first byte of info. If its two lowest bits are 01, Auth805 is set to "01";
     * any other pattern, such as 00 or 11, sets "02".
     */
    @Override
    public CarStateNew receive805(String info) {
        boolean isDubug = BleManager.getInstance().isDubug;
        // substring(6, 8) needs at least eight characters, so this relies on each byte coming back
        // as eight bit characters.
        auth805Bits = PublicUtils.hexString2binaryString(info.substring(0, 2));
        if (auth805Bits.substring(6, 8).equals("01")) {
            carState.setAuth805("01");
        } else {
            carState.setAuth805("02");
        }
        return carState;
    }

    /**
     * Decodes the first eight bytes (sixteen hex characters) of info; shorter input throws. Single
     * bits are stored as "0" or "1". Multi-bit fields are read as binary and stored as decimal
     * text: key-status bits 11 become "3".
     */
    @Override
    public CarStateNew receiveNew810302(String info) {
        rkeStatusBits = PublicUtils.hexString2binaryString(info.substring(0, 2));
        imobStatusBits = PublicUtils.hexString2binaryString(info.substring(2, 4));
        doorAjarBits = PublicUtils.hexString2binaryString(info.substring(4, 6));
        lightBits = PublicUtils.hexString2binaryString(info.substring(6, 8));
        drlBits = PublicUtils.hexString2binaryString(info.substring(8, 10));
        wiperBits = PublicUtils.hexString2binaryString(info.substring(10, 12));
        warmLightBits = PublicUtils.hexString2binaryString(info.substring(12, 14));
        rvmBits = PublicUtils.hexString2binaryString(info.substring(14, 16));

        // Within each byte, index 7 is the lowest bit and index 0 the highest. Fields are taken
        // from the low end upward.
        carState.setBCM_RKEUnlockStatus(rkeStatusBits.substring(7));
        carState.setBCM_RKELockStatus(rkeStatusBits.substring(6, 7));
        carState.setBCM_RKELmcStatus(rkeStatusBits.substring(5, 6));
        carState.setBCM_RKEWinDownStatus(rkeStatusBits.substring(4, 5));
        carState.setBCM_RKEWinUpStatus(rkeStatusBits.substring(3, 4));
        carState.setBCM_RKETrunkUnlock(rkeStatusBits.substring(2, 3));
        carState.setBCM_KeyStatus(Integer.parseInt(rkeStatusBits.substring(0, 2), 2) + "");
        carState.setBCM_SystemWarning(Integer.parseInt(imobStatusBits.substring(5, 8), 2) + "");
        carState.setBCM_AlarmModeStatus(Integer.parseInt(imobStatusBits.substring(3, 5), 2) + "");
        carState.setBCM_IMMOStatus(Integer.parseInt(imobStatusBits.substring(0, 3), 2) + "");

        carState.setBCM_FLDoorAjarStatus(doorAjarBits.substring(7, 8));
        carState.setBCM_FRDoorAjarStatus(doorAjarBits.substring(6, 7));
        carState.setBCM_RLDoorAjarStatus(doorAjarBits.substring(5, 6));
        carState.setBCM_RRDoorAjarStatus(doorAjarBits.substring(4, 5));
        carState.setBCM_HoodAjarStatus(doorAjarBits.substring(3, 4));
        carState.setBCM_TrunkAjarStatus(doorAjarBits.substring(2, 3));
        carState.setBCM_FLDoorAjarStatusValid(doorAjarBits.substring(1, 2));
        carState.setBCM_RightTurnLightStatus(doorAjarBits.substring(0, 1));

        carState.setBCM_LeftTurnLightStatus(lightBits.substring(7, 8));
        carState.setBCM_RearFogLightStatus(lightBits.substring(6, 7));
        carState.setBCM_LeftPositionLightStatus(lightBits.substring(5, 6));
        carState.setBCM_RightPositionLightStatus(lightBits.substring(4, 5));
        // Indexes 2 and 3 form one two-bit lock status, stored as 0 to 3.
        carState.setBCM_DoorLockStatus(Integer.parseInt(lightBits.substring(2, 4), 2) + "");
        carState.setBCM_ArmingIndicatorStatus(lightBits.substring(1, 2));
        carState.setBCM_LowBeamStatus(lightBits.substring(0, 1));

        carState.setBCM_LeftDRLStatus(drlBits.substring(7, 8));
        carState.setBCM_RightDRLStatus(drlBits.substring(6, 7));
        carState.setBCM_LFFogLightStatus(drlBits.substring(5, 6));
        carState.setBCM_RFFogLightStatus(drlBits.substring(4, 5));
        carState.setBCM_HighBeamtStatus(drlBits.substring(3, 4));
        carState.setBCM_Park_Light_Warning(drlBits.substring(2, 3));
        carState.setBCM_WiperHighSpeedStatus(drlBits.substring(1, 2));
        carState.setBCM_WiperLowSpeedStatus(drlBits.substring(0, 1));

        carState.setBCM_WashingMotorStatus(wiperBits.substring(7, 8));
        // The two-bit fields at indexes 5–6 and 0–1 are stored as decimal 0 to 3. The bits between
        // them are single flags.
        carState.setBCM_RemoteReleasedStatus((Integer.parseInt(wiperBits.substring(5, 7), 2) + ""));
        carState.setBCM_RearWiperStatus(wiperBits.substring(4, 5));
        carState.setBCM_ReartWashingMotorStatus(wiperBits.substring(3, 4));
        carState.setBCM_DefrosStatus(wiperBits.substring(2, 3));
        carState.setBCM_RearMirrorStatus((Integer.parseInt(wiperBits.substring(0, 2), 2) + ""));

        carState.setBCM_LFWarmLightStatus(warmLightBits.substring(7, 8));
        carState.setBCM_RFWarmLightStatus(warmLightBits.substring(6, 7));
        carState.setBCM_LRWarmLightStatus(warmLightBits.substring(5, 6));
        carState.setBCM_RRWarmLightStatus(warmLightBits.substring(4, 5));
        carState.setBCM_AtmosphereLightStatus((Integer.parseInt(warmLightBits.substring(2, 4), 2) + ""));
        carState.setBCM_PKEUnlockStatus(warmLightBits.substring(1, 2));
        carState.setBCM_PKElockStatus(warmLightBits.substring(0, 1));

        // The RVM byte splits into two two-bit fields, a three-bit field at indexes 1 to 3 (0 to
        // 7) and the top bit.
        carState.setBCM_RVMChooseIndicatorLightStatus((Integer.parseInt(rvmBits.substring(6, 8), 2) + ""));
        carState.setBCM_RVMChooseSwitchStatus((Integer.parseInt(rvmBits.substring(4, 6), 2) + ""));
        carState.setBCM_RVMDirectionSwitchStatus((Integer.parseInt(rvmBits.substring(1, 4), 2) + ""));
        carState.setBCM_LowBrightness(rvmBits.substring(0, 1));
        return carState;
    }

    /**
     * Needs sixteen hex characters. Only bytes 1 and 4 to 7 feed carState, and only the field
     * named below is taken from each; their other bits are not stored.
     */
    @Override
    public CarStateNew receiveNew810334(String info) {
        PublicUtils.hexString2binaryString(info.substring(0, 2));
        driverDoorBits = PublicUtils.hexString2binaryString(info.substring(2, 4));
        PublicUtils.hexString2binaryString(info.substring(4, 6));
        PublicUtils.hexString2binaryString(info.substring(6, 8));
        controlModeBits = PublicUtils.hexString2binaryString(info.substring(8, 10));
        virtualKeyBits = PublicUtils.hexString2binaryString(info.substring(10, 12));
        doorHandleBits = PublicUtils.hexString2binaryString(info.substring(12, 14));
        rfDoorHandleBits = PublicUtils.hexString2binaryString(info.substring(14, 16));


        // Index 4 of the driver-door byte is the bit worth 8. Index 2 of the control-mode byte is
        // the bit worth 32.
        carState.setBCM_DriverDoorLockStatus(driverDoorBits.substring(4, 5));
        carState.setBCM_Controlmode(controlModeBits.substring(2, 3));
        // Virtual-key status is the two bits worth 64 and 32, read as 0 to 3. The left handle uses
        // the top two bits of its byte and the right handle the bottom two.
        carState.setBCM_VirtualKeyStartStatus((Integer.parseInt(virtualKeyBits.substring(1, 3), 2) + ""));
        carState.setBCM_LFDoorHandlesStatus(Integer.parseInt(doorHandleBits.substring(0, 2), 2) + "");
        carState.setBCM_RFDoorHandlesStatus(Integer.parseInt(rfDoorHandleBits.substring(6, 8), 2) + "");

        return carState;
    }

    /**
     * Byte 0 holds four two-bit window states and byte 1 four learning flags in its low nibble.
     * Bytes 2 to 5 hold one window position each, so info needs twelve hex characters.
     */
    @Override
    public CarStateNew receiveNew810375(String info) {
        windowStatusBits = PublicUtils.hexString2binaryString(info.substring(0, 2));
        windowLearningBits = PublicUtils.hexString2binaryString(info.substring(2, 4));

        // Window states run from the lowest bits (RF) to the highest (LR), each stored as decimal
        // 0 to 3.
        carState.setPWU_RFWindStatus((Integer.parseInt(windowStatusBits.substring(6, 8), 2) + ""));
        carState.setPWU_RRWindStatus((Integer.parseInt(windowStatusBits.substring(4, 6), 2) + ""));
        carState.setPWU_LFWindStatus((Integer.parseInt(windowStatusBits.substring(2, 4), 2) + ""));
        carState.setPWU_LRWindStatus((Integer.parseInt(windowStatusBits.substring(0, 2), 2) + ""));

        carState.setPWU_RFWindLearningStatus(windowLearningBits.substring(7, 8));
        carState.setPWU_RRWindLearningStatus(windowLearningBits.substring(6, 7));
        carState.setPWU_LFWindLearningStatus(windowLearningBits.substring(5, 6));
        carState.setPWU_LRWindLearningStatus(windowLearningBits.substring(4, 5));


        // Each position is a whole byte read straight from hex, with a percent sign added: "64"
        // gives "100%". No range check is applied, so "FF" gives "255%".
        carState.setPWU_RFWindPositionStatus((Integer.parseInt(info.substring(4, 6), 16) + "%"));
        carState.setPWU_RRWindPositionStatus((Integer.parseInt(info.substring(6, 8), 16) + "%"));
        carState.setPWU_LFWindPositionStatus((Integer.parseInt(info.substring(8, 10), 16) + "%"));
        carState.setPWU_LRWindPositionStatus((Integer.parseInt(info.substring(10, 12), 16) + "%"));

        return carState;
    }

    /**
     * Only byte 4 (characters 8 and 9) is decoded, so info needs ten hex characters. Its two
     * lowest bits give the trunk alarm mode, 0 to 3.
     */
    @Override
    public CarStateNew receiveNew8103D8(String info) {

        trunkAlarmBits = PublicUtils.hexString2binaryString(info.substring(8, 10));

        carState.setBCM_TrunkAlarmModeStatus(Integer.parseInt(trunkAlarmBits.substring(6, 8), 2) + "");


        return carState;
    }

    /**
     * Decodes byte 0 into error flags and two status codes, and byte 1 into an index and a flag.
     * Bytes 2 and 4 are copied as raw hex, so info needs ten hex characters.
     */
    @Override
    public CarStateNew receiveVINCheck(String info) {

        // When debug is on, the raw reply is logged with a timestamp before decoding.
        if (BleManager.getInstance().isDubug){
            FileUtil.setLogStr("查询车辆VIN："+info+"---"+BleManager.getInstance().format.format(new Date()));
        }
        vinStatusBits = PublicUtils.hexString2binaryString(info.substring(0, 2));
        vinIndexBits = PublicUtils.hexString2binaryString(info.substring(2, 4));
        PublicUtils.hexString2binaryString(info.substring(4, 6));
        PublicUtils.hexString2binaryString(info.substring(6, 8));
        PublicUtils.hexString2binaryString(info.substring(8, 10));

        // Bits 0 to 2 of the status byte (worth 128, 64 and 32) are single error flags copied as
        // "0" or "1".
        if (vinStatusBits.substring(0, 1).equals("0")) {
            carState.setPEPS_SkTimeErr("0");
        } else {
            carState.setPEPS_SkTimeErr("1");
        }
        if (vinStatusBits.substring(1, 2).equals("0")) {
            carState.setPEPS_KeyCountLowErr("0");
        } else {
            carState.setPEPS_KeyCountLowErr("1");
        }
        if (vinStatusBits.substring(2, 3).equals("0")) {
            carState.setPEPS_ChecksumErr("0");
        } else {
            carState.setPEPS_ChecksumErr("1");
        }

        // Bits 3 and 4 give the passcode result. Here the pattern 00 is stored as the single
        // character "0", while the other patterns keep two characters.
        if (vinStatusBits.substring(3, 5).equals("00")) {
            carState.setPEPS_AuthPassCode("0");
        }else if(vinStatusBits.substring(3, 5).equals("01")){
            carState.setPEPS_AuthPassCode("01");
        }
        else if(vinStatusBits.substring(3, 5).equals("10")){
            carState.setPEPS_AuthPassCode("10");
        }
        else if(vinStatusBits.substring(3, 5).equals("11")){
            carState.setPEPS_AuthPassCode("11");
        }

        // The low three bits give the VIN check. Only 000 to 011 are stored, so 100 to 111 leave
        // the value from an earlier reply in carState.
        if (vinStatusBits.substring(5, 8).equals("000")) {
            carState.setPEPS_Vincheck("000");
        }else if(vinStatusBits.substring(5, 8).equals("001")){
            carState.setPEPS_Vincheck("001");
        }else if(vinStatusBits.substring(5, 8).equals("010")){
            carState.setPEPS_Vincheck("010");
        }else if(vinStatusBits.substring(5, 8).equals("011")){
            carState.setPEPS_Vincheck("011");
        }
        // The same two bits are stored again under a second field, this time with "00" kept as two
        // characters, and each value is logged when debug is on.
        if (vinStatusBits.substring(3, 5).equals("00")) {
            carState.setAuthenticatte_Passcode("00");
            if (BleManager.getInstance().isDubug){
                FileUtil.setLogStr("Passcode鉴权：00:"+BleManager.getInstance().format.format(new Date()));
            }
        }else if(vinStatusBits.substring(3, 5).equals("01")){
            carState.setAuthenticatte_Passcode("01");
            if (BleManager.getInstance().isDubug){
                FileUtil.setLogStr("Passcode鉴权：01:"+BleManager.getInstance().format.format(new Date()));
            }
        }
        else if(vinStatusBits.substring(3, 5).equals("10")){
            carState.setAuthenticatte_Passcode("10");
            if (BleManager.getInstance().isDubug){
                FileUtil.setLogStr("Passcode鉴权：10:"+BleManager.getInstance().format.format(new Date()));
            }
        }
        else if(vinStatusBits.substring(3, 5).equals("11")){
            carState.setAuthenticatte_Passcode("11");
            if (BleManager.getInstance().isDubug){
                FileUtil.setLogStr("Passcode鉴权：11:"+BleManager.getInstance().format.format(new Date()));
            }
        }
        // The high four bits of byte 1 are stored as a four-character bit string, not converted to
        // a number. The lowest bit of that byte is the key-count high flag.
        carState.setPEPS_ResponseIndexErr(vinIndexBits.substring(0, 4));
        if (vinIndexBits.substring(7, 8).equals("0")) {
            carState.setPEPS_KeyCountHighErr("0");
        } else {
            carState.setPEPS_KeyCountHighErr("1");
        }
        // Bytes 2 and 4 are kept as their two hex characters without decoding. Byte 3 is not
        // stored.
        carState.setPEPS_AllErr(info.substring(4, 6));
        carState.setPEPS_HostMCUsoftwareVersion(info.substring(8, 10));
        return carState;
    }



    /**
     * Every send method that calls groupCmd passes SK "00000000" and SEQ "02", which groupCmd
     * replaces once key count and use time are both set. APPID 026E with body "000000" gets eight
     * zeros of padding.
     */
    @Override
    public String send26EDEFAULTFLAG() {
        return groupCmd("00000000", "02", "026E", "000000");
    }


    /**
     * index becomes the body under 0804. Together with the four APPID characters it must stay
     * within 18, so index may have at most 14 characters or groupCmd throws.
     */
    @Override
    public String send804SetKeycount(String index) {
        return groupCmd("00000000", "02", "0804", "".concat(index));
    }

    @Override
    public String send807PASSCODEVATH(String index, String pwd) {
        return groupCmd("00000000", "02", "0807", "".concat(pwd));
    }

    @Override
    public String send807PASSCODEVATHLogin(String psd) {
        return groupCmd("00000000", "02", "0807", "".concat(psd));
    }

    /**
     * The counter steps before use, so the first value is 1, left-filled with zeros to four
     * characters. When it reaches 0xFFFF it goes back to 0 and that call returns "0000".
     */
    public String setCount() {
        count +=1;
        // The wrap happens at 65535, so the largest counter value handed out is 65534.
        if (count >= 0xFFFF) {
            count = 0;
            return "0000";
        } else {
            if(PublicUtils.getData(count).length() == 1)
            return "000"+PublicUtils.getData(count);
            else if(PublicUtils.getData(count).length() == 2)
            return "00"+PublicUtils.getData(count);
            else if(PublicUtils.getData(count).length() == 3)
            return "0"+PublicUtils.getData(count);
            else if(PublicUtils.getData(count).length() == 4)
            return PublicUtils.getData(count);
        }
        // Reached only when getData gives text of another length. The counter has still been
        // stepped by then.
        return "0000";
    }
    /**
     * Uses APPID 0801, so the body "000000" becomes counter + "00" + "00" and the packed time is
     * appended. Each call steps the counter.
     */
    @Override
    public String sendGetDEFAULTFLAG() {
        return groupCmd("00000000", "02", "0801", "000000");
    }
    /**
     * Stores pwd, then sends "0C" + pwd under 0804. APPID, "0C" and pwd share 18 characters, so
     * pwd may have at most 12 or groupCmd throws.
     */
    @Override
    public String sendGetPwd(String pwd) {
        this.passCode = pwd;
        return groupCmd("00000000", "02", "0804", "0C".concat(pwd));
    }
    /**
     * phoneIndex is set before groupCmd runs because the 0805 branch appends phoneIndex and
     * ignores the body passed in.
     */
    @Override
    public String sendPhoneInfo(String info) {
        this.phoneIndex = info;
        return groupCmd("00000000", "02", "0805", "".concat(info));
    }
    /**
     * The 0803 requests differ only in their one-byte body: 05 here, 0C for the passcode, and 01
     * to 03 for the three VIN parts.
     */
    @Override
    public String sendGetBleId() {
        return groupCmd("00000000", "02", "0803", "05");
    }
    @Override
    public String sendGetpasscode() {
        return groupCmd("00000000", "02", "0803", "0C");
    }
    /**
     * The 0801 flag queries differ only in the last two body characters, 00 to 03, which groupCmd
     * keeps after the counter.
     */
    @Override
    public String sendGetINCARFLAG() {
        return groupCmd("00000000", "02", "0801", "000001");
    }

    @Override
    public String sendGetNEARCARFLAG() {
        return groupCmd("00000000", "02", "0801", "000002");
    }

    @Override
    public String sendGetFARCARFLAG() {
        return groupCmd("00000000", "02", "0801", "000003");
    }


    @Override
    public String sendGetVin1(){
        return groupCmd("00000000", "02", "0803", "01");
    }

    @Override
    public String sendGetVin2(){
        return groupCmd("00000000", "02", "0803", "02");
    }

    @Override
    public String sendGetVin3(){
        return groupCmd("00000000", "02", "0803", "03");
    }

    @Override
    public String sendGetBCMINFO(){
        return groupCmd("00000000", "02", "026E", "000040");
    }

    /**
     * Hands only the command body to PublicUtils.rightPad with width 16 and fill "0". No SK, SEQ,
     * APPID, counter or time is added, and the stored key count and use time are not consulted.
     */
    public String groupCmdLongNew(String str) {
        return PublicUtils.rightPad(str,16,"0");
    }


    /**
     * The plain 026E commands send a short body. groupCmd pads it so that APPID and body fill 18
     * characters, which gives twelve zeros for a two-character body such as "02".
     */
    @Override
    public String sendLockSignal() {
        return groupCmd("00000000", "02", "026E", "02");
    }

    @Override
    public String sendLuggageUnLock() {
        return groupCmd("00000000", "02", "026E", "20");
    }

    @Override
    public String sendLuggageLockSignal() {
        return groupCmd("00000000", "02", "026E", "10");
    }

    @Override
    public String sendSafeoff() {
        return groupCmd("00000000", "02", "026E", "01");
    }



    /**
     * Four-character bodies such as "0020" get ten zeros of padding.
     */
    @Override
    public String sendStartControlsignalStart() {
        return groupCmd("00000000", "02", "026E", "0020");
    }

    @Override
    public String sendStartControlsignalStop() {
        return groupCmd("00000000", "02", "026E", "0040");
    }

    @Override
    public String sendSearchCarSignalVoice() {
        return groupCmd("00000000", "02", "026E", "0003");
    }

    @Override
    public String sendSearchCarSignalLightVoice() {
        return groupCmd("00000000", "02", "026E", "0002");
    }

    @Override
    public String sendSearchCarSignalLight() {
        return groupCmd("00000000", "02", "026E", "0001");
    }

    @Override
    public String sendSunRoofOpen() {
        return groupCmd("00000000", "02", "026E", "04");
    }

    @Override
    public String sendSunRoofClose() {
        return groupCmd("00000000", "02", "026E", "08");
    }

    /**
     * cmd follows four zeros. The body plus APPID must stay within 18 characters, so cmd may have
     * at most ten.
     */
    @Override
    public String sendAllWindowCommand(String cmd) {
        return groupCmd("00000000", "02", "026E", "0000"+cmd);
    }

    @Override
    public String sendGetLeftSlidingDoor() {
        return groupCmd("00000000", "02", "026E", "40");
    }

    @Override
    public String sendGetRightSlidingDoor() {
        return groupCmd("00000000", "02", "026E", "80");
    }



    /**
     * The NewOFF forms widen each body to eight characters ending in 01. Two-character bodies gain
     * "000001" and four-character ones gain "0001", leaving six zeros of padding.
     */
    @Override
    public String sendLuggageLockSignalNewOFF() {
        return groupCmd("00000000", "02", "026E", "10000001");
    }

    @Override
    public String sendLuggageUnLockNewOFF() {
        return groupCmd("00000000", "02", "026E", "20000001");
    }

    @Override
    public String sendLockSignalNewOFF() {
        return groupCmd("00000000", "02", "026E", "02000001");
    }

    @Override
    public String sendSafeoffNewOFF() {
        return groupCmd("00000000", "02", "026E", "01000001");
    }

    @Override
    public String sendSearchCarSignalLightNewOFF() {
        return groupCmd("00000000", "02", "026E", "00010001");
    }

    @Override
    public String sendSearchCarSignalVoiceNewOFF() {
        return groupCmd("00000000", "02", "026E", "00030001");
    }

    @Override
    public String sendSearchCarSignalLightVoiceNewOFF() {
        return groupCmd("00000000", "02", "026E", "00020001");
    }

    @Override
    public String sendStartControlsignalStartNewOFF() {
        return groupCmd("00000000", "02", "026E", "00200001");
    }

    @Override
    public String sendStartControlsignalStopNewOFF() {
        return groupCmd("00000000", "02", "026E", "00400001");
    }

    /**
     * cmd here may have at most eight characters, since "0000", cmd and "01" share the 14 left
     * after APPID.
     */
    @Override
    public String sendAllWindowCommandNewOFF(String cmd) {
        return groupCmd("00000000", "02", "026E", "0000"+cmd+"01");
    }

    @Override
    public String sendAPAManeuverCancelNewOFFNew() {
        return null;
    }

    @Override
    public String sendAPAManeuverStartYESNewOFFNew() {
        return null;
    }

    @Override
    public String sendAPAManeuverSuspendNewOFFNew() {
        return null;
    }

    @Override
    public String sendAPAPOCModeSelectLeftNewOFFNew() {
        return null;
    }

    @Override
    public String sendAPAPOCModeSelectRightNewOFFNew() {
        return null;
    }

    /**
     * Same layout as the OFF window command but ending in "02", with the same eight-character
     * limit on cmd.
     */
    @Override
    public String sendAllWindowCommandNewOn(String cmd) {
        return groupCmd("00000000", "02", "026E", "0000"+cmd+"02");
    }

    @Override
    public String sendLockSignalNewON() {
        return groupCmd("00000000", "02", "026E", "02000002");
    }

    @Override
    public String sendLuggageLockSignalNewON() {
        return groupCmd("00000000", "02", "026E", "10000002");
    }

    @Override
    public String sendLuggageUnLockNewON() {
        return groupCmd("00000000", "02", "026E", "20000002");
    }

    @Override
    public String sendSafeoffNewON() {
        return groupCmd("00000000", "02", "026E", "01000002");
    }

    @Override
    public String sendSearchCarSignalLightNewON() {
        return groupCmd("00000000", "02", "026E", "00010002");
    }

    @Override
    public String sendSearchCarSignalVoiceNewON() {
        return groupCmd("00000000", "02", "026E", "00030002");
    }

    @Override
    public String sendSearchCarSignalLightVoiceNewON() {
        return groupCmd("00000000", "02", "026E", "00020002");
    }

    /**
     * The sunroof bodies follow the same eight-character pattern, with the last two characters 02
     * for ON and 01 for OFF.
     */
    @Override
    public String sendSunRoofOpenNewON() {
        return groupCmd("00000000", "02", "026E", "04000002");
    }

    @Override
    public String sendSunRoofCloseNewON() {
        return groupCmd("00000000", "02", "026E", "08000002");
    }

    @Override
    public String sendSunRoofOpenNewOFF() {
        return groupCmd("00000000", "02", "026E", "04000001");
    }

    @Override
    public String sendSunRoofCloseNewOFF() {
        return groupCmd("00000000", "02", "026E", "08000001");
    }

    @Override
    public String sendBM_OneTouchDirectionSelectBackwardNewOFFNew() {
        return null;
    }

    @Override
    public String sendBM_OneTouchDirectionSelectForwardNewOFFNew() {
        return null;
    }

    @Override
    public String sendBM_OneTouchResponseSwitchOffNewOFFNew() {
        return null;
    }

    @Override
    public String sendBM_OneTouchResponseSwitchOnNewOFFNew() {
        return null;
    }

    @Override
    public String sendGetLeftSlidingDoorNewOFF() {
        return groupCmd("00000000", "02", "026E", "40000001");
    }

    @Override
    public String sendGetRightSlidingDoorNewOFF() {
        return groupCmd("00000000", "02", "026E", "80000001");
    }

    @Override
    public String sendRPASwitchOFFNewOFFNew() {
        return null;
    }

    /**
     * The ...New forms carry the same bodies as their groupCmd twins but go through
     * groupCmdLongNew, so the frame has no SK, SEQ or APPID prefix.
     */
    @Override
    public String sendAllWindowCommandNewOnNew(String cmd) {
        return groupCmdLongNew("0000"+ cmd +"02");
    }

    @Override
    public String sendLockSignalNewONNew() {
        return groupCmdLongNew("02000002");
    }

    @Override
    public String sendLuggageLockSignalNewONNew() {
        return groupCmdLongNew("10000002");
    }

    @Override
    public String sendSafeoffNewONNew() {
        return groupCmdLongNew("01000002");
    }

    @Override
    public String sendSearchCarSignalLightNewONNew() {
        return groupCmdLongNew("00010002");
    }

    @Override
    public String sendSearchCarSignalVoiceNewONNew() {
        return groupCmdLongNew("00030002");
}

    @Override
    public String sendSearchCarSignalLightVoiceNewONNew() {
        return groupCmdLongNew("00020002");
    }

    @Override
    public String sendSunRoofOpenNewONNew() {
        return groupCmdLongNew("04000002");
    }

    @Override
    public String sendSunRoofCloseNewONNew() {
        return groupCmdLongNew("08000002");
    }

    @Override
    public String sendStartControlsignalStartNewON() {
        return null;
    }

    @Override
    public String sendStartControlsignalStartNewONNew() {
        return null;
    }

    @Override
    public String sendStartControlsignalStopNewON() {
        return null;
    }

    @Override
    public String sendStartControlsignalStopNewONNew() {
        return null;
    }

    @Override
    public String sendRPASwitchONNewOFFNew() {
        return null;
    }

    @Override
    public String sendGetLeftSlidingDoorNewOFFNew() {
        return groupCmdLongNew("40000001");
    }

    @Override
    public String sendGetRightSlidingDoorNewOFFNew() {
        return groupCmdLongNew("80000001");
    }

    /**
     * The LongNew forms pass the short two- or four-character bodies unchanged to groupCmdLongNew.
     */
    @Override
    public String sendLuggageLockSignalLongNew() {
        return groupCmdLongNew("10");
    }


    @Override
    public String sendLockSignalLongNew() {
        return groupCmdLongNew("02");
    }

    @Override
    public String sendSafeoffLongNew() {
        return groupCmdLongNew("01");
    }

    @Override
    public String sendSearchCarSignalLightLongNew() {
        return groupCmdLongNew("0001");
    }

    @Override
    public String sendSearchCarSignalVoiceLongNew() {
        return groupCmdLongNew("0003");
    }

    @Override
    public String sendSearchCarSignalLightVoiceLongNew() {
        return groupCmdLongNew("0002");
    }

    @Override
    public String sendLuggageUnLockLongNew() {
        return groupCmdLongNew("20");
    }

    @Override
    public String sendStartControlsignalStartLongNew() {
        return groupCmdLongNew("0020");
    }

    @Override
    public String sendStartControlsignalStopLongNew() {

        return groupCmdLongNew("0040");
    }

    @Override
    public String sendAllWindowCommandNewOFFNew(String cmd) {
        return groupCmdLongNew("0000" + cmd + "01");
    }

    @Override
    public String sendLuggageUnLockNewOFFNew() {
        return groupCmdLongNew("20000001");
    }

    /**
     * These window bodies are ten characters, longer than the eight used by the ON and OFF forms.
     */
    @Override
    public String sendSBM_All_WindowClose() {
        return groupCmdLongNew("0000000004");
    }

    @Override
    public String sendSBM_All_WindowOpen() {
        return groupCmdLongNew("0000000002");
    }

    @Override
    public String sendLuggageUnLockNewONNew() {
        return groupCmdLongNew("20000002");
    }

    @Override
    public String sendStartControlsignalStartNewOFFNew() {
        return groupCmdLongNew("00200001");
    }

    @Override
    public String sendStartControlsignalStopNewOFFNew() {
        return groupCmdLongNew("00400001");
    }

    @Override
    public String sendSafeoffNewOFFNew() {
        return groupCmdLongNew("01000001");
    }

    @Override
    public String sendLockSignalNewOFFNew() {
        return groupCmdLongNew("02000001");
    }

    @Override
    public String sendLuggageLockSignalNewOFFNew() {
        return groupCmdLongNew("10000001");
    }

    @Override
    public String sendSearchCarSignalLightNewOFFNew() {
        return groupCmdLongNew("00010001");
    }

    @Override
    public String sendSearchCarSignalVoiceNewOFFNew() {
        return groupCmdLongNew("00030001");
    }

    @Override
    public String sendSearchCarSignalLightVoiceNewOFFNew() {
        return groupCmdLongNew("00020001");
    }

    @Override
    public String sendSunRoofOpenNewOFFNew() {
        return groupCmdLongNew("04000001");
    }

    @Override
    public String sendSunRoofCloseNewOFFNew() {
        return groupCmdLongNew("08000001");
    }

    /**
     * The sliding-door ON commands exist in both forms. This one goes through groupCmd with the
     * 026E header; the ...New twin goes through groupCmdLongNew.
     */
    @Override
    public String sendGetLeftSlidingDoorNewON() {
        return groupCmd("00000000", "02", "026E", "40000002");
    }

    @Override
    public String sendGetLeftSlidingDoorNewONNew() {
        return groupCmdLongNew("40000002");
    }

    @Override
    public String sendGetRightSlidingDoorNewON() {
        return groupCmd("00000000", "02", "026E", "80000002");
    }

    @Override
    public String sendGetRightSlidingDoorNewONNew() {
        return groupCmdLongNew("80000002");
    }
}
