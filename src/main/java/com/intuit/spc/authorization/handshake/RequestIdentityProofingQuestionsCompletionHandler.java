package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;

public interface RequestIdentityProofingQuestionsCompletionHandler {
    void requestIdentityProofingQuestionsCompleted(IdentityProofingQuestionAnswerSet questionAnswerSet);

    void requestIdentityProofingQuestionsFailed(Exception error);

    void requestIdentityProofingQuestionsReturnedNoQuestions();
}
