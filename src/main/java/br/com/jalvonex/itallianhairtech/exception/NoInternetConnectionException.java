package br.com.jalvonex.itallianhairtech.exception;

import java.net.ConnectException;

/**
 * This exception will be thrown when not internet connection is available
 */

public class NoInternetConnectionException  extends ConnectException {
    public NoInternetConnectionException(String message) {
        super(message);
    }

    /**
     * The implicit super() call passes no message, so getMessage returns null.
     */
    public NoInternetConnectionException() {

    }
}
