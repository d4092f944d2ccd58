/*
 * Holds six boolean flags that set the assignment policy and moves them to and from JSON with
 * Jackson. Null values are left out and properties are written in a fixed order. Reading JSON goes
 * through the nested builder, which ignores unknown properties and supplies a default for each
 * flag the JSON leaves out. The builder's build() passes its flags to the package-private
 * constructor, and toBuilder() copies an instance's flags back into a fresh builder. After
 * construction, the chainable instance setters change the object in place.
 */
package com.intuit.identity.exptplatform.android.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Objects;

/**
 * list of params that decide the assignment policy
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"allowRemoteAssgmnts", "allowDynamicWLBL", "includeRemoteTaggedIds", "includePersistentAssgmnts", "existingPersistentAssgmntsOnly", "runningPersistentExptsOnly"})
@JsonDeserialize(builder = AssignmentOptions.AssignmentOptionsBuilder.class)
public class AssignmentOptions {

    /**
     * if false, only cached assignments will be returned
     */
    private boolean allowRemoteAssgmnts;

    /**
     * if false dynamic WL/BL will be ignored
     */
    private boolean allowDynamicWLBL;

    /**
     * if true, only the existing persistent assignments will be returned for the entity. in this case no new persistent assignment will be allocated. Useful when allowRemoteAssgmnts = false
     */
    private boolean existingPersistentAssgmntsOnly;

    /**
     * if true and allowRemoteAssgmnts = true, only running persistent experiments will be evaluated to allocate new assignment
     */
    private boolean runningPersistentExptsOnly;

    /**
     * if true, persistent assignments will be included
     */
    private boolean includePersistentAssgmnts;

    /**
     * if false, remote historical assignments will be ignored
     */
    private boolean includeRemoteTaggedIds;

    // Package-private, so outside this package instances come from the builder or from Jackson.
    // The parameter order differs from the JSON property order. Because every parameter is a
    // boolean, swapping two arguments still compiles and silently moves a value into the wrong
    // flag.
    AssignmentOptions(boolean allowRemoteAssgmnts, boolean allowDynamicWLBL, boolean existingPersistentAssgmntsOnly, boolean runningPersistentExptsOnly, boolean includePersistentAssgmnts,
            boolean includeRemoteTaggedIds) {
        this.allowRemoteAssgmnts = allowRemoteAssgmnts;
        this.allowDynamicWLBL = allowDynamicWLBL;
        this.existingPersistentAssgmntsOnly = existingPersistentAssgmntsOnly;
        this.runningPersistentExptsOnly = runningPersistentExptsOnly;
        this.includePersistentAssgmnts = includePersistentAssgmnts;
        this.includeRemoteTaggedIds = includeRemoteTaggedIds;
    }

    /**
     *
     * @return allowRemoteAssgmnts
     */
    @JsonProperty("allowRemoteAssgmnts")
    public boolean areRemoteAssignmentsAllowed()
    {
        // The name has no get or is prefix, so Jackson would not detect this as a getter. The
        // @JsonProperty annotation is what makes it serialize under "allowRemoteAssgmnts".
        return allowRemoteAssgmnts;
    }

    /**
     *
     * @param allowRemoteAssgmnts
     *            as boolean
     * @return this
     */
    @JsonSetter("allowRemoteAssgmnts")
    public AssignmentOptions allowRemoteAssignment(boolean allowRemoteAssgmnts) {
        // Mutates this instance and returns it so calls can be chained. Any caller holding the
        // same reference sees the new value.
        this.allowRemoteAssgmnts = allowRemoteAssgmnts;
        return this;
    }

    /**
     *
     * @return allowDynamicWLBL
     */
    @JsonProperty("allowDynamicWLBL")
    public boolean isDynamicWLBLAllowed()
    {
        // Serialized as "allowDynamicWLBL", the same key the matching @JsonSetter binds.
        return allowDynamicWLBL;
    }

    /**
     *
     * @param allowDynamicWLBL
     *            as boolean
     * @return this
     */
    @JsonSetter("allowDynamicWLBL")
    public AssignmentOptions allowDynamicWLBL(boolean allowDynamicWLBL) {
        this.allowDynamicWLBL = allowDynamicWLBL;
        return this;
    }

    /**
     *
     * @return includeRemoteTaggedIds
     */
    @JsonProperty("includeRemoteTaggedIds")
    public boolean isIncludeRemoteTaggedIdAssignments()
    {
        // The getter name and the JSON key differ. Only the annotation ties this getter to
        // "includeRemoteTaggedIds".
        return includeRemoteTaggedIds;
    }

    /**
     *
     * @param includeRemoteTaggedIds
     *            as boolean
     * @return this
     */
    @JsonSetter("includeRemoteTaggedIds")
    public AssignmentOptions includeRemoteTaggedIdAssignments(boolean includeRemoteTaggedIds) {
        this.includeRemoteTaggedIds = includeRemoteTaggedIds;
        return this;
    }

    /**
     *
     * @return includePersistentAssgmnts
     */
    @JsonProperty("includePersistentAssgmnts")
    public boolean isIncludePersistentAssignments() {
        return includePersistentAssgmnts;
    }
    
    /**
     * 
     * @param includePersistentAssgmnts
     *            as boolean
     * @return this
     */
    @JsonSetter("includePersistentAssgmnts")
    public AssignmentOptions includePersistentAssignments(boolean includePersistentAssgmnts) {
        // Like the other instance setters, this one changes this object rather than returning a
        // copy. Call toBuilder() first if the original must stay unchanged.
        this.includePersistentAssgmnts = includePersistentAssgmnts;
        return this;
    }
    
    /**
     * 
     * @param existingPersistentAssgmntsOnly
     *            as boolean
     * @return this
     */
    @JsonSetter("existingPersistentAssgmntsOnly")
    public AssignmentOptions existingPersistentAssgnmntsOnly(boolean existingPersistentAssgmntsOnly) {
        // The @JsonSetter value, not the method name, decides which JSON key binds here, so the
        // key keeps the field's spelling.
        this.existingPersistentAssgmntsOnly = existingPersistentAssgmntsOnly;
        return this;
    }

    /**
     *
     * @return existingPersistentAssgnmntsOnly
     */
    @JsonProperty("existingPersistentAssgmntsOnly")
    public boolean isExistingPersistentAssgnmntsOnly() {
        return existingPersistentAssgmntsOnly;
    }

    /**
     *
     * @return runningPersistentExptsOnly
     */
    @JsonProperty("runningPersistentExptsOnly")
    public boolean isRunningPersistentExperimentsOnly() {
        // Exposed to JSON as "runningPersistentExptsOnly".
        return runningPersistentExptsOnly;
    }

    /**
     *
     * @param runningPersistentExptsOnly
     *            as boolean
     * @return this
     */
    @JsonSetter("runningPersistentExptsOnly")
    public AssignmentOptions runningPersistentExperimentsOnly(boolean runningPersistentExptsOnly) {
        this.runningPersistentExptsOnly = runningPersistentExptsOnly;
        return this;
    }

    /**
     *
     * @return AssignmentOptionsBuilder
     */
    public static AssignmentOptionsBuilder builder() {
        // A fresh builder starts from its field defaults. Remote assignments, dynamic WL/BL,
        // remote tagged ids and running-persistent-only are on; persistent assignments and
        // existing-persistent-only are off.
        return new AssignmentOptionsBuilder();
    }

    /**
     *
     * @return AssignmentOptionsBuilder
     */
    public AssignmentOptionsBuilder toBuilder() {
        // Copies all six flags, so toBuilder().build() returns a new object that equals this one.
        // Changing the builder afterwards leaves this instance untouched.
        return new AssignmentOptionsBuilder().allowRemoteAssgmnts(this.allowRemoteAssgmnts).allowDynamicWLBL(this.allowDynamicWLBL).existingPersistentAssgmntsOnly(this.existingPersistentAssgmntsOnly).runningPersistentExptsOnly(
                this.runningPersistentExptsOnly).includePersistentAssgmnts(this.includePersistentAssgmnts).includeRemoteTaggedIds(this.includeRemoteTaggedIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of instanceof, a subclass instance with the same six flags compares equal.
        if (!(o instanceof AssignmentOptions)) {
            return false;
        }
        AssignmentOptions options = (AssignmentOptions) o;
        // Every flag takes part. An object built by the builder and one read from JSON are equal
        // only when all six values match.
        return allowRemoteAssgmnts == options.allowRemoteAssgmnts && 
                allowDynamicWLBL == options.allowDynamicWLBL && 
                existingPersistentAssgmntsOnly == options.existingPersistentAssgmntsOnly && 
                runningPersistentExptsOnly == options.runningPersistentExptsOnly && 
                includePersistentAssgmnts == options.includePersistentAssgmnts &&
                includeRemoteTaggedIds == options.includeRemoteTaggedIds;
    }

    @Override
    public int hashCode() {
        // Only four of the six flags are hashed. This still agrees with equals, since equal
        // objects share those four values. Objects that differ only in the two
        // persistence-inclusion and tagged-id flags share a hash code.
        return Objects.hash(allowRemoteAssgmnts, allowDynamicWLBL, existingPersistentAssgmntsOnly, runningPersistentExptsOnly);
    }

    @Override
    public String toString() {
        // Prints all six flags. Some labels differ from the JSON keys (allowRemoteAssignments
        // versus allowRemoteAssgmnts), which matters when searching logs for a key.
        return "AssignmentOptions(allowRemoteAssignments=" + this.allowRemoteAssgmnts + ", allowDynamicWLBL=" + this.allowDynamicWLBL + ", existingPersistentAssgnmntsOnly=" + this.existingPersistentAssgmntsOnly
                + ", runningPersistentExptsOnly=" + this.runningPersistentExptsOnly + ", includePersistentAssgmnts=" + this.includePersistentAssgmnts + ", includeRemoteTaggedIds=" + this.includeRemoteTaggedIds + ")";
    }

    /**
     * Jackson POJO builder
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class AssignmentOptionsBuilder {
        /**
         * These defaults apply both to builder() and to Jackson input that omits a property. For
         * example, {"allowRemoteAssgmnts":false} yields allowRemote false, allowDynamicWLBL true,
         * includeRemoteTaggedIds true, includePersistent false, existingOnly false and runningOnly
         * true.
         */
        private boolean allowRemoteAssgmnts = true;
        private boolean allowDynamicWLBL = true;
        private boolean includeRemoteTaggedIds = true;
        private boolean includePersistentAssgmnts = false;
        private boolean existingPersistentAssgmntsOnly = false;
        private boolean runningPersistentExptsOnly = true;

        /**
         * Protected, so code outside the package starts from AssignmentOptions.builder(). Jackson
         * creates the builder through reflection when deserializing.
         */
        protected AssignmentOptionsBuilder() {
        }

        /**
         * With withPrefix set to empty, Jackson maps the JSON key "allowRemoteAssgmnts" directly
         * to this method by its exact name.
         */
        public AssignmentOptionsBuilder allowRemoteAssgmnts(boolean allowRemoteAssgmnts) {
            this.allowRemoteAssgmnts = allowRemoteAssgmnts;
            return this;
        }

        public AssignmentOptionsBuilder allowDynamicWLBL(boolean allowDynamicWLBL) {
            this.allowDynamicWLBL = allowDynamicWLBL;
            return this;
        }

        /**
         * Builder method names must match the JSON keys exactly, because the empty prefix makes
         * Jackson look them up verbatim.
         */
        public AssignmentOptionsBuilder existingPersistentAssgmntsOnly(boolean existingPersistentAssgmntsOnly) {
            this.existingPersistentAssgmntsOnly = existingPersistentAssgmntsOnly;
            return this;
        }

        public AssignmentOptionsBuilder runningPersistentExptsOnly(boolean runningPersistentExptsOnly) {
            this.runningPersistentExptsOnly = runningPersistentExptsOnly;
            return this;
        }
        
        public AssignmentOptionsBuilder includeRemoteTaggedIds(boolean includeRemoteTaggedIds) {
            this.includeRemoteTaggedIds = includeRemoteTaggedIds;
            return this;
        }
        
        /**
         * A builder flag with no matching key in the input JSON keeps its default. Here that
         * default is false.
         */
        public AssignmentOptionsBuilder includePersistentAssgmnts(boolean includePersistentAssgmnts) {
            this.includePersistentAssgmnts = includePersistentAssgmnts;
            return this;
        }
        
        /**
         * Each call creates a new instance from the builder's current flags, so one builder can
         * produce several independent objects.
         */
        public AssignmentOptions build() {
            return new AssignmentOptions(allowRemoteAssgmnts, allowDynamicWLBL, existingPersistentAssgmntsOnly, runningPersistentExptsOnly, includePersistentAssgmnts, includeRemoteTaggedIds);
        }

        @Override
        public String toString() {
            // Prints four flags. includeRemoteTaggedIds and includePersistentAssgmnts do not
            // appear in this text.
            return "AssignmentOptions.AssignmentOptionsBuilder(allowRemoteAssignments=" + this.allowRemoteAssgmnts + ", allowDynamicWLBL=" + this.allowDynamicWLBL  + ", existingPersistentAssgnmntsOnly=" + this.existingPersistentAssgmntsOnly + ", runningPersistentExptsOnly=" + this.runningPersistentExptsOnly
                    + ")";
        }
    }
}
