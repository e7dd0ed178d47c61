/*
 * Holds one entry of the card's transaction log as EmvHelper.getEmvCardLog fills it: plain fields
 * with getters and setters and no checks.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

/** One entry of the card's transaction log. */
public class EMVCardLog {
    /**
     * Date (9A) and time (9F21) are kept as the hex text of the card's bytes.
     */
    private String date;
    private String time;
    /**
     * Decoded from the BCD value in 9F02, so 00 00 00 00 12 34 becomes 1234.
     */
    private long amount;
    private String currencyCode;
    /**
     * Transaction type 9C as hex text, such as 00.
     */
    private String transType;
    private String merchantName;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
