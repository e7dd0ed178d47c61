package com.cylalix.smartpos.tysmartposapi;

/** What a device call gives back: a status (0 = done) and its data as hex text. */
public class OperationResult {
    private final int statusCode;
    private final String data;

    public OperationResult(int statusCode, String data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getData() {
        return data;
    }
}
