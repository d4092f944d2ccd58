package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.dto.AccountIdentifierGroup;

public interface RetrieveMergeCandidatesCompletionHandler {
    void retrieveMergeCandidatesCompleted(AccountIdentifierGroup accountIdentifierGroup);

    void retrieveMergeCandidatesFailed(Exception error);
}
