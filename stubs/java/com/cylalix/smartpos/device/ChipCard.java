// Stand-in for an EMV chip card in the slot of the CardTerminal stand-in (a device, not rebuilt): its applications
// (AID, label, priority, records), its PIN and tries, its transaction counter and a key it shares with its issuer,
// from which it computes its application cryptograms (first 8 bytes of HMAC-SHA256, see cryptogram) and checks the
// issuer's answer; an electronic-cash balance (9F79) that offline approvals spend and issuer scripts (PUT DATA) set;
// and a transaction log (read by the log entry tag 9F4D).
package com.cylalix.smartpos.device;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ChipCard {

    /** Cryptogram types (9F27): approve offline, go online, decline. */
    public static final int TC = 0x40;
    public static final int ARQC = 0x80;
    public static final int AAC = 0x00;
    /** The data objects a cryptogram covers, in this order, then the transaction counter. */
    public static final int[] CDOL = {0x9F02, 0x9F03, 0x9F1A, 0x95, 0x5F2A, 0x9A, 0x9C, 0x9F37};

    public static final class Application {
        private final String aid;
        private final String label;
        private final int priority;
        private final Map<Integer, byte[]> records;

        Application(String aid, String label, int priority, Map<Integer, byte[]> records) {
            this.aid = aid;
            this.label = label;
            this.priority = priority;
            this.records = records;
        }

        public String getAid() {
            return aid;
        }

        public String getLabel() {
            return label;
        }

        public int getPriority() {
            return priority;
        }
    }

    private final List<Application> applications = new ArrayList<>();
    private final byte[] key;
    private final String pin;
    private final Map<Integer, byte[]> data = new HashMap<>();
    private final List<Map<Integer, byte[]>> log = new ArrayList<>();
    private int pinTries = 3;
    private int atc;
    private Application selected;
    private byte[] lastArqc;
    private Boolean issuerAuthenticated;

    public ChipCard(byte[] key, String pin) {
        this.key = key.clone();
        this.pin = pin;
    }

    public ChipCard addApplication(String aid, String label, int priority, Map<Integer, byte[]> records) {
        applications.add(new Application(aid, label, priority, new LinkedHashMap<>(records)));
        return this;
    }

    /** Sets a data object GET DATA reads (e.g. 9F79, the electronic-cash balance, 6-digit BCD). */
    public void putData(int tag, byte[] value) {
        data.put(tag, value.clone());
    }

    public List<Application> applications() {
        return new ArrayList<>(applications);
    }

    /** SELECT: makes the application current; false when the card has no such AID. */
    public boolean select(String aid) {
        selected = null;
        issuerAuthenticated = null;
        for (Application app : applications) {
            if (app.aid.equalsIgnoreCase(aid)) {
                selected = app;
            }
        }
        return selected != null;
    }

    /** READ RECORD of the current application: its data objects. */
    public Map<Integer, byte[]> readRecords() {
        return selected == null ? new HashMap<>() : new LinkedHashMap<>(selected.records);
    }

    public int pinTriesLeft() {
        return pinTries;
    }

    /** VERIFY: a wrong PIN uses up a try; with none left the PIN is blocked. */
    public boolean verifyPin(String typed) {
        if (pinTries == 0) {
            return false;
        }
        if (pin.equals(typed)) {
            pinTries = 3;
            return true;
        }
        pinTries--;
        return false;
    }

    /**
     * GENERATE AC for the requested type over the terminal's data (CDOL). The card gives no more than asked; a second
     * request for TC after a failed issuer authentication gets AAC. An offline TC spends the electronic-cash balance;
     * every TC is logged.
     */
    public Map<Integer, byte[]> generateAC(int type, Map<Integer, byte[]> terminalData) {
        atc++;
        int given = type;
        if (given == TC && Boolean.FALSE.equals(issuerAuthenticated)) {
            given = AAC;
        }
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        for (int tag : CDOL) {
            byte[] v = terminalData.get(tag);
            covered.write(v == null ? new byte[0] : v, 0, v == null ? 0 : v.length);
        }
        byte[] ac = cryptogram(key, covered.toByteArray(), atcBytes, new byte[]{(byte) given});
        Map<Integer, byte[]> out = new LinkedHashMap<>();
        out.put(0x9F27, new byte[]{(byte) given});
        out.put(0x9F36, atcBytes);
        out.put(0x9F26, ac);
        out.put(0x9F10, new byte[]{0x07, 0x01, 0x01, (byte) given});
        if (given == ARQC) {
            lastArqc = ac;
        }
        if (given == TC) {
            if (issuerAuthenticated == null && data.containsKey(0x9F79)) {
                long left = bcd(data.get(0x9F79)) - bcd(terminalData.get(0x9F02));
                data.put(0x9F79, toBcd(Math.max(left, 0), 6));
            }
            Map<Integer, byte[]> entry = new LinkedHashMap<>();
            for (int tag : new int[]{0x9A, 0x9F21, 0x9F02, 0x5F2A, 0x9C, 0x9F4E}) {
                if (terminalData.containsKey(tag)) {
                    entry.put(tag, terminalData.get(tag));
                }
            }
            log.add(0, entry);
        }
        return out;
    }

    /** EXTERNAL AUTHENTICATE with 91 = ARPC (8 bytes) + response code (2): the issuer knew the card's key. */
    public boolean externalAuthenticate(byte[] issuerAuthData) {
        issuerAuthenticated = lastArqc != null && issuerAuthData != null && issuerAuthData.length == 10
                && Arrays.equals(Arrays.copyOf(issuerAuthData, 8),
                cryptogram(key, lastArqc, Arrays.copyOfRange(issuerAuthData, 8, 10)));
        return issuerAuthenticated;
    }

    /** An issuer script command; only PUT DATA (04 DA, tag, length, value) after a good issuer authentication. */
    public boolean runScript(byte[] command) {
        if (!Boolean.TRUE.equals(issuerAuthenticated) || command.length < 5
                || (command[0] & 0xFF) != 0x04 || (command[1] & 0xFF) != 0xDA
                || command.length != 5 + (command[4] & 0xFF)) {
            return false;
        }
        data.put(((command[2] & 0xFF) << 8) | (command[3] & 0xFF), Arrays.copyOfRange(command, 5, command.length));
        return true;
    }

    /** GET DATA: a data object, or null. */
    public byte[] getData(int tag) {
        byte[] v = data.get(tag);
        return v == null ? null : v.clone();
    }

    /** The records of the log this entry tag names (9F4D: transactions), newest first. */
    public List<Map<Integer, byte[]>> readLog(int tag) {
        return tag == 0x9F4D ? new ArrayList<>(log) : new ArrayList<>();
    }

    /** The card's (and its issuer's) cryptogram over the parts: the first 8 bytes of HMAC-SHA256 with the key. */
    public static byte[] cryptogram(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return Arrays.copyOf(mac.doFinal(), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long bcd(byte[] value) {
        return value == null ? 0 : new BigInteger(com.cylalix.smartpos.tysmartposapi.utils.GPMethods.bytesToHexString(value)).longValue();
    }

    static byte[] toBcd(long value, int bytes) {
        return com.cylalix.smartpos.tysmartposapi.utils.GPMethods.str2bytes(String.format("%0" + (2 * bytes) + "d", value));
    }
}
