/*
 * Carries two lists of integer IDs plus a context map as a serializable request that maps to and
 * from JSON. Unlike the sibling request classes, it has getters only for the lists, a setter only
 * for context, and no equals, hashCode or toString overrides, so comparison is by identity.
 * Jackson reads it through the nested builder and writes it through the getters, omitting a list
 * or context that is null.
 */
package com.intuit.identity.exptplatform.android.persistence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable without declaring serialVersionUID, so Java derives the ID from the
 * class structure and any change to the fields alters it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = AssignmentRequestWithIDLists.AssignmentRequestWithIDListsBuilder.class)
public class AssignmentRequestWithIDLists implements Serializable {

    /**
     * Fields are package-private, so classes in this package can access them directly without the
     * getters.
     */
    List<Integer> listOfExptIdsNoRestriction;
    List<Integer> listOfPAEsExistingAssignmentOnly;
    Map<String, Object> context;

    public static AssignmentRequestWithIDListsBuilder builder() {
        return new AssignmentRequestWithIDListsBuilder();
    }

    public AssignmentRequestWithIDLists(List<Integer> listOfExptIdsNoRestriction,
                                        List<Integer> listOfPAEsExistingAssignmentOnly,
                                        Map<String, Object> context) {
        this.listOfExptIdsNoRestriction = listOfExptIdsNoRestriction;
        this.listOfPAEsExistingAssignmentOnly = listOfPAEsExistingAssignmentOnly;
        this.context = context;
    }

    /**
     * Returns the stored list reference itself; callers that modify it change this request.
     */
    public List<Integer> getListOfExptIdsNoRestriction() {
        return listOfExptIdsNoRestriction;
    }

    public List<Integer> getListOfPAEsExistingAssignmentOnly() {
        return listOfPAEsExistingAssignmentOnly;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    /**
     * Builder fields are package-private too; lists left unset stay null and are then dropped from
     * JSON output by NON_NULL.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AssignmentRequestWithIDListsBuilder {
        List<Integer> listOfExptIdsNoRestriction;
        List<Integer> listOfPAEsExistingAssignmentOnly;
        Map<String, Object> context;

        protected AssignmentRequestWithIDListsBuilder() {

        }

        public AssignmentRequestWithIDListsBuilder listOfExptIdsNoRestriction(List<Integer> listOfExptIdsNoRestriction) {
            this.listOfExptIdsNoRestriction = listOfExptIdsNoRestriction;
            return this;
        }

        public AssignmentRequestWithIDListsBuilder listOfPAEsExistingAssignmentOnly(List<Integer> listOfPAEsExistingAssignmentOnly) {
            this.listOfPAEsExistingAssignmentOnly = listOfPAEsExistingAssignmentOnly;
            return this;
        }

        public AssignmentRequestWithIDListsBuilder context(Map<String, Object> context) {
            this.context = context;
            return this;
        }

        /**
         * Hands the three references straight to the public constructor without copying or
         * checking them.
         */
        public AssignmentRequestWithIDLists build() {
            return new AssignmentRequestWithIDLists(
                    listOfExptIdsNoRestriction,
                    listOfPAEsExistingAssignmentOnly,
                    context
            );
        }
    }
}
