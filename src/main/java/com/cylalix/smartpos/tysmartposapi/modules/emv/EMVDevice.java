/*
 * Declares the EMV module's operations: loading parameters, running the transaction steps and
 * reading data objects. The step methods share their names and parameters with EmvHelper's.
 * EmvHelper.process runs them in this order: init, selection, read application data, offline data
 * authentication, processing restrictions, cardholder verification, terminal risk management and
 * terminal action analysis. After an ARQC, tradeResponse goes on with issuer authentication,
 * script processing 1, completion and script processing 2.
 */
package com.cylalix.smartpos.tysmartposapi.modules.emv;

import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;

import java.util.List;

/**
 * The EMV chip-card module of the POS: kernel parameters (AIDs, CA public keys, terminal settings), the transaction
 * steps one by one or all at once, and the transaction's data objects (TLV). Implemented by EMVDeviceImpl.
 */
public interface EMVDevice {

    boolean clearAID();

    boolean clearCAPK();

    boolean clearIcAID();

    boolean clearRfAID();

    int emvApplicationInit();

    int emvApplicationSelection(EMVTransData transData, EMVTransListener listener);

    void emvCancel();

    int emvCardholderVerification();

    int emvCompletion();

    int emvIssuerAuthentication(String respcode, String field55);

    int emvOfflineDataAuthentication();

    void emvProcess(EMVTransData transData, EMVTransListener listener);

    int emvProcessingRestrictions();

    int emvReadApplicationData();

    int emvScriptProcessing1();

    int emvScriptProcessing2();

    int emvTerminalActionAnalysis();

    int emvTerminalRiskManagement();

    List<byte[]> getAID();

    List<byte[]> getCAPK();

    List<EMVCardLog> getEmvCardLog(int tag, EMVTransListener listener);

    int getEmvHashCode();

    List<byte[]> getIcAID();

    List<byte[]> getRfAID();

    EMVTermConfig getTermConfig();

    byte[] getTlv(int tag);

    /**
     * The encrypted getters take a key number, an algorithm and trailing byte arrays, the same
     * parameter types as PinPadDevice.encryptData, and answer text.
     */
    String getTlvEncrypted(int tag, int key, int algorithm, byte[]... v);

    byte[] getTlvList(int[] tags);

    String getTlvListEncrypted(int[] tags, int key, int algorithm, byte[]... v);

    byte[] getTlvValue(int tag);

    String getTlvValueEncrypted(int tag, int key, int algorithm, byte[]... v);

    Balance queryECBalance(int tag);

    boolean setTermConfig(EMVTermConfig termConfig);

    int setTlv(int tag, byte[] value);

    /**
     * EmvHelper.tradeResponse takes the 55 field first and the response code second, the reverse
     * of emvIssuerAuthentication's order.
     */
    int tradeResponse(String s, String respcode);

    /**
     * Each call loads one parameter set given as TLV bytes. In EmvHelper, AIDs are keyed by 9F06
     * and CA keys by 9F06 and 9F22.
     */
    boolean updateAID(byte[] aid);

    boolean updateCAPK(byte[] capk);

    boolean updateIcAID(byte[] aid);

    boolean updateRfAID(byte[] aid);
}
