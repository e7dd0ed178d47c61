package com.dorvavel.codec;

/**
 * An Encoder for text; encode(Object) from Encoder declares no checked exception.
 */
public interface StringEncoder extends Encoder {
    String encode(String source) throws EncoderException;
}
