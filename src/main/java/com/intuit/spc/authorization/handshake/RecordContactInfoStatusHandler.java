package com.intuit.spc.authorization.handshake;


public interface RecordContactInfoStatusHandler {
    void recordContactInfoStatusCompleted(Exception error);
}
