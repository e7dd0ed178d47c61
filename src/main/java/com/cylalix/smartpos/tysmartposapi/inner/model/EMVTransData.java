package com.cylalix.smartpos.tysmartposapi.inner.model;

/** One transaction: amounts in minor units, the type (9C: 00 goods, 31 balance enquiry) and whether it must go online. */
public class EMVTransData {
    private long amount;
    private long otherAmount;
    private byte transType;
    private boolean forceOnline;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }
}
