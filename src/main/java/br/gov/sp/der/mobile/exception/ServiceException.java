package br.gov.sp.der.mobile.exception;

/**
 * Checked failure of a service call; the message is the text shown to the user.
 */
@SuppressWarnings("serial")
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
