/*
 * A checked exception that callers must catch or declare. Each constructor hands its arguments
 * straight to Exception, so the message and cause behave exactly as in the base class.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class EmptyProductException extends Exception {

    public EmptyProductException() {
        super();
    }

    public EmptyProductException(String message) {
        super(message);
    }

    public EmptyProductException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyProductException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags go to Exception as enableSuppression and writableStackTrace.
     */
    public EmptyProductException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
