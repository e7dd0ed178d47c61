/*
 * Runs an EMV contact transaction with the chip card in the terminal's slot, one step per public
 * method, all sharing one state: the data-object map, the TVR and TSI arrays, the chosen AID's
 * parameters, the card, the transaction data and the listener. emvApplicationInit resets that
 * state. Selection sets aidParam, which the steps up to action analysis need. Action analysis
 * stores the card's 9F26, which issuer authentication and completion need; called out of turn,
 * these answer ERR_ORDER. process chains the offline steps and stops at the first non-OK answer,
 * and tradeResponse chains the online ones.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.content.Context;

import com.cylalix.smartpos.device.CardTerminal;
import com.cylalix.smartpos.device.ChipCard;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The EMV kernel: the kernel parameters (AIDs as TLV with 9F06 AID, 9F09 version, 9F1B floor limit, DF11/DF12/DF13
 * terminal action codes default/online/denial; CA public keys as TLV with 9F06 RID, 9F22 index, DF02 modulus, DF04
 * exponent), the transaction's data objects and the steps of a contact transaction with the card in the terminal's
 * slot, setting TVR (95) and TSI (9B) as EMV Book 3 names their bits. Steps answer OK or an error code; action analysis
 * and completion answer the card's cryptogram type (TC, ARQC, AAC).
 */
public class EmvHelper {

    /**
     * Steps answer OK or a negative error code, while action analysis and completion answer the
     * card's 9F27 masked with 0xC0, which is never negative and which callers compare with TC,
     * ARQC and AAC.
     */
    public static final int OK = 0;
    public static final int ERR_NO_CARD = -1;
    public static final int ERR_NO_APP = -2;
    public static final int ERR_DATA = -3;
    public static final int ERR_CANCELLED = -4;
    public static final int ERR_ORDER = -5;
    public static final int TC = ChipCard.TC;
    public static final int ARQC = ChipCard.ARQC;
    public static final int AAC = ChipCard.AAC;

    private static EmvHelper instance;

    private final CardTerminal.Slot slot;
    private final CardTerminal terminal;
    private final Context context;
    /**
     * Loaded parameter sets, each a TLV byte array that parsed when it was added. Selection
     * searches aids and then icAids, while rfAids are only stored, listed, cleared and hashed in
     * this class.
     */
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> capks = new ArrayList<>();
    private final List<byte[]> icAids = new ArrayList<>();
    private final List<byte[]> rfAids = new ArrayList<>();
    private EMVTermConfig termConfig = new EMVTermConfig();

    /** The current transaction's data objects. */
    private final Map<Integer, byte[]> tlv = new LinkedHashMap<>();
    /**
     * TVR and TSI are kept here rather than in tlv: value() answers tags 95 and 9B from these
     * arrays, and cardData copies them into what the card is sent. Bits are set with |= and
     * cleared only by emvApplicationInit.
     */
    private final byte[] tvr = new byte[5];
    private final byte[] tsi = new byte[2];
    /**
     * Parsed TLV of the AID chosen at selection, and null until selection succeeds. The read,
     * authentication, restriction, verification, risk and action steps answer ERR_ORDER while it
     * is null.
     */
    private Map<Integer, byte[]> aidParam;
    private ChipCard card;
    private EMVTransData transData;
    private EMVTransListener listener;
    /**
     * Volatile so that emvCancel called on another thread is seen by a running step. Every step
     * checks it on entry, and cardholder verification checks it again after the listener returns.
     */
    private volatile boolean cancelled;

    private EmvHelper(CardTerminal.Slot slot, CardTerminal terminal, Context context) {
        this.slot = slot;
        this.terminal = terminal;
        this.context = context;
    }

