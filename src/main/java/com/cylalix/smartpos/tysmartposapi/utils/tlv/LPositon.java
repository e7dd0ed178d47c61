package com.cylalix.smartpos.tysmartposapi.utils.tlv;

/** A TLV item's value length (bytes) and where its value starts (characters into the hex text). */
public class LPositon {
    private final int vL;
    private final int position;

    public LPositon(int vL, int position) {
        this.vL = vL;
        this.position = position;
    }

    public int get_vL() {
        return vL;
    }

    public int get_position() {
        return position;
    }
}
