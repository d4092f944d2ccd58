/*
 * Holds one hashing setup: an algorithm, a salt string, an integer divisor and the business unit
 * it belongs to, identified by id. JSON input goes through HashConfigBuilder, whose build() calls
 * the public constructor. The constructor rejects a null algorithm, salt or business unit with a
 * named message. Equality compares business unit and id, while the hash uses the business unit
 * alone.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.assignment.hash.HashingAlgorithm;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@JsonDeserialize(builder = HashConfig.HashConfigBuilder.class)
public class HashConfig {
    
    private int id;
    
    private HashingAlgorithm algorithm;
    
    private String saltForHash;
    
    private int divisor;
    
    private String businessUnit;
    
    /**
     * Throws a NullPointerException naming the field if algorithm, salt or business unit is null.
     * The divisor is stored without any range check, so zero or negative values are accepted.
     */
    public HashConfig(final int id, final HashingAlgorithm algorithm, final String saltForHash,
            final int divisor, final String businessUnit) {
        super();
        this.id = id;
        this.algorithm = Objects.requireNonNull(algorithm, "'algorithm' cannot be null");
        this.saltForHash = Objects.requireNonNull(saltForHash, "'saltForHash' cannot be null");
        this.divisor = divisor;
        this.businessUnit = Objects.requireNonNull(businessUnit, "'businessUnit' cannot be null");
    }
    
    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public HashingAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Like the constructor, this setter throws on null, but without a message. setDivisor and
     * setId accept any value.
     */
    public void setAlgorithm(final HashingAlgorithm algorithm) {
        this.algorithm = Objects.requireNonNull(algorithm);
    }

    public String getSaltForHash() {
        return saltForHash;
    }

    public void setSaltForHash(final String saltForHash) {
        this.saltForHash = Objects.requireNonNull(saltForHash);
    }

    public int getDivisor() {
        return divisor;
    }

    public void setDivisor(final int divisor) {
        this.divisor = divisor;
    }

    public String getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(final String businessUnit) {
        this.businessUnit = Objects.requireNonNull(businessUnit);
    }

    public static HashConfigBuilder builder() {
        return new HashConfigBuilder();
    }
    
    /**
     * Copies all five fields into a new builder, so build() can produce an equal but separate
     * instance.
     */
    public HashConfigBuilder toBuilder() {
        return new HashConfigBuilder().id(id)
                .algorithm(algorithm)
                .saltForHash(saltForHash)
                .divisor(divisor)
                .businessUnit(businessUnit);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HashConfig other = (HashConfig) obj;
        // The constructor and the setter keep businessUnit non-null, so the direct equals call
        // below is the branch that normally runs.
        if (businessUnit == null) {
            if (other.businessUnit != null) {
                return false;
            }
        } else if (!businessUnit.equals(other.businessUnit)) {
            return false;
        }
        // For example, two configs for the same unit with ids 1 and 2 are not equal.
        return id == other.id;
    }

    @Override
    public int hashCode() {
        // Objects that are equal share a business unit, so they share a hash. Configs for one unit
        // with different ids also share a hash.
        return businessUnit.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the id. The salt and the other fields are not printed.
        return "HashConfig [id=" + id + "]";
    }
    
    /**
     * Fluent setters take the bare field names, which matches the empty Jackson prefix. Unknown
     * JSON properties are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    @NoArgsConstructor(access = AccessLevel.PROTECTED)
    @ToString
    @Setter
    @Accessors(fluent = true)
    public static class HashConfigBuilder {
        private int id;
        
        private HashingAlgorithm algorithm;
        
        private String saltForHash;
        
        private int divisor;
        
        private String businessUnit;

        /**
         * Required fields left unset reach the constructor as null, so build() throws the
         * constructor's named NullPointerException.
         */
        public HashConfig build() {
            return new HashConfig(id, algorithm, saltForHash, divisor, businessUnit);
        }
    }
}