    /**
     * One kernel per process: the first call's slot, terminal and context are kept, and the
     * arguments of later calls are ignored.
     */
    public static synchronized EmvHelper getInstance(CardTerminal.Slot slot, CardTerminal terminal, Context context) {
        if (instance == null) {
            instance = new EmvHelper(slot, terminal, context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- parameters

    public void setAIDParam(byte[] aid) {
        // AIDs are keyed by 9F06 alone, so loading a set whose AID is already present replaces
        // that entry in place and keeps the list order.
        put(aids, aid, 0x9F06);
    }

    public void setICAIDParam(byte[] aid) {
        put(icAids, aid, 0x9F06);
    }

    public void setRFAIDParam(byte[] aid) {
        put(rfAids, aid, 0x9F06);
    }

    public void setCAPKParam(byte[] capk) {
        // CA keys are keyed by RID (9F06) and index (9F22) together, so the same RID with a new
        // index is added rather than replaced.
        put(capks, capk, 0x9F06, 0x9F22);
    }

    /**
     * Returns a new list on each call, so adding to it or removing from it leaves the kernel's
     * list as it was.
     */
    public List<byte[]> getAIDParam() {
        return new ArrayList<>(aids);
    }

    public List<byte[]> getICAIDParam() {
        return new ArrayList<>(icAids);
    }

    public List<byte[]> getRFAIDParam() {
        return new ArrayList<>(rfAids);
    }

    public List<byte[]> getCAPKParam() {
        return new ArrayList<>(capks);
    }

    public void clearAIDParam() {
        aids.clear();
    }

    public void clearICAIDParam() {
        icAids.clear();
    }

    public void clearRFAIDParam() {
        rfAids.clear();
    }

    public void clearCAPKParam() {
        capks.clear();
    }

    public EMVTermConfig getTermConfig() {
        return termConfig;
    }

    public void setTermConfig(EMVTermConfig termConfig) {
        this.termConfig = termConfig;
    }

    /** A check value of the loaded parameters, so a host can tell whether the kernel holds the set it sent. */
    public int getEmvHashCode() {
        // Mixes every entry of the four lists in a fixed order and then the seven config strings,
        // so the same entries loaded in another order, or one changed byte, can give another
        // value.
        int hash = 0;
        for (List<byte[]> list : Arrays.asList(aids, icAids, rfAids, capks)) {
            for (byte[] entry : list) {
                hash = 31 * hash + Arrays.hashCode(entry);
            }
        }
        EMVTermConfig c = termConfig;
        return 31 * hash + Arrays.hashCode(new String[]{c.getTerminalType(), c.getCapability(), c.getCountryCode(),
                c.getCurrencyCode(), c.getTerminalId(), c.getMerchantId(), c.getMerchantName()});
    }

    /** Adds a parameter set, replacing the one with the same key data objects. */
    private static void put(List<byte[]> list, byte[] param, int... keyTags) {
        // An array that does not parse is dropped without an error. As a result each list only
        // holds entries that parse, and parse(list.get(i)) below never returns null.
        Map<Integer, byte[]> added = parse(param);
        if (added == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Map<Integer, byte[]> old = parse(list.get(i));
            boolean same = true;
            // A key tag missing from both sets counts as equal, because Arrays.equals(null, null)
            // is true; two sets that both lack 9F06 therefore replace each other.
            for (int tag : keyTags) {
                same &= Arrays.equals(old.get(tag), added.get(tag));
            }
            if (same) {
                // The clone keeps later changes to the caller's array out of the kernel.
                list.set(i, param.clone());
                return;
            }
        }
        list.add(param.clone());
    }

    private static Map<Integer, byte[]> parse(byte[] tlvBytes) {
        // Goes through hex text into TlvUtils. Any RuntimeException while parsing becomes null,
        // which the callers treat as an unusable set.
        try {
            return TlvUtils.builderTlvMap(GPMethods.bytesToHexString(tlvBytes));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- data objects

    public void setTLV(int tag, byte[] value) {
        // The value is stored as a copy. A value set here for 95 or 9B stays in the map but the
        // getters never read it back, because value() answers those tags from the TVR and TSI
        // arrays.
        tlv.put(tag, value.clone());
    }

    public byte[] getTlvValue(int tag) {
        byte[] v = value(tag);
        return v == null ? null : v.clone();
    }

    /** The data object as TLV bytes, or null. */
    public byte[] getTLV(int tag) {
        // An empty value and a missing one both give null. The tag is written as upper-case hex
        // padded to an even length: 0x9F02 gives 9F02, 0x5A gives 5A and 0x5 gives 05.
        byte[] v = value(tag);
        if (v == null || v.length == 0) {
            return null;
        }
        String hexTag = Integer.toHexString(tag).toUpperCase(Locale.ROOT);
        return GPMethods.str2bytes(TlvUtils.packet(hexTag.length() % 2 == 0 ? hexTag : "0" + hexTag, v));
    }

    /** The present ones of these data objects, as one TLV list. */
    public byte[] getTLVList(int[] tags) {
        StringBuilder hex = new StringBuilder();
        for (int tag : tags) {
            hex.append(GPMethods.bytesToHexString(getTLV(tag)));
        }
        return GPMethods.str2bytes(hex.toString());
    }

    private byte[] value(int tag) {
        if (tag == 0x95) {
            return tvr;
        } else if (tag == 0x9B) {
            return tsi;
        }
        return tlv.get(tag);
    }

    // ---------------------------------------------------------------- transaction steps

    /** Starts a transaction: forgets the last one's data and sets the terminal's. */
    public int emvApplicationInit() {
        // Drops everything from the previous transaction, including the chosen AID and the card,
        // so the later steps answer ERR_ORDER until a new selection succeeds.
        tlv.clear();
        Arrays.fill(tvr, (byte) 0);
        Arrays.fill(tsi, (byte) 0);
        aidParam = null;
        card = null;
        cancelled = false;
        EMVTermConfig c = termConfig;
        // The config strings are hex text and are turned into their bytes, so countryCode 0156
        // becomes the two bytes 01 56.
        tlv.put(0x9F35, GPMethods.str2bytes(c.getTerminalType()));
        tlv.put(0x9F33, GPMethods.str2bytes(c.getCapability()));
        tlv.put(0x9F1A, GPMethods.str2bytes(c.getCountryCode()));
        tlv.put(0x5F2A, GPMethods.str2bytes(c.getCurrencyCode()));
        tlv.put(0x9F1C, GPMethods.str2bytes(c.getTerminalId()));
        tlv.put(0x9F16, GPMethods.str2bytes(c.getMerchantId()));
        if (c.getMerchantName() != null && !c.getMerchantName().isEmpty()) {
            tlv.put(0x9F4E, c.getMerchantName().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Date now = terminal.now();
        // Date and time come from the terminal's clock as decimal digits packed two to a byte, so
        // the six digits of yyMMdd become three bytes. 9F37 is four random bytes from the
        // terminal.
        tlv.put(0x9A, GPMethods.str2bytes(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(now)));
        tlv.put(0x9F21, GPMethods.str2bytes(new SimpleDateFormat("HHmmss", Locale.ROOT).format(now)));
        tlv.put(0x9F37, terminal.random(4));
        return OK;
    }

    /** Chooses the card's application among the loaded AIDs (the listener picks when several match). */
    public int emvApplicationSelection(EMVTransData transData, EMVTransListener listener) {
        if (cancelled) {
            return ERR_CANCELLED;
        }
        this.transData = transData;
        this.listener = listener;
        // The card is taken from the slot here and kept for every later step of this transaction.
        card = slot.card();
        if (card == null) {
            return ERR_NO_CARD;
        }
        List<ChipCard.Application> candidates = new ArrayList<>();
        List<Map<Integer, byte[]>> params = new ArrayList<>();
        List<byte[]> loaded = new ArrayList<>(aids);
        loaded.addAll(icAids);
        // Each card application takes the first loaded set, aids before icAids, whose 9F06 as hex
        // text starts the application's AID. The break keeps one set per application, and a set
        // whose TLV fails to parse is skipped.
        for (ChipCard.Application app : card.applications()) {
            for (byte[] p : loaded) {
                Map<Integer, byte[]> param = parse(p);
                String aid = param == null ? "" : GPMethods.bytesToHexString(param.get(0x9F06));
                if (!aid.isEmpty() && app.getAid().toUpperCase(Locale.ROOT).startsWith(aid)) {
                    candidates.add(app);
                    params.add(param);
                    break;
                }
            }
        }
        if (candidates.isEmpty()) {
            return ERR_NO_APP;
        }
        int chosen = 0;
        // With one candidate or no listener, the lowest priority value wins and a tie keeps the
        // earlier application. With several candidates and a listener, an index outside the list
        // ends selection as ERR_CANCELLED.
        if (candidates.size() > 1 && listener != null) {
            List<String> labels = new ArrayList<>();
            for (ChipCard.Application app : candidates) {
                labels.add(app.getLabel());
            }
            chosen = listener.onSelectApplication(labels);
            if (chosen < 0 || chosen >= candidates.size()) {
                return ERR_CANCELLED;
            }
        } else {
            for (int i = 1; i < candidates.size(); i++) {
                if (candidates.get(i).getPriority() < candidates.get(chosen).getPriority()) {
                    chosen = i;
                }
            }
        }
        ChipCard.Application app = candidates.get(chosen);
        // aidParam is set only after the card accepts the select, so a failed select leaves the
        // later steps answering ERR_ORDER.
        if (!card.select(app.getAid())) {
            return ERR_NO_APP;
        }
        aidParam = params.get(chosen);
        // 4F and 84 both hold the selected AID, and the amounts go in as 12-digit BCD. 9F09 is
        // copied from the AID set so that processing restrictions can compare it with the card's
        // 9F08.
        tlv.put(0x4F, GPMethods.str2bytes(app.getAid()));
        tlv.put(0x84, GPMethods.str2bytes(app.getAid()));
        tlv.put(0x50, app.getLabel().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        tlv.put(0x9F02, bcd(transData.getAmount()));
        tlv.put(0x9F03, bcd(transData.getOtherAmount()));
        tlv.put(0x9C, new byte[]{transData.getTransType()});
        if (aidParam.containsKey(0x9F09)) {
            tlv.put(0x9F09, aidParam.get(0x9F09));
        }
        return OK;
    }

    /** Reads the application's records; PAN (5A) and expiry (5F24) must be there. */
    public int emvReadApplicationData() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        // The card's records are merged over the terminal's data, so a tag the card returns
        // replaces any value set earlier. A missing PAN or expiry sets tvr[0] 0x20 and stops the
        // transaction with ERR_DATA.
        tlv.putAll(card.readRecords());
        if (!tlv.containsKey(0x5A) || !tlv.containsKey(0x5F24)) {
            tvr[0] |= 0x20;
            return ERR_DATA;
        }
        return OK;
    }

    /** Static data authentication: 93 signs PAN and expiry, checked with the CA key the card names (8F). */
    public int emvOfflineDataAuthentication() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        // The RID is the first five bytes of the selected AID. A key must match both that RID and
        // the card's CA key index 8F, and the last matching entry in capks wins.
        byte[] rid = Arrays.copyOf(tlv.get(0x4F), 5);
        Map<Integer, byte[]> capk = null;
        for (byte[] p : capks) {
            Map<Integer, byte[]> param = parse(p);
            if (param != null && Arrays.equals(rid, param.get(0x9F06)) && Arrays.equals(tlv.get(0x8F), param.get(0x9F22))) {
                capk = param;
            }
        }
        // A missing key or missing signed data (93) is not a failure here. Only the not-performed
        // bit (tvr[0] 0x80) is set and the step answers OK, leaving the decision to action
        // analysis.
        if (capk == null || !tlv.containsKey(0x93)) {
            tvr[0] |= 0x80;
            return OK;
        }
        tsi[0] |= 0x80;
        // Any failure to build the key or to verify, including a missing DF02 or DF04, sets the
        // same bit as a bad signature (tvr[0] 0x40), and the step still answers OK.
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    new BigInteger(1, capk.get(0xDF02)), new BigInteger(1, capk.get(0xDF04)))));
            signature.update(tlv.get(0x5A));
            signature.update(tlv.get(0x5F24));
            if (!signature.verify(tlv.get(0x93))) {
                tvr[0] |= 0x40;
            }
        } catch (Exception e) {
            tvr[0] |= 0x40;
        }
        return OK;
    }

    /** Application versions, expiry and effective dates against today. */
    public int emvProcessingRestrictions() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        // A version mismatch between the card (9F08) and the AID (9F09) sets tvr[1] 0x80. It is
        // checked only when both are present.
        if (tlv.containsKey(0x9F08) && tlv.containsKey(0x9F09) && !Arrays.equals(tlv.get(0x9F08), tlv.get(0x9F09))) {
            tvr[1] |= (byte) 0x80;
        }
        // 5F24, 5F25 and 9A are YYMMDD in BCD, so their hex texts are six digits and string order
        // matches date order. An expiry smaller than today sets tvr[1] 0x40, and an effective date
        // larger than today sets 0x20.
        String today = GPMethods.bytesToHexString(tlv.get(0x9A));
        if (GPMethods.bytesToHexString(tlv.get(0x5F24)).compareTo(today) < 0) {
            tvr[1] |= 0x40;
        }
        if (tlv.containsKey(0x5F25) && GPMethods.bytesToHexString(tlv.get(0x5F25)).compareTo(today) > 0) {
            tvr[1] |= 0x20;
        }
        return OK;
    }

    /** Offline PIN: asks the listener and lets the card check it. */
    public int emvCardholderVerification() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        // TSI 0x40 is set before any outcome, so it also marks a bypassed or failed PIN. An
        // exhausted try counter sets 0xA0 without asking the listener. In 9F34, 01 00 01 records a
        // failure and 01 00 02 a success.
        tsi[0] |= 0x40;
        if (card.pinTriesLeft() == 0) {
            tvr[2] |= (byte) 0xA0;
            tlv.put(0x9F34, new byte[]{0x01, 0x00, 0x01});
            return OK;
        }
        String pin = listener == null ? null : listener.onRequestPin(card.pinTriesLeft());
        // Checked again because emvCancel may have run while the listener waited for the
        // cardholder. A null PIN without a cancel counts as a bypass and sets tvr[2] 0x08.
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (pin == null) {
            tvr[2] |= 0x08;
            tlv.put(0x9F34, new byte[]{0x01, 0x00, 0x01});
        } else if (card.verifyPin(pin)) {
            tlv.put(0x9F34, new byte[]{0x01, 0x00, 0x02});
        } else {
            // The counter is read after the attempt, so a wrong PIN that used up the last try sets
            // 0xA0 rather than 0x80.
            tvr[2] |= (byte) (card.pinTriesLeft() == 0 ? 0xA0 : 0x80);
            tlv.put(0x9F34, new byte[]{0x01, 0x00, 0x01});
        }
        return OK;
    }

