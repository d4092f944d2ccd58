/*
 * Holds one experiment's qualification result (experiment id, treatment id, modulo, version and a
 * bit set of flags) and maps it to the short JSON keys xid, tid, mod, ev and flags, always written
 * in that order. Jackson writes it through the annotated getters and reads it back through the
 * nested Builder. The builder's with-prefixed methods match the same short keys once Jackson
 * strips the prefix and lowercases the rest. toString uses the shared mapper from
 * AssignmentTrackingData, so a logged record reads as the same JSON it serializes to.
 */
package com.intuit.identity.exptplatform.assignment.tracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@JsonPropertyOrder({ "xid", "tid", "mod", "ev", "flags" })
@JsonDeserialize(builder = QualificationInfo.Builder.class)
public class QualificationInfo {
	
	@JsonProperty("xid")
	int experimentId;
	@JsonProperty("tid")
	int treatmentId;
	@JsonProperty("mod")
	int modulo;
	@JsonProperty("ev")
	int version;
	@JsonProperty("flags")
	int flags;
	
	private static ObjectMapper mapper;
	
	@JsonProperty("xid")
	public int getExperimentId(){
		return this.experimentId;
	}
	
	@JsonProperty("tid")
	public int getTreatmentId(){
		return this.treatmentId;
	}
	
	@JsonProperty("mod")
	public int getModulo(){
		return this.modulo;
	}
	
	@JsonProperty("ev")
	public int getVersion(){
		return this.version;
	}
	
	@JsonProperty("flags")
	public int getFlags(){
		return this.flags;
	}
	
	@JsonProperty("xid")
	public void setExperimentId(final int experimentId) {
		this.experimentId = experimentId;
	}
	
	@JsonProperty("tid")
	public void setTreatmentId(final int treatmentId) {
		this.treatmentId = treatmentId;
	}
	
	@JsonProperty("mod")
	public void setModulo(final int modulo) {
		this.modulo = modulo;
	}
	
	@JsonProperty("ev")
	public void setVersion(final int version) {
		this.version = version;
	}
	
	@JsonProperty("flags")
	public void setFlags(final int flags) {
		this.flags = flags;
	}
	
	// Flags combine by bitwise OR, so bits only accumulate and are never cleared: existing 0b0101
	// plus 0b0010 gives 0b0111, and starting from 0 the result is just the passed value.
	public void addFlag(final int flags){
		// if no flags are set yet then set it to the value passed
		if(this.flags == 0){
			this.flags = flags;
		}
		// add the flag to existing flags
		this.flags = flags | this.flags;
	}
	

	// Protected, so code outside the package or subclasses gets instances through the Builder.
	protected QualificationInfo(
			@JsonProperty ("xid") final int experimentId,
			@JsonProperty ("tid") final int treatmentId,
			@JsonProperty ("mod") final int modulo,
			@JsonProperty ("ev") final int version,
			@JsonProperty ("flags") final int flags) {
		super();
		this.experimentId = experimentId;
		this.treatmentId = treatmentId;
		this.modulo = modulo;
		this.version = version;
		this.flags = flags;
	}

	@Override
	public String toString(){
		// return the json representation
		try {
			return AssignmentTrackingData.getMapperInstance().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		// Reached only when serialization throws, after the stack trace is printed, so callers get
		// an empty string rather than an exception.
		return "";
	} 
	
	@JsonPOJOBuilder
	public static class Builder{
		int experimentId;
		int treatmentId;
		/**
		 * Starts at -1, so JSON without a mod key, or a Builder never given withMod, yields modulo
		 * -1, while the other fields default to 0.
		 */
		int modulo = -1;
		int version;
		int flags;
		
		public Builder withXid(final int experimentId){
			this.experimentId = experimentId;
			return this;
		}
		
		public Builder withEv(final int version){
			this.version = version;
			return this;
		}
		
		public Builder withTid(final int treatmentId){
			this.treatmentId = treatmentId;
			return this;
		}
		
		public Builder withFlags(final int flags){
			this.flags = flags;
			return this;
		}
		
		public Builder withMod(final int modulo){
			this.modulo = modulo;
			return this;
		}
		
		public QualificationInfo build(){
			return new QualificationInfo(this.experimentId, this.treatmentId, this.modulo, this.version, this.flags);
		}
	}
	
	
	
	
}
