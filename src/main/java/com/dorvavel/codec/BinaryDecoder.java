/*
 * Narrows the generic decoder to byte arrays in and out.
 */
package com.dorvavel.codec;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source);
}
