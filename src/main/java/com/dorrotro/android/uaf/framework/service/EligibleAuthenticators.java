/*
 * Pairs a list of authenticators with the AAIDs that are disallowed, exposing both through
 * getters.
 */
package com.dorrotro.android.uaf.framework.service;

import java.util.List;

public class EligibleAuthenticators {

    public final List<Authenticator> authenticators;
    public final List<String> disallowedAAIDs;

    /**
     * Both lists are stored by reference, and the getters return those same references.
     */
    public EligibleAuthenticators(List<Authenticator> authenticators, List<String> disallowedAAIDs) {
        this.authenticators = authenticators;
        this.disallowedAAIDs = disallowedAAIDs;
    }

    public List<Authenticator> getAuthenticators() {
        return authenticators;
    }

    public List<String> getDisallowedAAIDs() {
        return disallowedAAIDs;
    }
}
