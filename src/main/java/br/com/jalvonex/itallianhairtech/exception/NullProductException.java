/*
 * A checked IOException subtype, so code catching IOException also catches it; its four
 * constructors forward message and cause unchanged to IOException.
 */
package br.com.jalvonex.itallianhairtech.exception;

import java.io.IOException;

public class NullProductException extends IOException {
    public NullProductException() {
        super();
    }

    public NullProductException(String message) {
        super(message);
    }

    public NullProductException(String message, Throwable cause) {
        super(message, cause);
    }

    public NullProductException(Throwable cause) {
        super(cause);
    }
}
