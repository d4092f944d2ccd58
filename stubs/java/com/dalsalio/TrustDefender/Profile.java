// Stand-in for the device risk-profiling SDK (TrustDefender) profile result; sign-in part.
package com.dalsalio.TrustDefender;

public class Profile {
    public static class Result {
        private final String sessionID;
        private final THMStatusCode status;

        public Result(String sessionID, THMStatusCode status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public THMStatusCode getStatus() {
            return status;
        }
    }
}
