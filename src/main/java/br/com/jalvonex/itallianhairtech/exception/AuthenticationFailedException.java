package br.com.jalvonex.itallianhairtech.exception;

/**
 * This exception will be thrown in case when the service do not got success on the login.
 */

public class AuthenticationFailedException extends Exception {

    public AuthenticationFailedException() { super(); }
    public AuthenticationFailedException(String message) { super(message); }
    public AuthenticationFailedException(String message, Throwable cause) { super(message, cause); }
    public AuthenticationFailedException(Throwable cause) { super(cause); }
    /**
     * Lets the thrower turn off suppressed-exception recording and stack trace capture, as
     * Throwable's constructor of the same shape allows.
     */
    public AuthenticationFailedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
