/*
 * Drives EMVDeviceImpl through whole transactions under Robolectric, with a simulated chip card
 * held in CardTerminal's slot. setUp empties the device's AID, CA key and terminal tables, loads
 * one AID and one CA public key made from a generated RSA pair, then inserts a card whose records
 * carry data signed with that pair. Each test runs emvProcess with an amount and a Result
 * listener, then reads tag values back from the device. The online tests go on with tradeResponse,
 * and expectedCryptogram recomputes the card's cryptogram from the same tag store.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylalix.smartpos.device.CardTerminal;
import com.cylalix.smartpos.device.ChipCard;
import com.cylalix.smartpos.tysmartposapi.inner.helper.EmvHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The POS/EMV layer: TLV building and parsing, and EMV transactions through EMVDeviceImpl with a chip card in
 * the stand-in terminal (offline approval, online approval with an issuer script, refusals), and the PIN pad's
 * encryption of the transaction data.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvDeviceTest {
    /**
     * Given both to the ChipCard and to ChipCard.cryptogram, so the test can recompute the card's
     * cryptograms and build an issuer answer the card accepts.
     */
    private static final byte[] CARD_KEY = "card-issuer-key!".getBytes();
    /**
     * Shared by the terminal AID (9F06), the CA key entry and, with a suffix, the card
     * application, so all three refer to the same scheme.
     */
    private static final String RID = "A000000333";
    private static final String PAN = "6222021234567890";
    /**
     * Static, so the 1024-bit RSA pair is generated once and reused by later tests in the same
     * run.
     */
    private static KeyPair caKey;

    private EMVDeviceImpl emv;
    private ChipCard card;
    private final Result result = new Result();

    /** What the transaction told the listener. */
    private static final class Result implements EMVTransListener {
        /**
         * Answer to every PIN request; the wrong-PIN test changes it before running.
         */
        String pin = "1234";
        boolean online;
        /**
         * Stays null until onTransResult is called, so a missing result can be told apart from any
         * result code.
         */
        Integer end;

        @Override
        public int onSelectApplication(List<String> labels) {
            // Always chooses the first application offered.
            return 0;
        }

        @Override
        public String onRequestPin(int triesLeft) {
            return pin;
        }

        @Override
        public void onRequestOnline() {
            online = true;
        }

        @Override
        public void onTransResult(int value) {
            end = value;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (caKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            caKey = generator.generateKeyPair();
        }
        CardTerminal.get().attach(RuntimeEnvironment.getApplication());
        emv = EMVDeviceImpl.getInstance();
        // emv comes from getInstance, so its tables are emptied first and each test starts from
        // only the AID and key loaded below.
        emv.clearAID();
        emv.clearCAPK();
        emv.clearIcAID();
        emv.setTermConfig(new EMVTermConfig());
        // the AID: floor limit 100.00, online when the floor limit is exceeded
        assertTrue(emv.updateAID(GPMethods.str2bytes(TlvUtils.packet("9F06", RID) + TlvUtils.packet("9F09", "0030")
                + TlvUtils.packet("9F1B", "00002710") + TlvUtils.packet("DF11", "0000000000")
                + TlvUtils.packet("DF12", "0000008000") + TlvUtils.packet("DF13", "0000000000"))));
        // The CA key entry pairs the RID with index 01 (9F22), the index the card names in its 8F
        // record; DF02 holds the modulus and DF04 the exponent, both without a sign byte.
        RSAPublicKey ca = (RSAPublicKey) caKey.getPublic();
        assertTrue(emv.updateCAPK(GPMethods.str2bytes(TlvUtils.packet("9F06", RID) + TlvUtils.packet("9F22", "01")
                + TlvUtils.packet("DF02", unsigned(ca.getModulus())) + TlvUtils.packet("DF04", unsigned(ca.getPublicExponent())))));

        // Card records by tag: PAN, expiry, a cardholder name, application version, CA key index,
        // and under 0x93 a signature over PAN followed by expiry.
        Map<Integer, byte[]> records = new LinkedHashMap<>();
        records.put(0x5A, GPMethods.str2bytes(PAN));
        records.put(0x5F24, GPMethods.str2bytes("301231"));
        records.put(0x5F20, "ZHANG/SAN".getBytes());
        records.put(0x9F08, GPMethods.str2bytes("0030"));
        records.put(0x8F, new byte[]{0x01});
        Signature signature = Signature.getInstance("SHA1withRSA");
        // Signed with the CA private key, so the device can verify it with the CA public key
        // loaded above; the offline test checks the 9B bit this sets.
        signature.initSign(caKey.getPrivate());
        signature.update(records.get(0x5A));
        signature.update(records.get(0x5F24));
        records.put(0x93, signature.sign());
        card = new ChipCard(CARD_KEY, "1234").addApplication(RID + "010101", "Debit", 1, records);
        // The card's EC balance under 9F79 starts at 50000, which the offline purchase of 5000
        // reduces to 45000.
        card.putData(0x9F79, GPMethods.str2bytes("000000050000"));
        CardTerminal.get().slot().insert(card);
    }

    /**
     * BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a 1024-bit
     * modulus comes out as 129 bytes; dropping it gives the 128-byte unsigned form. An exponent of
     * 65537 gives 01 00 01 and is kept as is.
     */
    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static EMVTransData amount(long cents) {
        EMVTransData data = new EMVTransData();
        data.setAmount(cents);
        return data;
    }

    /** The issuer host's check of the card's cryptogram over the data it was sent. */
    private byte[] expectedCryptogram() {
        // Concatenates the device's stored value for each ChipCard.CDOL tag, in that order, and
        // passes it with the ATC (9F36) and CID (9F27) to ChipCard.cryptogram.
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        for (int tag : ChipCard.CDOL) {
            byte[] v = emv.getTlvValue(tag);
            covered.write(v, 0, v.length);
        }
        return ChipCard.cryptogram(CARD_KEY, covered.toByteArray(), emv.getTlvValue(0x9F36), emv.getTlvValue(0x9F27));
    }

    @Test
    public void tlvItemsBuiltWithShortAndLongLengthsParseBack() {
        // 200 is over 127, so the length takes the two-byte form 81 C8, and 300 takes 82 01 2C;
        // the odd-length value ABC is left-padded to 0ABC.
        String hex = TlvUtils.packet("9F02", "000000001000") + TlvUtils.packet("DF8101", new byte[200])
                + TlvUtils.packet("5A", "ABC") + TlvUtils.packet("70", new byte[300]);
        assertTrue(hex.contains("DF810181C8"));
        assertTrue(hex.contains("7082012C"));

        List<Tlv> list = TlvUtils.builderTlvList(hex);
        assertEquals(4, list.size());
        assertEquals("9F02", list.get(0).getTag());
        assertEquals("000000001000", list.get(0).getValue());
        assertEquals("DF8101", list.get(1).getTag());
        assertEquals(200, list.get(1).getLength());
        assertEquals("0ABC", list.get(2).getValue());
        assertEquals(300, list.get(3).getLength());
        // The map keys tags as integers, so DF8101 becomes 0xDF8101.
        Map<Integer, byte[]> map = TlvUtils.builderTlvMap(hex);
        assertArrayEquals(GPMethods.str2bytes("000000001000"), map.get(0x9F02));
        assertEquals(200, map.get(0xDF8101).length);
        // An empty value produces no item at all, not a zero-length one.
        assertEquals("", TlvUtils.packet("5A", ""));
    }

    @Test
    public void aPurchaseUnderTheFloorLimitIsApprovedOfflineAndSpendsTheCardsCash() {
        // 5000 is under the AID floor limit, so the card approves offline with a TC.
        emv.emvProcess(amount(5000), result);

        assertEquals(Integer.valueOf(EmvHelper.TC), result.end);
        assertArrayEquals(GPMethods.str2bytes(PAN), emv.getTlvValue(0x5A));
        // An all-zero TVR means no check failed.
        assertArrayEquals(new byte[5], emv.getTlvValue(0x95));
        assertEquals(0x80, emv.getTlvValue(0x9B)[0] & 0x80);   // static data checked with the CA key
        // The application cryptogram (9F26) must equal the recomputation from the stored CDOL
        // data.
        assertArrayEquals(expectedCryptogram(), emv.getTlvValue(0x9F26));
        assertEquals(45000, emv.queryECBalance(0x9F79).getAmount());
        assertEquals(5000, emv.getEmvCardLog(0x9F4D, result).get(0).getAmount());
    }

    @Test
    public void aPurchaseOverTheFloorLimitGoesOnlineAndTheIssuersScriptRuns() {
        // 20000 is over the floor limit, so the listener's onRequestOnline is called and the card
        // returns an ARQC.
        emv.emvProcess(amount(20000), result);
        assertTrue(result.online);
        // TVR byte 4, bit 8: the transaction exceeds the floor limit.
        assertEquals(0x80, emv.getTlvValue(0x95)[3] & 0x80);
        assertEquals(EmvHelper.ARQC, emv.getTlvValue(0x9F27)[0] & 0xFF);
        byte[] arqc = emv.getTlvValue(0x9F26);
        assertArrayEquals("the issuer cannot check the card", expectedCryptogram(), arqc);

        // The ARPC is the card key's cryptogram over the ARQC and the response code bytes,
        // followed by 3030, the ASCII of the response code 00 also passed to tradeResponse.
        String arpc = GPMethods.bytesToHexString(ChipCard.cryptogram(CARD_KEY, arqc, "00".getBytes())) + "3030";
        // Issuer script template 72 with a script identifier (9F18) and one command in tag 86; its
        // effect is checked through the balance below.
        String script = TlvUtils.packet("72", TlvUtils.packet("9F18", "00000001")
                + TlvUtils.packet("86", "04DA9F7906000000100000"));
        int end = emv.tradeResponse(TlvUtils.packet("91", arpc) + script, "00");

        assertEquals(EmvHelper.TC, end);
        assertEquals(Integer.valueOf(EmvHelper.TC), result.end);
        // TVR byte 5 is zero: issuer authentication passed and the script did not fail.
        assertEquals(0, emv.getTlvValue(0x95)[4]);
        // After the script the EC balance reads 100000.
        assertEquals(100000, emv.queryECBalance(0x9F79).getAmount());
        assertEquals(1, emv.getEmvCardLog(0x9F4D, result).size());
    }

    @Test
    public void anIssuerAnswerNotFromTheCardsIssuerIsDeclined() {
        emv.emvProcess(amount(20000), result);
        // An ARPC not computed with the card key fails issuer authentication, so the card declines
        // with an AAC.
        int end = emv.tradeResponse(TlvUtils.packet("91", "00112233445566773030"), "00");

        assertEquals(EmvHelper.AAC, end);
        // TVR byte 5, bit 7: issuer authentication failed.
        assertEquals(0x40, emv.getTlvValue(0x95)[4] & 0x40);
        assertTrue(emv.getEmvCardLog(0x9F4D, result).isEmpty());
        // A further tradeResponse after the declined transaction returns 2.
        assertEquals(2, emv.tradeResponse("", "00"));
    }

    @Test
    public void aWrongPinAndAMissingCardAreReported() {
        // The card was built with PIN 1234, so 0000 is wrong.
        result.pin = "0000";
        emv.emvProcess(amount(5000), result);
        // TVR byte 3, bit 8: cardholder verification failed.
        assertEquals(0x80, emv.getTlvValue(0x95)[2] & 0x80);
        assertEquals(2, card.pinTriesLeft());

        // With the slot empty, the listener gets ERR_NO_CARD, the balance query gives null and
        // setTlv returns 2.
        CardTerminal.get().slot().remove();
        emv.emvProcess(amount(5000), result);
        assertEquals(Integer.valueOf(EmvHelper.ERR_NO_CARD), result.end);
        assertNull(emv.queryECBalance(0x9F79));
        assertEquals(2, emv.setTlv(0x9F02, null));
    }

    @Test
    public void theTlvListIsEncryptedByThePinPadInChainedBlocks() throws Exception {
        byte[] key = GPMethods.str2bytes("0123456789ABCDEFFEDCBA9876543210");
        CardTerminal.get().loadKey(1, key);
        emv.emvProcess(amount(5000), result);
        // A 250-byte tag makes the list span more than 30 eight-byte blocks, so chaining between
        // blocks is exercised.
        assertEquals(0, emv.setTlv(0xDF01, new byte[250]));
        int[] tags = {0x5A, 0xDF01, 0x9F26};
        byte[] plain = emv.getTlvList(tags);
        assertTrue(plain.length > 240);

        String encrypted = emv.getTlvListEncrypted(tags, 1, PinPadDevice.ALGORITHM_CBC, new byte[8]);

        // DESede needs 24 bytes, so the 16-byte key is extended with its first 8 bytes into the K1
        // K2 K1 form.
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        // Zero-padded to a multiple of 8, for example 261 bytes to 264, because NoPadding accepts
        // only whole blocks.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        assertEquals(GPMethods.bytesToHexString(cipher.doFinal(padded)), encrypted);
        // Key index 9 was never loaded, so single-tag encryption returns null.
        assertNull(emv.getTlvEncrypted(0x5A, 9, PinPadDevice.ALGORITHM_ECB));
    }
}
