/*
 * A checked exception whose constructors each forward to the matching Exception constructor, so
 * message and cause behave as in the base class.
 */
package br.com.jalvonex.itallianhairtech.exception;

public class NotLoggedException extends Exception {
    /**
     * The empty body still calls Exception's no-argument constructor implicitly.
     */
    public NotLoggedException() {
    }

    public NotLoggedException(String s) {
        super(s);
    }

    public NotLoggedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public NotLoggedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * b and b1 reach Exception as enableSuppression and writableStackTrace.
     */
    public NotLoggedException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
