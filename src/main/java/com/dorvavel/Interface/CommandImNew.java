/*
 * Gathers the Bluetooth command vocabulary for the vehicle link. It holds string constants for
 * each body function (locks, trunk, start and stop, car search, remote signals, sunroof, windows),
 * each in a short form and, for most, ON and OFF forms marked as the new version. It also holds ID
 * and setting constants for heartbeats, VIN segments, key writes and proximity flags. Its methods
 * build outgoing command strings and turn responses into CarStateNew. Implementations supply all
 * encoding; the interface holds no state and fixes no call order.
 */
package com.dorvavel.Interface;

import com.dorvavel.bean.CarStateNew;

/**
 * 蓝牙的各种命令
 */
public interface CommandImNew {
    //发送蓝牙广播信号，上锁
    String BM_LOCKSIGNAL = "02";
    /**
     * The new-version forms add a six-character suffix to the two-character code: "02" plus
     * "000002" gives the ON form, and "02" plus "000001" gives the OFF form, so each value is
     * eight characters long.
     */
    String BM_LOCKSIGNALNewON = "02000002";//新版ON
    /**
     * Differs from the ON form only in its last character, 1 instead of 2; the same last-character
     * rule holds for every NewON/NewOFF pair in this interface.
     */
    String BM_LOCKSIGNALNewOFF = "02000001";//新版OFF

    //发送蓝牙广播信号，解锁
    String BM_UNLOCKSIGNAL = "01";
    /**
     * Same eight-character layout as the lock pair, with "01" as the leading code.
     */
    String BM_UNLOCKSIGNALNewON = "01000002";//新版ON
    String BM_UNLOCKSIGNALNewOFF = "01000001";//新版OFF


    //发送蓝牙广播信号，行李箱开锁
    String BM_LUGGAGEUNLOCKSIGNAL = "20";
    /**
     * Same layout again, led by the trunk-unlock code "20".
     */
    String BM_LUGGAGEUNLOCKSIGNALNewON = "20000002";//新版ON
    String BM_LUGGAGEUNLOCKSIGNALNewOFF = "20000001";//新版OFF


    //发送蓝牙广播信号，启动
    String BM_StartControlsignalStart = "0020";
    /**
     * The start code already has four characters, so only "0001" is added to reach eight
     * characters; no ON constant is declared for start.
     */
    String BM_StartControlsignalStartNewOFF = "00200001";
    //发送蓝牙广播信号，关闭启动
    String BM_StartControlsignalStop = "0040";
    /**
     * Stop follows the start layout, "0040" plus "0001", and also has only an OFF constant.
     */
    String BM_StartControlsignalStopNewOFF = "00400001";

    //发送蓝牙广播信号，行李箱锁车
    String BM_LUGGAGELOCKSIGNAL = "10";
    /**
     * Trunk lock uses the two-character layout: "10" followed by "000002".
     */
    String BM_LUGGAGELOCKSIGNALNewON = "10000002";//新版ON
    String BM_LUGGAGELOCKSIGNALNewOFF = "10000001";//新版OFF



    //发送蓝牙广播信号，寻车信号 关闭助力转向灯光 保留蜂鸣器
    String BM_SEARCHCARDIGNAL_VOICE = "0003";
    /**
     * The four-character car-search codes take a four-character suffix: "0003" plus "0001" for OFF
     * and plus "0002" for ON. In this group the OFF form is declared before the ON form.
     */
    String BM_SEARCHCARDIGNAL_VOICENewOFF = "00030001";
    String BM_SEARCHCARDIGNAL_VOICENewON = "00030002";//新版ON
    //发送蓝牙广播信号，寻车信号 关闭助力转向蜂鸣器信号 保留灯光
    String BM_SEARCHCARDIGNAL_LIGHT = "0001";
    /**
     * Light-only search: "0001" with the same "0001"/"0002" suffixes.
     */
    String BM_SEARCHCARDIGNAL_LIGHTNewOFF = "00010001";
    String BM_SEARCHCARDIGNAL_LIGHTNewON = "00010002";//新版ON
    //发送蓝牙广播信号，寻车信号 打开助力转向灯光和蜂鸣
    String BM_SEARCHCARDIGNAL_LIGHHT_VOICE = "0002";
    /**
     * Light-and-buzzer search: "0002" with the same suffixes.
     */
    String BM_SEARCHCARDIGNAL_LIGHHT_VOICENewOFF = "00020001";
    String BM_SEARCHCARDIGNAL_LIGHHT_VOICENewON = "00020002";//新版ON



