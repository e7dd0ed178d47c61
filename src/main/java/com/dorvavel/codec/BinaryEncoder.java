/*
 * Narrows the generic encoder to byte arrays in and out.
 */
package com.dorvavel.codec;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source);
}
