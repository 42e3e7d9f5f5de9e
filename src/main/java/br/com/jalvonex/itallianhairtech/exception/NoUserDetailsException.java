/*
 * A checked exception, so any method that throws it must declare it; its five constructors mirror
 * Exception's and pass message, cause and the suppression and stack-trace flags through unchanged.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class NoUserDetailsException extends Exception {

    public NoUserDetailsException() { super(); }
    public NoUserDetailsException(String message) { super(message); }
    public NoUserDetailsException(String message, Throwable cause) { super(message, cause); }
    public NoUserDetailsException(Throwable cause) { super(cause); }
    public NoUserDetailsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
