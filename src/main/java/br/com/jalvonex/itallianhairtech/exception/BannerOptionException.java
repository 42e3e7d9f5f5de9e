/*
 * A checked IOException subtype, so any handler that catches IOException also catches it; each
 * constructor passes its arguments unchanged to the matching IOException constructor.
 */
package br.com.jalvonex.itallianhairtech.exception;

import java.io.IOException;

public class BannerOptionException extends IOException {
    public BannerOptionException() {
        super();
    }

    public BannerOptionException(String message) {
        super(message);
    }

    public BannerOptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public BannerOptionException(Throwable cause) {
        super(cause);
    }
}