    //发送蓝牙广播信号，远程遥控锁车信号
    String BM_RPSDREMOTSIGNAL = "80";
    /**
     * Remote lock follows the two-character layout with the leading code "80".
     */
    String BM_RPSDREMOTSIGNALNewON = "80000002";//新版ON
    String BM_RPSDREMOTSIGNALNewOFF = "80000001";//新版OFF

    //发送蓝牙广播信号，被动遥控解锁信号
    String BM_LPSDREMOTDIGNAL = "40";
    /**
     * Passive unlock follows the two-character layout with the leading code "40".
     */
    String BM_LPSDREMOTDIGNALNewON = "40000002";//新版ON
    String BM_LPSDREMOTDIGNALNewOFF = "40000001";//新版OFF


    //发送蓝牙广播信号，天窗打开
    String BM_SUNROOFOPEN = "04";
    /**
     * Sunroof open: "04" plus the six-character ON or OFF suffix.
     */
    String BM_SUNROOFOPENNewON = "04000002";//新版ON
    String BM_SUNROOFOPENNewOFF = "04000001";//新版OFF

    //发送蓝牙广播信号，天窗关闭
    String BM_SUNROOFCLOSE = "08";
    /**
     * Sunroof close: "08" plus the same suffixes.
     */
    String BM_SUNROOFCLOSENewON = "08000002";//新版ON
    String BM_SUNROOFCLOSENewOFF = "08000001";//新版OFF


    //发送蓝牙广播信号，开窗信号
    String BM_All_WindowOpen = "0000000002";
    //发送蓝牙广播信号，关窗信号
    String SBM_All_WindowClose = "0000000004";


    //发送哪台手机的命令
    String SENDCMD_ID = "026E";
    //心跳不带次数
    String SENDHEART_ID = "0801";
    //蓝牙vin
    String SENDVIN_ID = "0803";
    //ble-id
    String VINSAFE_ID = "0803";
    //vins1
    String VINSAFE1 = "01";
    //vins2
    String VINSAFE2 = "02";
    //vins3
    String VINSAFE3 = "03";

    //第一段
    String SENDVIN_INDEX1 = "01";
    //第二段
    String SENDVIN_INDEX2 = "02";
    //第三段
    String SENDVIN_INDEX3 = "03";
    //发送手机信息
    String SENDVIN_PHONEINFO = "0805";
    //写入ble rssi
    String WRITEBLERSSI = "0F";
    //写入ble-id
    String WRITEID = "0804";
    //查询ble-id
    String SELECTBLEID = "05";
    //查询车辆信息
    String SELECTCARINFO = "000040";
    //把ble时间和次数清空
    String DEFAULTHEART = "000000";

    //针对新蓝牙模块
    String PASSCODEKEY = "0000000000000000";
    /**
     * Eight characters long, the same length as PASSCODEKEYCOUNT and KEYCOUNT.
     */
    String KEYCOUNT_FORMAT = "00000000";
    /**
     * Two characters long.
     */
    String USETIME_FORMAT = "00";

    //keyCount  count+usetime
    String PASSCODEKEYCOUNT = "00000000";
    //要写入的密钥索引 默认写入索引0
    String PASSCODE = "0C";
    //要写入的密钥有效时间
    String TIME = "02";
    //要写入广播名字或Pin码
    String PASSCODEVATH = "0807";
    //要写入的密钥次数
    String KEYCOUNT = "00000000";

    //原密钥
    String PASSCODEVALUE = "11223344";

    //要写入的密钥 广播的写入次数和有效时间 按照默认写入透传时间和次数
    String CONTENT_ALLZERO = "000000";
    //内容格式
    String CONTENT_FORMAT = "000000000000000000";
    //vin默认进入车内
    String INCAR = "000001";
    //vin默认进入车附近
    String NEARCAR = "000002";

    //vin默认远离车
    String FARCAR = "000003";

    //发送设置密钥的次数
    String send804SetKeycount(String mCONTENTPWD);

