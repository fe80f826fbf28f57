/*
 * Groups three checked exception types as static nested classes of an otherwise empty holder; each
 * one only passes a message and a cause to Exception, so callers can tell network, storage-card
 * and other failures apart by type.
 */
package com.belvedor.common;

/**
 * wrap exceptions
 */
public class EasyEatException {
    
	public static class NetworkException extends Exception {
        private static final long serialVersionUID = 1L;
        public NetworkException(final String message,final Throwable cause) {
            super(message, cause);
        }
    }
    
    public static class SdcardException extends Exception {
        private static final long serialVersionUID = 1L;
        public SdcardException(final String message,final Throwable cause) {
            super(message, cause);
        }
    }
    
    public static class UnknownException extends Exception {
        private static final long serialVersionUID = 1L;
        public UnknownException(final String message,final Throwable cause) {
            super(message, cause);
        }
    }
    
}
