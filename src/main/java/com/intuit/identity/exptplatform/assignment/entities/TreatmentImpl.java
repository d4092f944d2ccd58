/*
 * Carries one treatment of an experiment: its name, allocation, payload, user allow and block
 * sets, the experiment's name, version and type, and several flags. Identity rests on experimentId
 * and id alone, so two instances with different payloads still compare equal. getExperiment looks
 * up the owning experiment in the IXPCacheManager singleton's caches and accepts it only when its
 * version equals experimentVersion. Instances come from the Lombok builder, which Jackson also
 * uses to deserialize, and toBuilder copies every field to derive modified copies.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.assignment.IXPCacheManager;
import com.intuit.identity.exptplatform.assignment.exceptions.ExperimentNotInCacheException;
import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = TreatmentImpl.TreatmentImplBuilder.class)
public class TreatmentImpl implements Treatment{

    private static final long serialVersionUID = -7399887704294741675L;
    private int id;
    private String treatmentName;
    private int experimentId;
    private boolean control;
    int allocationPercentage;
    private String payload;
    private String assetLocation;
    private Set<String> whitelistedUsers;
    private Set<String> blackListedUsers;
    private String experimentName;
    private int experimentVersion;
    String experimentType;

    /**
     * These fields opt out of Lombok's getters and use the hand-written accessors below; the four
     * boolean accessors also fix their JSON names.
     */
    @Getter(AccessLevel.NONE)
    private int treatmentFlags;

    @Getter(AccessLevel.NONE)
    private boolean isAPIWL;

    @Getter(AccessLevel.NONE)
    private boolean isAPIBL;

    @Getter(AccessLevel.NONE)
    private boolean isExisting;

    @Getter(AccessLevel.NONE)
    private boolean isPersistent;

    public int getTreatmentFlags() {
        return treatmentFlags;
    }

    public void setExperimentName(String experimentName){
        this.experimentName = experimentName;
    }

    public void setExperimentVersion(int version){
        this.experimentVersion = version;
    }

    public void setExperimenType (String experimentType){
        this.experimentType = experimentType;
    }
	@Override
	public boolean isUserWhiteListed(String userId) {
		// A null set counts as empty, so any userId is reported as not whitelisted.
		if(this.whitelistedUsers != null)
			return this.whitelistedUsers.contains(userId);
		return false;
	}
	@Override
	public boolean isUserBlackListed(String userId) {
		// Same null handling as the whitelist: with no set, no user is blacklisted.
		if(this.blackListedUsers != null)
			return this.blackListedUsers.contains(userId);
		return false;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a TreatmentImpl even
		// when the ids match.
		if (getClass() != obj.getClass())
			return false;
		final TreatmentImpl other = (TreatmentImpl) obj;
		if (this.experimentId != other.experimentId) {
			return false;
		}
		if (this.id != other.id) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the same two fields as equals; for experimentId 2 and id 5 it returns 31 * (31 + 2)
		// + 5 = 1028.
		int result = 1;
		result = (prime * result) + this.experimentId;
		return (prime * result) + this.id;
	}

	@Override
	public Set<String> getWhitelistedUsers() {
		if(this.whitelistedUsers == null)
			return Collections.emptySet();
		// Returns a read-only view of the stored set, so edits by the caller are rejected, but
		// later changes to the underlying set still show through.
		return Collections.unmodifiableSet(this.whitelistedUsers);
	}

	@Override
	public Set<String> getBlackListedUsers() {
		if(this.blackListedUsers == null)
			return Collections.emptySet();
		return Collections.unmodifiableSet(this.blackListedUsers);
	}

	@Override
	public Experiment getExperiment() throws ExperimentNotInCacheException {
		final IXPCacheManager cacheMgr = IXPCacheManager.getInstance();
		// experimentId is boxed to an Integer key. The main cache is checked first, and the
		// evicted cache only on a miss.
		Experiment experiment = cacheMgr.getExperimentCache().getIfPresent(this.experimentId);
		/* If Experiment is not present in cache, check the evicted cache */
		if(experiment == null)
			experiment = cacheMgr.getEvictedExperimentCache().getIfPresent(this.experimentId);
		// A cached experiment whose version differs from this treatment's is treated like a miss,
		// so a treatment never pairs with another version of its experiment.
		if(experiment == null || experiment.getVersion() != this.getExperimentVersion()){
			throw new ExperimentNotInCacheException(this.experimentId);
		}
		return experiment;
	}

	/**
	 * Only treatmentName is required, and a null one throws NullPointerException. The user sets
	 * are stored as passed, without copying.
	 */
	@Builder
	TreatmentImpl(final int id, final String treatmentName, final int experimentId, final boolean control, final int allocationPercentage, final String payload,
			final String assetLocation, final Set<String> whitelistedUsers, final Set<String> blackListedUsers, final String experimentName, final int experimentVersion, final int treatmentFlags, final boolean isAPIWL,
			final boolean isAPIBL, final boolean isExisting, final boolean isPersistent, final String experimentType) {
		super();
		this.id = id;
		this.treatmentName = Objects.requireNonNull(treatmentName);
		this.experimentId = experimentId;
		this.control = control;
		this.allocationPercentage = allocationPercentage;
		this.payload = payload;
		this.assetLocation = assetLocation;
		this.whitelistedUsers = whitelistedUsers;
		this.blackListedUsers = blackListedUsers;
		this.experimentName = experimentName;
		this.experimentVersion = experimentVersion;
		this.experimentType = experimentType;
		this.treatmentFlags = treatmentFlags;
		this.isAPIWL = isAPIWL;
		this.isAPIBL = isAPIBL;
		this.isExisting = isExisting;
		this.isPersistent = isPersistent;
	}

	/**
	 * Copies every field.
	 */
	public TreatmentImplBuilder toBuilder() {
		// The user sets are passed by reference, so a copy built from this shares them with this
		// instance.
		return new TreatmentImplBuilder().id(this.id).treatmentName(this.treatmentName).experimentId(this.experimentId)
				.control(this.control).allocationPercentage(this.allocationPercentage).payload(this.payload)
				.assetLocation(this.assetLocation).whitelistedUsers(this.whitelistedUsers).blackListedUsers(this.blackListedUsers)
				.experimentName(this.experimentName).experimentVersion(this.experimentVersion).isAPIWL(this.isAPIWL).isAPIBL(this.isAPIBL)
				.isPersistent(this.isPersistent).isExisting(this.isExisting).experimentType(this.experimentType)
				.treatmentFlags(this.treatmentFlags);
	}

	@Override
	public String toString() {
		// Prints only id and experimentId, the same fields that define equality.
		return "[QT=" + this.id + ", QE=" + this.experimentId +"]";
	}

    /**
     * Without the explicit name, Jackson would strip the is prefix from this accessor. Keeping the
     * key isAPIWL matches the builder method of that name, which reads the key back on
     * deserialization.
     */
    @JsonProperty("isAPIWL")
    public boolean isAPIWL() {
        return isAPIWL;
    }

	public void setIsAPIWL(boolean isAPIWL) {
		this.isAPIWL = isAPIWL;
	}

    @JsonProperty("isAPIBL")
    public boolean isAPIBL() {
        return isAPIBL;
    }

	public void setIsAPIBL(boolean isAPIBL) {
		this.isAPIBL = isAPIBL;
	}

    @JsonProperty("isExisting")
    public boolean isExisting() {
        return isExisting;
    }

	public void setIsExisting(boolean isExisting) {
		this.isExisting = isExisting;
	}

    @JsonProperty("isPersistent")
    public boolean isPersistent() {
        return isPersistent;
    }

	public void setIsPersitent(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	/**
	 * With an empty withPrefix, each JSON key maps to the builder method of the same name. Unknown
	 * keys are not ignored here, so under Jackson's default settings they fail deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = false)
	@JsonPOJOBuilder(withPrefix = "")
	public static class TreatmentImplBuilder {

		protected TreatmentImplBuilder() {}

		@Override
		public String toString() {
			return "TreatmentImpl.TreatmentImplBuilder(id=" + this.id + ", treatmentName=" + this.treatmentName
					+ ", experimentId=" + this.experimentId + ", control=" + this.control + ", allocationPercentage="
					+ this.allocationPercentage + ", payload=" + this.payload + ", assetLocation=" + this.assetLocation
					+ ", whitelistedUsers=" + this.whitelistedUsers + ", blackListedUsers=" + this.blackListedUsers
					+ ", experimentName=" + this.experimentName + ", experimentVersion=" + this.experimentVersion
					+ ", experimentType=" + this.experimentType + ", treatmentFlags=" + this.treatmentFlags + ", isAPIWL="
					+ this.isAPIWL + ", isAPIBL=" + this.isAPIBL + ", isPersistent=" + this.isPersistent + ", isExisting=" + this.isExisting
					+ ")";
		}
	}

}