    //发送设置手机名字密钥
    /**
     * passCode 索引
     * VATH 私钥
     */
    String send807PASSCODEVATH(String mCONTENTPWD, String VATH);

    /**
     * passCode 索引
     * 绑定的密钥
     * switchcode 4位的开关
     * txid
     */
    String send807PASSCODEVATHLogin(String mCONTENTPWD);

    //写入设备标识
    void setPhoneInfo(String mCONTENTPWD);

    //发送设置keycount+usetime
    void setKeyCount(String keyCount);

    //发送设置usetime
    void setUseTime(String useTime);

    //发送设置Key
    void setKey(String key);

    //比较vin是否正确
    CarStateNew receiveVINCheck(String response);

    //主动同步手机信息
    String sendPhoneInfo(String mCONTENTPWD);


    //获取ble 唤醒状态 时间次数
    String sendGetBleId();

    /**
     * The names of these flag getters echo the INCAR, NEARCAR and FARCAR constants; the interface
     * leaves open which value each one sends.
     */
    String sendGetINCARFLAG();

    String sendGetDEFAULTFLAG();

    String sendGetFARCARFLAG();

    String sendGetNEARCARFLAG();

    /**
     * The three VIN getters come as a set, matching the three segment indices SENDVIN_INDEX1 to
     * SENDVIN_INDEX3.
     */
    String sendGetVin1();

    String sendGetVin2();

    String sendGetVin3();

    String sendGetpasscode();

    /**
     * Unlike the nearby getters, this one takes an input, pwd, so its result depends on the
     * caller.
     */
    String sendGetPwd(String pwd);

    //左侧滑门
    String sendGetLeftSlidingDoor();

    /**
     * Each sliding door has five forms: a base form, a NewON/NewOFF pair and a NewONNew/NewOFFNew
     * pair. Most action groups below repeat this shape.
     */
    String sendGetLeftSlidingDoorNewON();
    String sendGetLeftSlidingDoorNewOFF();
    String sendGetLeftSlidingDoorNewONNew();
    String sendGetLeftSlidingDoorNewOFFNew();

    String sendGetRightSlidingDoor();
    String sendGetRightSlidingDoorNewON();
    String sendGetRightSlidingDoorNewOFF();
    String sendGetRightSlidingDoorNewONNew();
    String sendGetRightSlidingDoorNewOFFNew();

    //获取BCM INFO相关信息
    String sendGetBCMINFO();


    /**
     * Base lock form, without an ON/OFF suffix in its name.
     */
    String sendLockSignal();

    String sendLockSignalNewON();//新版本ON
    String sendLockSignalNewOFF();
    String sendLockSignalNewONNew();//新版本ON
    String sendLockSignalNewOFFNew();

    /**
     * The LongNew forms exist for lock, trunk unlock, trunk lock, each search mode, start, stop
     * and safe-off. Doors, sunroof and windows have none.
     */
    String sendLockSignalLongNew();//长按离开车关锁

    String sendLuggageUnLock();

    String sendLuggageUnLockNewON();//新版本ON
    String sendLuggageUnLockNewOFF();
    String sendLuggageUnLockNewONNew();//新版本ON
    String sendLuggageUnLockNewOFFNew();


    String sendLuggageUnLockLongNew();//行李箱长按开锁

    String sendLuggageLockSignal();

    String sendLuggageLockSignalNewON();//新版本ON
    String sendLuggageLockSignalNewOFF();
    String sendLuggageLockSignalNewONNew();//新版本ON
    String sendLuggageLockSignalNewOFFNew();


    String sendLuggageLockSignalLongNew();//行李箱长按锁车

    /**
     * The three search modes match by name the VOICE, LIGHT and LIGHHT_VOICE constant groups.
     */
    String sendSearchCarSignalVoice();

    String sendSearchCarSignalVoiceNewON();
    String sendSearchCarSignalVoiceNewOFF();
    String sendSearchCarSignalVoiceNewONNew();
    String sendSearchCarSignalVoiceNewOFFNew();

    String sendSearchCarSignalVoiceLongNew();//电子寻车单蜂鸣模式

    String sendSearchCarSignalLight();

    String sendSearchCarSignalLightNewON();
    String sendSearchCarSignalLightNewOFF();
    String sendSearchCarSignalLightNewONNew();
    String sendSearchCarSignalLightNewOFFNew();

