/*
 * Checked exception for authenticator errors that carries a StatusCode. statusCode defaults to
 * FAILURE, and only the StatusCode constructor changes it; that constructor also uses the
 * constant's name, e.g. "AUTHENTICATOR_DISCONNECTED", as the message.
 */
package com.dorrotro.android.client.asm.sdk;

public class AuthenticatorException extends Exception {
        /**
         * Status codes
         */
        public enum StatusCode {
            FAILURE,
            AUTHENTICATOR_DISCONNECTED // ASM was disconnected from authenticator
        }

        /**
         * Public and not final, so callers can also change it after construction.
         */
        public StatusCode statusCode = StatusCode.FAILURE;

        public AuthenticatorException() {
            super();
        }

        public StatusCode getStatusCode(){
            return statusCode;
        }

        public AuthenticatorException(StatusCode statusCode) {
            super(statusCode.toString());
            this.statusCode = statusCode;
        }

        public AuthenticatorException(String msg) {
            super(msg);
        }

        public AuthenticatorException(String msg, Throwable th) {
            super(msg, th);
        }

        public AuthenticatorException(Throwable th) {
            super(th);
        }
    }
