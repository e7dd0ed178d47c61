/*
 * Exposes EMV card-transaction operations as a lazily created singleton that hands almost every
 * call to one shared EmvHelper. Parameter lists (AID, IC AID, RF AID, CAPK), terminal config and
 * TLV tags are read and written through the helper. The single-step stage methods return the
 * helper's status codes unchanged. The encrypted getters first read TLV data through the helper,
 * then pass it to the pin pad device's encryptData, so their results depend on both components.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.text.TextUtils;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.EmvHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVDevice;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.Arrays;
import java.util.List;

public class EMVDeviceImpl extends BasePos implements EMVDevice {

    /**
     * Holds the one shared instance; getInstance creates it on first use.
     */
    private static EMVDeviceImpl emvDevice;
    private final String TAG = "EMVDeviceImpl";
    /**
     * Obtained once in the constructor and reused by every call, so all callers share the same EMV
     * state in the helper.
     */
    private final EmvHelper mEmvHelper;

    /**
     * Private so that getInstance is the only way to obtain an instance; the helper is built from
     * the device API, terminal API and context taken from BasePos.
     */
    private EMVDeviceImpl() {
        mEmvHelper = EmvHelper.getInstance(getDeviceApi(), getTerminalApi(), getContext());
    }

    /**
     * Checks for null once without the lock and again inside it, so two threads racing on the
     * first call cannot both construct an instance.
     */
    public static EMVDeviceImpl getInstance() {
        if (emvDevice == null) {
            synchronized (EMVDeviceImpl.class) {
                if (emvDevice == null) {
                    emvDevice = new EMVDeviceImpl();
                }
            }
        }
        return emvDevice;
    }

    /**
     * The clear and update methods return true once the helper call has been made; the helper's
     * own outcome is not reported, so false only means the helper was absent or the input was
     * rejected.
     */
    @Override
    public boolean clearAID() {
        boolean result = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearAIDParam();
            result = true;
        }
        return result;
    }

    @Override
    public boolean clearCAPK() {
        boolean result = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearCAPKParam();
            result = true;
        }
        return result;
    }

    @Override
    public boolean clearIcAID() {
        boolean result = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearICAIDParam();
            result = true;
        }
        return result;
    }

    @Override
    public boolean clearRfAID() {
        boolean result = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearRFAIDParam();
            result = true;
        }
        return result;
    }

    /**
     * The stage methods from here to emvTerminalRiskManagement return the helper's int status
     * unchanged; callers must interpret the codes themselves.
     */
    @Override
    public int emvApplicationInit() {
        return mEmvHelper.emvApplicationInit();
    }

    @Override
    public int emvApplicationSelection(EMVTransData transData, EMVTransListener listener) {
        return mEmvHelper.emvApplicationSelection(transData, listener);
    }

    @Override
    public void emvCancel() {
        mEmvHelper.emvCancel();
    }

    @Override
    public int emvCardholderVerification() {
        return mEmvHelper.emvCardholderVerification();
    }

    @Override
    public int emvCompletion() {
        return mEmvHelper.emvCompletion();
    }

    @Override
    public int emvIssuerAuthentication(String respcode, String field55) {
        return mEmvHelper.emvIssuerAuthentication(respcode, field55);
    }

    @Override
    public int emvOfflineDataAuthentication() {
        return mEmvHelper.emvOfflineDataAuthentication();
    }

    /**
     * Runs the whole transaction in the helper with progress going to the listener; with no helper
     * it returns without notifying the listener.
     */
    @Override
    public void emvProcess(EMVTransData transData, EMVTransListener listener) {
        if (mEmvHelper != null) {
            mEmvHelper.process(transData, listener);
        }
    }

    @Override
    public int emvProcessingRestrictions() {
        return mEmvHelper.emvProcessingRestrictions();
    }

    @Override
    public int emvReadApplicationData() {
        return mEmvHelper.emvReadApplicationData();
    }

    @Override
    public int emvScriptProcessing1() {
        return mEmvHelper.emvScriptProcessing1();
    }

    @Override
    public int emvScriptProcessing2() {
        return mEmvHelper.emvScriptProcessing2();
    }

    @Override
    public int emvTerminalActionAnalysis() {
        return mEmvHelper.emvTerminalActionAnalysis();
    }

    @Override
    public int emvTerminalRiskManagement() {
        return mEmvHelper.emvTerminalRiskManagement();
    }

    @Override
    public List<byte[]> getAID() {
        return mEmvHelper.getAIDParam();
    }

    @Override
    public List<byte[]> getCAPK() {
        return mEmvHelper.getCAPKParam();
    }

    @Override
    public List<EMVCardLog> getEmvCardLog(int tag, EMVTransListener listener) {
        return mEmvHelper.getEmvCardLog(tag, listener);
    }

    @Override
    public int getEmvHashCode() {
        return mEmvHelper.getEmvHashCode();
    }

    @Override
    public List<byte[]> getIcAID() {
        return mEmvHelper.getICAIDParam();
    }

    @Override
    public List<byte[]> getRfAID() {
        return mEmvHelper.getRFAIDParam();
    }

    @Override
    public EMVTermConfig getTermConfig() {
        // Returns null rather than throwing when no helper is available, so callers must
        // null-check the config.
        return mEmvHelper != null ? mEmvHelper.getTermConfig() : null;
    }

    @Override
    public byte[] getTlv(int tag) {
        return mEmvHelper.getTLV(tag);
    }

    /**
     * Reads the tag, then encrypts it with the given key and algorithm, passing any extra byte
     * arrays straight through. Returns null if the tag is missing or empty, or if encryption does
     * not report status 0.
     */
    @Override
    public String getTlvEncrypted(int tag, int key, int algorithm, byte[]... v) {
        byte[] value = getTlv(tag);
        if (value != null && value.length > 0) {
            OperationResult operationResult = getPinPadDevice().encryptData(key, value, algorithm, v);
            if (operationResult != null && operationResult.getStatusCode() == 0) {
                return operationResult.getData();
            }
        }
        return null;
    }

    @Override
    public byte[] getTlvList(int[] tags) {
        return mEmvHelper.getTLVList(tags);
    }

    /**
     * Encrypts the combined TLV data in 240-byte blocks and joins each block's encrypted string in
     * order. Any failed block makes the whole call return null, and no partial result is kept.
     */
    @Override
    public String getTlvListEncrypted(int[] tags, int key, int algorithm, byte[]... v) {
        String result = null;
        byte[] value = getTlvList(tags);
        if (value != null && value.length > 0) {
            StringBuilder builder = new StringBuilder();
            int subCount = 240;
            // Ceiling of length divided by 240; for 500 bytes, 500 % 240 is 20, so mul = 500 / 240
            // + 1 = 3 blocks.
            int mul = value.length % subCount == 0 ? value.length / subCount : value.length / subCount + 1;
            byte[] preEncryptCode = null;
            // Only the first extra array is used, as the initial chaining value for the first
            // block.
            if (v != null && v.length > 0) {
                preEncryptCode = v[0];
            }
            // Encrypt block by block; with an initial vector given, the last 16 hex chars of each block chain into the next
            for (int i = 0; i < mul; i++) {
                // Full blocks take 240 bytes; the last takes the remainder. For 500 bytes, block 2
                // has 500 - 720 < 0, so it covers 480 to 500 (20 bytes). For exactly 480 bytes,
                // block 1 has 480 - 480 = 0 and takes a full 240.
                byte[] copy = Arrays.copyOfRange(value, i * subCount,
                        i * subCount + (value.length - (i + 1) * subCount >= 0 ? subCount : value.length % subCount));
                OperationResult operationResult;
                PinPadDevice pinDevice = getPinPadDevice();
                if (preEncryptCode != null) {
                    operationResult = pinDevice.encryptData(key, copy, algorithm, preEncryptCode);
                } else {
                    operationResult = pinDevice.encryptData(key, copy, algorithm);
                }

                // Status code 0 is treated as success here, matching the single-tag encrypt
                // methods.
                if (operationResult != null && operationResult.getStatusCode() == 0) {
                    String tempStr = operationResult.getData();
                    if (v != null && v.length > 0) {
                        // Chaining depends on whether extra arrays were passed, not on
                        // preEncryptCode. The converted tail of this block's output becomes the
                        // chaining value for the next block.
                        String pre = tempStr.substring(tempStr.length() - 16);
                        preEncryptCode = GPMethods.str2bytes(pre);
                    }
                    builder.append(tempStr);
                } else {
                    return null;
                }
            }
            TYLog.i(TAG, "encryptedData:" + builder.toString());
            result = builder.toString();
        }
        return result;
    }

    @Override
    public byte[] getTlvValue(int tag) {
        return mEmvHelper.getTlvValue(tag);
    }

    /**
     * Same flow as getTlvEncrypted, but the data to encrypt comes from getTlvValue instead of
     * getTlv.
     */
    @Override
    public String getTlvValueEncrypted(int tag, int key, int algorithm, byte[]... v) {
        byte[] value = getTlvValue(tag);
        if (value != null && value.length > 0) {
            OperationResult operationResult = getPinPadDevice().encryptData(key, value, algorithm, v);
            if (operationResult != null && operationResult.getStatusCode() == 0) {
                return operationResult.getData();
            }
        }
        return null;
    }

    @Override
    public Balance queryECBalance(int tag) {
        return mEmvHelper.queryECBalance(tag);
    }

    /**
     * A null config is rejected with false before the helper is touched.
     */
    @Override
    public boolean setTermConfig(EMVTermConfig termConfig) {
        boolean result = false;
        if (termConfig != null && mEmvHelper != null) {
            mEmvHelper.setTermConfig(termConfig);
            result = true;
        }
        return result;
    }

    /**
     * Return codes: 2 when the value is null (logged), 1 when no helper is available, 0 once the
     * value has been handed to the helper.
     */
    @Override
    public int setTlv(int tag, byte[] value) {
        if (value == null) {
            TYLog.e(TAG, "value is null !");
            return 2;
        }
        int result = 1;
        if (mEmvHelper != null) {
            mEmvHelper.setTLV(tag, value);
            result = 0;
        }
        return result;
    }

    /**
     * Returns 2 when s is null or empty, 1 when no helper is available, and otherwise the helper's
     * own code.
     */
    @Override
    public int tradeResponse(String s, String respcode) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        return mEmvHelper != null ? mEmvHelper.tradeResponse(s, respcode) : 1;
    }

    /**
     * Null or zero-length input is rejected with false; the same check guards updateCAPK,
     * updateIcAID and updateRfAID.
     */
    @Override
    public boolean updateAID(byte[] aid) {
        boolean result = false;
        if (aid != null && aid.length > 0 && mEmvHelper != null) {
            mEmvHelper.setAIDParam(aid);
            result = true;
        }
        return result;
    }

    @Override
    public boolean updateCAPK(byte[] capk) {
        boolean result = false;
        if (capk != null && capk.length > 0 && mEmvHelper != null) {
            mEmvHelper.setCAPKParam(capk);
            result = true;
        }
        return result;
    }

    @Override
    public boolean updateIcAID(byte[] aid) {
        boolean result = false;
        if (aid != null && aid.length > 0 && mEmvHelper != null) {
            mEmvHelper.setICAIDParam(aid);
            result = true;
        }
        return result;
    }

    @Override
    public boolean updateRfAID(byte[] aid) {
        boolean result = false;
        if (aid != null && aid.length > 0 && mEmvHelper != null) {
            mEmvHelper.setRFAIDParam(aid);
            result = true;
        }
        return result;
    }
}
