/*
 * A checked exception that callers must catch or declare; the five constructors mirror Exception's
 * and pass message, cause and the suppression and stack-trace flags straight through.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class UserDisabledException extends Exception {

    public UserDisabledException() { super(); }
    public UserDisabledException(String message) { super(message); }
    public UserDisabledException(String message, Throwable cause) { super(message, cause); }
    public UserDisabledException(Throwable cause) { super(cause); }
    public UserDisabledException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
