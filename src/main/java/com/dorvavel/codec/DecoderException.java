/*
 * Checked exception for a failed decode; its constructors cover none, a message, a cause, or both.
 */
package com.dorvavel.codec;

public class DecoderException extends Exception {
    public DecoderException() {
    }

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }
}
