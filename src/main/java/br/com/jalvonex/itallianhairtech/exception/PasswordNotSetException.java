/*
 * A checked exception, so callers must catch or declare it; its five constructors forward to
 * Exception's, the last also setting whether suppression is enabled and the stack trace writable.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class PasswordNotSetException extends Exception {

    public PasswordNotSetException() { super(); }
    public PasswordNotSetException(String message) { super(message); }
    public PasswordNotSetException(String message, Throwable cause) { super(message, cause); }
    public PasswordNotSetException(Throwable cause) { super(cause); }
    public PasswordNotSetException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
