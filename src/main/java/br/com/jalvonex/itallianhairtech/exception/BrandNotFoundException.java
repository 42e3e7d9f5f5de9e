/*
 * A checked exception, so callers must catch or declare it; its five constructors pass through to
 * Exception's, the last also choosing whether suppression is enabled and the stack trace writable.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class BrandNotFoundException extends Exception {

    public BrandNotFoundException() { super(); }
    public BrandNotFoundException(String message) { super(message); }
    public BrandNotFoundException(String message, Throwable cause) { super(message, cause); }
    public BrandNotFoundException(Throwable cause) { super(cause); }
    public BrandNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
