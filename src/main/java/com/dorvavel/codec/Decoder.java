/*
 * Untyped decoding contract: takes any object, returns its decoded form.
 */
package com.dorvavel.codec;

public interface Decoder {
    Object decode(Object source);
}
