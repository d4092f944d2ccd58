package com.intuit.spc.authorization.handshake;

import java.util.Collection;

public interface SignUpCompletionHandler {
    void signUpStarted();

    void signUpCompleted(String username, String userIdPseudonym, Collection<String> scopes, Exception error);

    void signUpCaptchaRequired();
}
