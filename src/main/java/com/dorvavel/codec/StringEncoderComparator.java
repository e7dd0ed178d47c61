/*
 * Orders two objects by encoding each with the held StringEncoder and comparing the encoded
 * results by their natural ordering. An EncoderException makes the pair compare as equal; any
 * other exception propagates.
 */
package com.dorvavel.codec;

import java.util.Comparator;

public class StringEncoderComparator implements Comparator {
    private final StringEncoder encoder;

    public StringEncoderComparator() {
        this.encoder = null;
    }

    public StringEncoderComparator(StringEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Stays 0 when an EncoderException cuts the try short, so a failing pair ranks as equal.
        int compareCode = 0;

        try {
            // Each encoded result is cast to Comparable; a result that is not Comparable raises
            // ClassCastException, which is rethrown below.
            Comparable<Object> s1 = (Comparable)this.encoder.encode(o1);
            Comparable<Object> s2 = (Comparable)this.encoder.encode(o2);
            compareCode = s1.compareTo(s2);
        } catch (Exception e) {
            // encode declares no checked exceptions; only an EncoderException is swallowed
            if (!(e instanceof EncoderException)) {
                throw e;
            }
        }

        return compareCode;
    }
}