    /** Floor limit of the AID (9F1B). */
    public int emvTerminalRiskManagement() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        tsi[0] |= 0x08;
        // The floor limit is read as unsigned big-endian binary: 00 00 27 10 gives 10000, so an
        // amount of 10001 sets tvr[3] 0x80 and 10000 does not. Without 9F1B there is no check.
        byte[] floor = aidParam.get(0x9F1B);
        if (floor != null && transData.getAmount() > new BigInteger(1, floor).longValue()) {
            tvr[3] |= (byte) 0x80;
        }
        return OK;
    }

    /** The terminal's decision from TVR and the issuer's and its own action codes, and the card's first cryptogram. */
    public int emvTerminalActionAnalysis() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (aidParam == null) {
            return ERR_ORDER;
        }
        int type;
        // Denial is checked before online, so a TVR bit found in both the denial and the online
        // codes gives AAC even when forceOnline is set.
        if (matches(0x9F0E, 0xDF13)) {
            type = AAC;
        } else if (transData.isForceOnline() || matches(0x9F0F, 0xDF12)) {
            type = ARQC;
        } else {
            type = TC;
        }
        tlv.putAll(card.generateAC(type, cardData()));
        tsi[0] |= 0x20;
        // Answers the type bits of the card's reply, which may differ from the type requested.
        return tlv.get(0x9F27)[0] & 0xC0;
    }

    /** The data objects the card is sent, TVR and TSI with them. */
    private Map<Integer, byte[]> cardData() {
        // A copy, so the TVR and TSI snapshot sent to the card never lands in tlv.
        Map<Integer, byte[]> data = new LinkedHashMap<>(tlv);
        data.put(0x95, tvr.clone());
        data.put(0x9B, tsi.clone());
        return data;
    }

    /** Any TVR bit set in the card's (issuer) or the AID's (terminal) action code. */
    private boolean matches(int issuerCode, int terminalCode) {
        // A missing code, or a code shorter than five bytes, counts as zero in the bytes it lacks.
        // For example, TVR 80 00 00 00 00 with a denial code of 80 00 00 00 00 matches on byte 0.
        byte[] iac = tlv.get(issuerCode);
        byte[] tac = aidParam.get(terminalCode);
        for (int i = 0; i < 5; i++) {
            int codes = (iac != null && iac.length > i ? iac[i] : 0) | (tac != null && tac.length > i ? tac[i] : 0);
            if ((tvr[i] & codes) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The issuer's answer: response code (8A) and 55 field (91 issuer authentication data, 71/72 scripts). */
    public int emvIssuerAuthentication(String respcode, String field55) {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (card == null || !tlv.containsKey(0x9F26)) {
            // Needs the card's first cryptogram (9F26), so this step only runs after action
            // analysis.
            return ERR_ORDER;
        }
        // The response code is kept as ASCII, so 00 becomes the bytes 30 30 that completion
        // compares against; null becomes an empty value.
        tlv.put(0x8A, (respcode == null ? "" : respcode).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        // The issuer's data objects are merged over the transaction's, so 91 and the 71/72 scripts
        // become visible to the later steps. A 55 field for which builderTlvMap returns null
        // answers ERR_DATA.
        Map<Integer, byte[]> issuer = field55 == null || field55.isEmpty() ? new LinkedHashMap<>()
                : TlvUtils.builderTlvMap(field55);
        if (issuer == null) {
            return ERR_DATA;
        }
        tlv.putAll(issuer);
        // TSI 0x10 marks issuer authentication as performed. A rejected 91 sets tvr[4] 0x40, but
        // the step still answers OK.
        if (issuer.containsKey(0x91)) {
            tsi[0] |= 0x10;
            if (!card.externalAuthenticate(issuer.get(0x91))) {
                tvr[4] |= 0x40;
            }
        }
        return OK;
    }

    /** Issuer scripts to run before the final cryptogram (71). */
    public int emvScriptProcessing1() {
        return scripts(0x71, (byte) 0x20);
    }

    /** Issuer scripts to run after the final cryptogram (72). */
    public int emvScriptProcessing2() {
        return scripts(0x72, (byte) 0x10);
    }

    private int scripts(int template, byte failedBit) {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (card == null) {
            return ERR_ORDER;
        }
        // With no script template stored there is nothing to do, and the step answers OK without
        // touching TSI.
        byte[] script = tlv.get(template);
        if (script == null) {
            return OK;
        }
        tsi[0] |= 0x04;
        // Results are appended after any 9F5B from the earlier script step, one byte per 86
        // command in order: 20 when the card ran it, 10 when it did not. A failure also sets
        // failedBit in tvr[4] (0x20 before the final cryptogram, 0x10 after).
        StringBuilder results = new StringBuilder(GPMethods.bytesToHexString(tlv.get(0x9F5B)));
        for (Tlv item : TlvUtils.builderTlvList(GPMethods.bytesToHexString(script))) {
            if ("86".equals(item.getTag())) {
                boolean done = card.runScript(GPMethods.str2bytes(item.getValue()));
                if (!done) {
                    tvr[4] |= failedBit;
                }
                results.append(done ? "20" : "10");
            }
        }
        tlv.put(0x9F5B, GPMethods.str2bytes(results.toString()));
        return OK;
    }

    /** The final cryptogram: TC asked for when the issuer approved ("00"), AAC otherwise; the card's answer. */
    public int emvCompletion() {
        if (cancelled) {
            return ERR_CANCELLED;
        } else if (card == null || !tlv.containsKey(0x9F26)) {
            return ERR_ORDER;
        }
        // Approval needs exactly 00: a response code of 05, or an empty one, asks the card for
        // AAC.
        boolean approved = Arrays.equals(tlv.get(0x8A), "00".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        tlv.putAll(card.generateAC(approved ? TC : AAC, cardData()));
        return tlv.get(0x9F27)[0] & 0xC0;
    }

    /**
     * Only sets the flag. A step already inside a card call finishes that call, and the next check
     * answers ERR_CANCELLED.
     */
    public void emvCancel() {
        cancelled = true;
    }

    /**
     * The whole transaction up to the card's first decision: the listener gets onRequestOnline for ARQC (answer with
     * tradeResponse), otherwise onTransResult with TC, AAC or the failed step's error code.
     */
    public void process(EMVTransData transData, EMVTransListener listener) {
        // Each step runs only while the previous one answered OK, so the first error code is what
        // reaches onTransResult. The listener is called without a null check and must not be null.
        int result = emvApplicationInit();
        if (result == OK) {
            result = emvApplicationSelection(transData, listener);
        }
        if (result == OK) {
            result = emvReadApplicationData();
        }
        if (result == OK) {
            result = emvOfflineDataAuthentication();
        }
        if (result == OK) {
            result = emvProcessingRestrictions();
        }
        if (result == OK) {
            result = emvCardholderVerification();
        }
        if (result == OK) {
            result = emvTerminalRiskManagement();
        }
        if (result == OK) {
            result = emvTerminalActionAnalysis();
            // On ARQC the state is left as it is for tradeResponse, and onTransResult is not
            // called yet.
            if (result == ARQC) {
                listener.onRequestOnline();
                return;
            }
        }
        listener.onTransResult(result);
    }

    /** The online answer of a transaction that went online: issuer authentication, scripts, completion. */
    public int tradeResponse(String field55, String respcode) {
        // field55 comes first here but second in emvIssuerAuthentication. The listener is the one
        // stored at selection. The result is completion's cryptogram type or the first error, and
        // the second script step's answer is not part of it.
        int result = emvIssuerAuthentication(respcode, field55);
        if (result == OK) {
            result = emvScriptProcessing1();
        }
        if (result == OK) {
            result = emvCompletion();
            emvScriptProcessing2();
        }
        if (listener != null) {
            listener.onTransResult(result);
        }
        return result;
    }

    // ---------------------------------------------------------------- card data

    /** The card's log of this entry tag (9F4D: transactions), newest first. */
    public List<EMVCardLog> getEmvCardLog(int tag, EMVTransListener listener) {
        List<EMVCardLog> logs = new ArrayList<>();
        ChipCard inSlot = slot.card();
        if (inSlot == null) {
            return logs;
        }
        // Each log entry's map gives the date, time, currency and type as the hex text of their
        // bytes and the amount decoded from BCD. A missing merchant name becomes an empty string.
        for (Map<Integer, byte[]> entry : inSlot.readLog(tag)) {
            EMVCardLog log = new EMVCardLog();
            log.setDate(GPMethods.bytesToHexString(entry.get(0x9A)));
            log.setTime(GPMethods.bytesToHexString(entry.get(0x9F21)));
            log.setAmount(fromBcd(entry.get(0x9F02)));
            log.setCurrencyCode(GPMethods.bytesToHexString(entry.get(0x5F2A)));
            log.setTransType(GPMethods.bytesToHexString(entry.get(0x9C)));
            byte[] name = entry.get(0x9F4E);
            log.setMerchantName(name == null ? "" : new String(name, java.nio.charset.StandardCharsets.UTF_8));
            logs.add(log);
        }
        return logs;
    }

    /** A balance data object of the card (9F79 electronic cash, 9F5D available offline spending), or null. */
    public Balance queryECBalance(int tag) {
        ChipCard inSlot = slot.card();
        // No card or no value gives null. The currency is the terminal's configured one and is not
        // read from the card.
        byte[] value = inSlot == null ? null : inSlot.getData(tag);
        if (value == null) {
            return null;
        }
        Balance balance = new Balance();
        balance.setAmount(fromBcd(value));
        balance.setCurrencyCode(termConfig.getCurrencyCode());
        return balance;
    }

    private static byte[] bcd(long amount) {
        // Turns a decimal amount into six BCD bytes: 1234 becomes the text 000000001234 and then
        // the bytes 00 00 00 00 12 34.
        return GPMethods.str2bytes(String.format(Locale.ROOT, "%012d", amount));
    }

    private static long fromBcd(byte[] value) {
        // The reverse of bcd: the bytes' hex text is read as a decimal number, so 00 00 00 00 12
        // 34 gives 1234. Null gives 0.
        return value == null ? 0 : Long.parseLong(GPMethods.bytesToHexString(value));
    }
}
