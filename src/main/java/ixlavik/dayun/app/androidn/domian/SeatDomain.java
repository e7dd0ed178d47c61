/*
 * Two string fields form the body of a seat command; fastjson takes JSON keys from getter names,
 * so renaming getSelection_mode or getOperation_mode changes the keys that are sent.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Seat heating command body ("heatedSeatAll"), written with fastjson.
 */
public class SeatDomain implements Serializable {

    private String selection_mode;
    private String operation_mode;

    public String getSelection_mode() {
        return selection_mode;
    }

    public void setSelection_mode(String selection_mode) {
        this.selection_mode = selection_mode;
    }

    public String getOperation_mode() {
        return operation_mode;
    }

    public void setOperation_mode(String operation_mode) {
        this.operation_mode = operation_mode;
    }
}
