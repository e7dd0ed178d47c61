/*
 * Holds the terminal values that EmvHelper writes into each transaction at emvApplicationInit and
 * folds into getEmvHashCode, so a change takes effect at the next init. Every field except
 * merchantName is hex text turned into bytes. merchantName is plain text encoded as UTF-8, and it
 * is left out when empty.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

/** The terminal's EMV settings, as hex text of the data objects they become (9F35, 9F33, 9F1A, 5F2A, 9F1C, 9F16, 9F4E). */
public class EMVTermConfig {
    /**
     * By default the terminal type is one byte, the capabilities three bytes, and the country and
     * currency codes two bytes each, written as BCD digits.
     */
    private String terminalType = "22";
    private String capability = "E0F8C8";
    private String countryCode = "0156";
    private String currencyCode = "0156";
    /**
     * The terminal identification is eight bytes and the merchant identifier fifteen, both written
     * as hex text.
     */
    private String terminalId = "3030303030303031";
    private String merchantId = "303030303030303030303030303031";
    /**
     * Empty by default, so 9F4E is not set.
     */
    private String merchantName = "";

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
