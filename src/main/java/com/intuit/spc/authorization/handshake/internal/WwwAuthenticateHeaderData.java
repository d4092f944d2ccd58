package com.intuit.spc.authorization.handshake.internal;

import java.util.ArrayList;
import java.util.List;

/** The parsed challenges of a WWW-Authenticate header. */
public class WwwAuthenticateHeaderData {
    private final List<WwwAuthenticateChallenge> challenges = new ArrayList<>();

    /**
     * Returns the live list; parsers add challenges to it.
     */
    public List<WwwAuthenticateChallenge> getChallenges() {
        return challenges;
    }
}
