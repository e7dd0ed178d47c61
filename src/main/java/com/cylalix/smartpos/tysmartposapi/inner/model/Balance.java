package com.cylalix.smartpos.tysmartposapi.inner.model;

/** A balance read from the card: amount in minor units and its ISO 4217 currency code. */
public class Balance {
    private long amount;
    private String currencyCode;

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
}
