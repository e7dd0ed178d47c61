/*
 * Checks the hex frames the phone builds for the car and how they come back through the receiver.
 * CommandFactoryNew produces one-shot frames and counted 0801 location frames, BleManager queues
 * control slots, and PublicUtils adds checksum bytes and encrypts bodies with XXTEA. Both the
 * factory and the manager are singletons, so setUp and tearDown reset them so that no test sees
 * another's state. The last test builds four-slot heartbeats and encrypts them with the "key"
 * setting. It feeds them to GattBroadcastReceiver as CHARATERISTIC_WROTE broadcasts and counts the
 * messages that reach sendInfohandler.
 */
package com.dorvavel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.Utils.TEACrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone-to-car frames: CommandFactoryNew's one-shot frames (groupCmd), the 0801 location
 * frame, the command slots BleManager queues, and the heartbeat as SendLoopTask sends it
 * (checksummed slots, encrypted with the genKey key) read back by GattBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandFramesTest {
    private Application app;
    private CommandFactoryNew factory;
    private BleManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing mInstance makes getInstance build a new manager, so sendDataList, flags and
        // handlers left by an earlier test are not reused.
        BleManager.mInstance = null;
        manager = BleManager.getInstance();
        manager.context = app;
        factory = (CommandFactoryNew) CommandFactoryNew.getInstance();
        // keyCount and useTime replace the header's SK and SEQ (see the end of the first test), so
        // both are cleared before and after each test.
        factory.setKeyCount("");
        factory.setUseTime("");
    }

    @After
    public void tearDown() {
        factory.setKeyCount("");
        factory.setUseTime("");
        BleManager.mInstance = null;
    }

    @Test
    public void oneShotFramesAreHeaderCommandZeroFillAndTrailer() {
        // groupCmd joins SK "00000000", SEQ "02", the command and its data, pads command plus data
        // with zeros to 18 hex digits (here 10 digits plus 8 zeros), then appends the "00"
        // trailer, giving 30 digits in all.
        assertEquals("00000000" + "02" + "026E000040" + "00000000" + "00", factory.groupCmd("00000000", "02", "026E", "000040"));
        assertEquals("00000000" + "02" + "0803" + "05" + "000000000000" + "00", factory.sendGetBleId());
        // 123456 is 0x1E240, written as eight hex digits "0001E240".
        String passcode = PublicUtils.getHexPassCode(123456) + "AB12" + "C3";
        assertEquals("0001E240AB12C3", passcode);
        // "0807" plus the 14-digit passcode already fills the 18 digits, so no zeros come before
        // the trailer.
        assertEquals("00000000" + "02" + "0807" + passcode + "00", factory.send807PASSCODEVATHLogin(passcode));
        // The phone-info frame ends with its data: 4 + 16 digits, with no zero fill and no
        // trailer.
        assertEquals("00000000" + "02" + "0805" + "0123456789ABCDEF", factory.sendPhoneInfo("0123456789ABCDEF"));
        // once a key is loaded, its keyCount and useTime (hex) replace SK and SEQ
        factory.setKeyCount("1A2B3C4D");
        factory.setUseTime("10");
        // useTime "10" is read as decimal ten and becomes the SEQ "0a", in lower case unlike the
        // rest of the frame.
        assertEquals("1A2B3C4D" + "0a" + "0803" + "05" + "000000000000" + "00", factory.sendGetBleId());
    }

    @Test
    public void locationFramesCountUpAndCarryTheZoneFlag() {
        String first = factory.sendGetINCARFLAG();
        String second = factory.sendGetNEARCARFLAG();
        assertEquals(30, first.length());
        assertEquals("00000000" + "02" + "0801", first.substring(0, 14));
        // Digits 14 to 17 are a counter the factory keeps across calls, so only a step of one
        // between consecutive frames is checked, not a starting value.
        assertEquals(Integer.parseInt(first.substring(14, 18), 16) + 1, Integer.parseInt(second.substring(14, 18), 16));
        assertEquals("00", first.substring(18, 20));
        // Digits 20 and 21 carry the zone flag: 01 in car, 02 near, 03 far, 00 default.
        assertEquals("01", first.substring(20, 22));
        assertEquals("02", second.substring(20, 22));
        assertEquals("03", factory.sendGetFARCARFLAG().substring(20, 22));
        assertEquals("00", factory.sendGetDEFAULTFLAG().substring(20, 22));
    }

    @Test
    public void eachControlCommandIsQueuedTwiceAsItsSlot() {
        // Each control type maps to one 8-byte slot with a single set bit, e.g. type 4 sets 0x20
        // in the first byte and type 10 sets 0x02 in the fifth.
        int[] types = {1, 2, 4, 6, 8, 10, 11};
        String[] slots = {"0100000000000000", "0200000000000000", "2000000000000000", "0002000000000000",
                "0020000000000000", "0000000002000000", "0000000004000000"};
        for (int i = 0; i < types.length; i++) {
            // sendCMDLongListNew appends to sendDataList, so the list is emptied before each type
            // to leave only that command's entries.
            manager.sendDataList.clear();
            manager.sendCMDLongListNew(types[i]);
            assertEquals("command " + types[i], Arrays.asList(slots[i], slots[i]), manager.sendDataList);
        }
    }

    @Test
    public void slotChecksumIsTheInvertedSumOfTheFirstSevenBytes() {
        // The last byte becomes the low byte of the sum of the first seven bytes, inverted: 7 ×
        // 0xFF = 0x6F9, low byte F9, inverted 06.
        assertEquals("FFFFFFFFFFFFFF06", PublicUtils.getcheckSumTwoNew("FFFFFFFFFFFFFFFF"));
        // Sum 0x01 inverts to FE; for slot three an all-zero sum inverts to FF.
        assertEquals("01000000000000FE", PublicUtils.getcheckSumTwoNew("0100000000000000"));
        assertEquals("00000000000000FF", PublicUtils.getcheckSumThreeNew("0000000000000000"));
        String slot1 = factory.sendGetDEFAULTFLAG();
        String summed = PublicUtils.getcheckSumOneNew(slot1);
        int sum = 0;
        // For slot one the sum covers digits 14 to 27, the seven bytes after SK and SEQ, and the
        // checksum replaces the frame's "00" trailer at digits 28 and 29.
        for (int i = 14; i < 28; i += 2) {
            sum += Integer.parseInt(slot1.substring(i, i + 2), 16);
        }
        assertEquals(slot1.substring(0, 28) + String.format("%02X", ~sum & 0xFF), summed);
    }

    @Test
    public void oneShotFrameBodyIsEncryptedWithTheModuleKey() {
        String frame = factory.sendGetBleId();
        String wire = PublicUtils.getSendDate(frame, app);
        // getSendDate leaves the first 14 digits (SK, SEQ and the command) readable and encrypts
        // the remaining 16 digits, which are 8 bytes.
        assertEquals(frame.substring(0, 14), wire.substring(0, 14));
        byte[] body = PublicUtils.HexString2Bytes(wire.substring(14));
        TEACrypto.xxtea_long_decrypt(body, 8, TEACrypto.u8_key);
        assertEquals(frame.substring(14), TEACrypto.byte2HexStr(body));
        assertNotEquals(frame, wire);
    }

    @Test
    public void xxteaIsTheStandardCipher() {
        // published XXTEA vector: zero key, zero block
        byte[] block = new byte[8];
        TEACrypto.xxtea_long_encrypt(block, 8, new byte[16]);
        assertEquals("AB043705808C5D57", TEACrypto.byte2HexStr(block));
    }

    @Test
    public void heartbeatIsReadBackWithTheGenKeyKey() {
        SettingUtils.setParam(app, "key", "0000000A" + "0123456789ABCDEF", "String");
        manager.isDubug = true;
        manager.isCertification = true;
        List<Message> seen = new ArrayList<>();
        // Message.obtain(msg) keeps a copy, because the looper recycles the original message once
        // handleMessage returns.
        manager.sendInfohandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen.add(Message.obtain(msg));
            }
        };
        GattBroadcastReceiver receiver = new GattBroadcastReceiver(manager);

        // idle heartbeat: the receiver finds slot two at FFFFFFFFFFFFFF06 and reports nothing
        manager.issendCMD = true;
        receiver.onReceive(app, wrote(heartbeat("FFFFFFFFFFFFFFFF")));
        // The receiver reports through a Handler on the main looper, so it is idled before the
        // messages are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());

        // a command in slot two is reported once as sent
        receiver.onReceive(app, wrote(heartbeat(factory.sendSafeoffLongNew())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertEquals(5, seen.get(0).what);

        // written with another key, even the idle heartbeat no longer reads back
        String otherKey = PublicUtils.getSendDateNew(heartbeatPlain("FFFFFFFFFFFFFFFF"), app);
        SettingUtils.setParam(app, "key", "0000000A" + "FEDCBA9876543210", "String");
        manager.issendCMD = true;
        receiver.onReceive(app, wrote(otherKey));
        shadowOf(Looper.getMainLooper()).idle();
        // The count goes from 1 to 2: a heartbeat that does not decrypt with the current key is
        // reported, unlike the same idle heartbeat read with the right key.
        assertEquals(2, seen.size());
    }

    private String heartbeatPlain(String slot2) {
        // Slot one is the checksummed 30-digit location frame and slots two to four are 16 digits
        // each, giving a 78-digit heartbeat.
        return PublicUtils.getcheckSumOneNew(factory.sendGetDEFAULTFLAG()) + PublicUtils.getcheckSumTwoNew(slot2)
                + PublicUtils.getcheckSumThreeNew("0000000000000000") + PublicUtils.getcheckSumFourNew("0000000000000000");
    }

    private String heartbeat(String slot2) {
        String plain = heartbeatPlain(slot2);
        String wire = PublicUtils.getSendDateNew(plain, app);
        // The encryption keeps the length, so the receiver can find each slot at the same place as
        // in the plain heartbeat.
        assertEquals(plain.length(), wire.length());
        assertNotEquals(plain, wire);
        return wire;
    }

    private static Intent wrote(String hex) {
        // The receiver reads the hex from this extra when this action arrives.
        return new Intent("com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", hex);
    }
}
