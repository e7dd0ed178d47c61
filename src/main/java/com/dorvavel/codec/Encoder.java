/*
 * Untyped encoding contract: takes any object, returns its encoded form.
 */
package com.dorvavel.codec;

public interface Encoder {
    Object encode(Object source);
}