    String sendSearchCarSignalLightLongNew();//电子寻车单灯光模式

    String sendSearchCarSignalLightVoice();

    String sendSearchCarSignalLightVoiceNewON();
    String sendSearchCarSignalLightVoiceNewOFF();
    String sendSearchCarSignalLightVoiceNewONNew();
    String sendSearchCarSignalLightVoiceNewOFFNew();

    String sendSearchCarSignalLightVoiceLongNew();//电子寻车灯光蜂鸣模式

    /**
     * Start has the full five forms plus LongNew, even though its constants declare only an OFF
     * form.
     */
    String sendStartControlsignalStart();

    String sendStartControlsignalStartNewON();
    String sendStartControlsignalStartNewOFF();
    String sendStartControlsignalStartNewONNew();
    String sendStartControlsignalStartNewOFFNew();

    String sendStartControlsignalStartLongNew();

    String sendStartControlsignalStop();

    String sendStartControlsignalStopNewON();
    String sendStartControlsignalStopNewOFF();
    String sendStartControlsignalStopNewONNew();
    String sendStartControlsignalStopNewOFFNew();

    String sendStartControlsignalStopLongNew();

    /**
     * The sunroof methods mirror the door shape, with no LongNew form.
     */
    String sendSunRoofOpen();

    String sendSunRoofOpenNewON();
    String sendSunRoofOpenNewOFF();
    String sendSunRoofOpenNewONNew();
    String sendSunRoofOpenNewOFFNew();

    String sendSunRoofClose();

    String sendSunRoofCloseNewON();
    String sendSunRoofCloseNewOFF();
    String sendSunRoofCloseNewONNew();
    String sendSunRoofCloseNewOFFNew();

    /**
     * The window methods take the command string as an argument, for instance BM_All_WindowOpen or
     * SBM_All_WindowClose, instead of fixing it per method.
     */
    String sendAllWindowCommand(String command);

    String sendAllWindowCommandNewOn(String command);

    String sendAllWindowCommandNewOFF(String command);

    String sendAllWindowCommandNewOnNew(String command);

    String sendAllWindowCommandNewOFFNew(String command);

    /**
     * The RPA switch methods, like the APA and one-touch methods below, exist only in the
     * NewOFFNew form, with no base or ON counterpart.
     */
    String sendRPASwitchONNewOFFNew();//打开RPA

    String sendRPASwitchOFFNewOFFNew();//关闭RPA

    /**
     * Its name pairs the SENDCMD_ID command with the default flag.
     */
    String send26EDEFAULTFLAG();

    /**
     * Safe-off has the full set: base, NewON/NewOFF, NewONNew/NewOFFNew and LongNew.
     */
    String sendSafeoff();

    String sendSafeoffNewON();
    String sendSafeoffNewOFF();
    String sendSafeoffNewONNew();
    String sendSafeoffNewOFFNew();

    String sendSafeoffLongNew();

    /**
     * Fixed window close and open getters that take no argument, unlike sendAllWindowCommand.
     */
    String sendSBM_All_WindowClose();

    String sendSBM_All_WindowOpen();

    /**
     * The APA maneuver methods cover suspend, start and cancel, then left and right mode
     * selection.
     */
    String sendAPAManeuverSuspendNewOFFNew();

    String sendAPAManeuverStartYESNewOFFNew();

    String sendAPAManeuverCancelNewOFFNew();

    String sendAPAPOCModeSelectLeftNewOFFNew();

    String sendAPAPOCModeSelectRightNewOFFNew();

    /**
     * The one-touch methods come in opposing pairs: forward/backward direction, then switch
     * on/off.
     */
    String sendBM_OneTouchDirectionSelectForwardNewOFFNew();

    String sendBM_OneTouchDirectionSelectBackwardNewOFFNew();

    String sendBM_OneTouchResponseSwitchOnNewOFFNew();

    String sendBM_OneTouchResponseSwitchOffNewOFFNew();

    //收到0805的响应
    CarStateNew receive805(String response);

    //收到810302的响应 新版
    CarStateNew receiveNew810302(String response);

    //收到810334的响应 新版
    CarStateNew receiveNew810334(String response);
    //收到810375的响应 新版
    CarStateNew receiveNew810375(String response);
    //收到8103D8的响应 新版
    CarStateNew receiveNew8103D8(String response);


}
