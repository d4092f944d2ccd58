/*
 * Collects users to take out of one destination group.
 */
package com.intuit.mobile.png.sdk.cbo;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Users to take out of a destination group.
 */
public class PushRemoveUsersFromGroup {

    /**
     * A LinkedHashSet, so adding the same user twice keeps one entry and the users stay in the
     * order they were first added.
     */
    private final Collection<String> users = new LinkedHashSet<>();
    private String destinationGroup;

    public void addUser(String user) {
        users.add(user);
    }

    public boolean isUserAdded() {
        return !users.isEmpty();
    }

    public Collection<String> getUsers() {
        // Returns the live set, not a copy.
        return users;
    }

    public String getDestinationGroup() {
        return destinationGroup;
    }

    public void setDestinationGroup(String destinationGroup) {
        this.destinationGroup = destinationGroup;
    }
}
