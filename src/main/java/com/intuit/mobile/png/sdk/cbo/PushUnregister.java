/*
 * Collects users and registration tokens in two separate sets.
 */
package com.intuit.mobile.png.sdk.cbo;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Users and registration tokens to unregister.
 */
public class PushUnregister {

    /**
     * No add methods exist here; callers add through the live sets that the getters return.
     * Duplicates are dropped and insertion order is kept.
     */
    private final Collection<String> users = new LinkedHashSet<>();
    private final Collection<String> registrationTokens = new LinkedHashSet<>();

    public boolean isUserAdded() {
        return !users.isEmpty();
    }

    public Collection<String> getUsers() {
        return users;
    }

    public boolean isRegistrationTokenAdded() {
        return !registrationTokens.isEmpty();
    }

    public Collection<String> getRegistrationTokens() {
        return registrationTokens;
    }
}
