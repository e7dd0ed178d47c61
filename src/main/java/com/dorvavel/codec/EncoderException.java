/*
 * Checked exception for a failed encode; its constructors cover none, a message, a cause, or both.
 */
package com.dorvavel.codec;

public class EncoderException extends Exception {
    public EncoderException() {
    }

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
