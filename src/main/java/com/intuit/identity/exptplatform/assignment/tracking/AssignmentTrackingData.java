/*
 * Holds the record of one assignment call for tracking, serialized with Jackson under short JSON
 * keys such as eid, ts and qis in the fixed order set by @JsonPropertyOrder. Instances come from
 * the nested Builder, which Jackson also uses when reading JSON back, and build always passes
 * SCHEMA_VERSION rather than any schver it was given. Per-experiment QualificationInfo objects are
 * kept in a map keyed by experiment id; only the map's values go out as qis, and withQis rebuilds
 * the map on input. toString writes the object through one shared, lazily created ObjectMapper.
 */
package com.intuit.identity.exptplatform.assignment.tracking;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@JsonPropertyOrder(value={"schver","eid","ts",
        "txid","ef","cntry",
        "app","attr","utd",
        "bu","info",
        "bmod","lb","at","qis"})
@JsonDeserialize(builder=AssignmentTrackingData.Builder.class)
public class AssignmentTrackingData implements TrackingData {

    // Shared by every instance; created on the first toString or getMapperInstance call.
    private static ObjectMapper mapper_;
    
    public static ObjectMapper getMapperInstance(){
        if(mapper_==null){
            mapper_ = new ObjectMapper();
        }
        return mapper_;
    }
    
    // Value build stamps on every instance, so a schver of any other number read from JSON is
    // replaced.
    public static final double SCHEMA_VERSION = 3.0;
    
    // Keyed by experiment id; kept out of JSON itself because its getter is @JsonIgnore, and
    // exposed as the qis list instead. While null, getQualificationInfos returns an empty list.
    Map<Integer,QualificationInfo> qinfoMap = null;
    
    @JsonProperty("schver")
    double schema_version;
    
    @JsonProperty("txid")
    String transactionId;
    
    @JsonProperty("info")
    String info;

    @JsonProperty("eid")
    EntityID id;

    @JsonProperty("bu")
    String businessUnit;

    @JsonProperty("attr")
    Map<String, Object> contextMap;

    @JsonProperty("ts")
    long timestamp;

    @JsonProperty("lb")
    String labelRegEx;

    @JsonProperty("at")
    String assignmentType;
    
    @JsonProperty("bmod")
    int baseModulo;
    
    @JsonProperty("ef")
    Collection<Integer> experimentFilter;
    
    @JsonProperty("cntry")
    Collection<String> countryFilter;
    
    @JsonProperty("app")
    Collection<String> appFilter;
    
    // Parameters map one to one onto the fields, with only the transaction id normalized; within
    // the shown code Builder.build is the caller.
    protected AssignmentTrackingData(@JsonProperty("schver") double schema_version, 
            @JsonProperty("txid") String transactionId,
            @JsonProperty("eid") EntityID id,
            @JsonProperty("bu") String businessUnit,
            @JsonProperty("bmod")int baseModulo,
            @JsonProperty("ts") long timestamp, 
            @JsonProperty("info") String info,
            @JsonProperty("lb") String labelRegEx,
            @JsonProperty("at") String assignmentType,
            @JsonProperty("attr") Map<String, Object> contextMap,
            Map<Integer,QualificationInfo> qinfoMap,
            @JsonProperty("ef") Collection<Integer> experimentFilter,
            @JsonProperty("cntry") Collection<String> countryFilter,
            @JsonProperty("app") Collection<String> appFilter) {
        
        this.schema_version = schema_version;
        // A null, empty or whitespace-only id is replaced by a random UUID string, so an instance
        // built here has a non-blank transaction id; setTxid does not repeat this check and stores
        // whatever it is given.
        this.transactionId = ((transactionId==null) || transactionId.trim().isEmpty()?UUID.randomUUID().toString():transactionId);
        this.info = info;
        this.id = id;
        this.businessUnit = businessUnit;
        // Maps and collections are stored as passed, not copied, so later changes by the caller
        // show up in this object and its JSON.
        this.contextMap = contextMap;
        this.timestamp = timestamp;
        this.labelRegEx = labelRegEx;
        this.assignmentType = assignmentType;
        this.baseModulo = baseModulo;
        this.qinfoMap = qinfoMap;
        this.experimentFilter=experimentFilter;
        this.countryFilter=countryFilter;
        this.appFilter = appFilter;
    }
    
    @JsonProperty("schver")
    public double getSchemaVersion() {
        return this.schema_version;
    }


    
    // Changing the schema version after build is the only shown way to hold a value other than
    // SCHEMA_VERSION.
    public void setSchemaVersion(double schema_version){
        this.schema_version=schema_version;
    }




    @JsonProperty("lb")
    public String getLabelRegEx() {
        return labelRegEx;
    }
    
    public void setLabelRegex(String labelRegEx){
        this.labelRegEx=labelRegEx;
    }




    @JsonProperty("txid")
    public String getTransactionID() {
        return this.transactionId;
    }
    
    public void setTxid(String transactionId){
        this.transactionId=transactionId;
    }




    @JsonProperty("eid")
    public EntityID getID() {
        return this.id;
    }
    
    @JsonProperty("eid")
    public void setId(EntityID id){
        this.id=id;
    }




    @JsonProperty("bu")
    public String getBusinessUnit() {
        return this.businessUnit;
    }
    
    public void setBusinessUnit(String businessUnit){
        this.businessUnit=businessUnit;
    }




    @JsonProperty("ts")
    public long getTimestamp() {
        return this.timestamp;
    }
    
    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }




    @JsonProperty("attr")
    public Map<String, Object> getContextMap() {
        return this.contextMap;
    }

    
    public void setContextMap(Map<String, Object> contextMap){
        this.contextMap=contextMap;
    }
    
    
    @JsonProperty("bmod")
    public int getBaseModulo(){
        return this.baseModulo;
    }
    
    public void setBaseModulo(int baseModulo){
        this.baseModulo=baseModulo;
    }





    @JsonProperty("at")
    public String getAssignmentType() {
        return this.assignmentType;
    }
    
    public void setAssignmentType(String assignmentType){
        this.assignmentType=assignmentType;
    }




    // Serialized as info; the Builder fills it from withInfo.
    @JsonProperty("info")
    public String getVersionInfo() {
        return this.info;
    }
    
    public void setVersionInfo(String info){
        this.info=info;
    }




    @JsonProperty("qis")
    public Collection<QualificationInfo> getQualificationInfos() {
        // Returns a live view of the map's values, so it follows later map changes; with no map it
        // falls back to an immutable empty list.
        if(this.qinfoMap!=null)
            return this.qinfoMap.values();
        return Collections.emptyList();
    }


    
    @JsonProperty("ef")
    public Collection<Integer> getExperimentFilter(){
        return experimentFilter;
    }

    public void setExperimentFilter(Collection<Integer> experimentFilter){
        this.experimentFilter=experimentFilter;
    }
    
    @JsonProperty("cntry")
    public Collection<String> getCountryFilter(){
        return countryFilter;
    }

    public void setCountryFilter(Collection<String> countryFilter){
        this.countryFilter=countryFilter;
    }
    
    @JsonProperty("app")
    public Collection<String> getApplicationFilter(){
        return appFilter;
    }

    public void setApplicationFilter(Collection<String> appFilter){
        this.appFilter=appFilter;
    }
    
    @Override
    public String toString(){
        // On a JsonProcessingException the empty string is returned instead of throwing.
        String retVal="";
        try{
            retVal=AssignmentTrackingData.getMapperInstance().writeValueAsString(this);
        } catch(JsonProcessingException pe){
            // exception means empty string will be returned
        }
        return retVal;
    }

    @Override
    @JsonIgnore
    public Map<Integer,QualificationInfo> getQualificationInfoMap(){
        return qinfoMap;
    }

    @Override
    public void setQualificationInfoMap(Map<Integer,QualificationInfo> qinfoMap){
        this.qinfoMap=qinfoMap;
    }

    // Jackson's default with prefix maps each withX method to JSON key x, so withSchver reads
    // schver, withEid reads eid and withQis reads qis.
    @JsonPOJOBuilder
    public static class Builder {
        double schema_version;
        String transactionId;
        String versionInfo;
        EntityID id;
        String businessUnit;
        Map<String, Object> contextMap;
        long timestamp;
        String labelRegEx;
        String assignmentType;
        int baseModulo;
        Collection<Integer> experimentFilter;
        Collection<String> countryFilter;
        Collection<String> appFilter;

        Map<Integer,QualificationInfo> qinfoMap = null;

        /**
         * The value is kept on the builder but build ignores it in favour of SCHEMA_VERSION.
         */
        public Builder withSchver(double schver) {
            this.schema_version = schver;
            return this;
        }

        public Builder withTxid(String txid) {
            this.transactionId=txid;
            return this;
        }

        public Builder withEid(EntityID id) {
            this.id=id;
            return this;
        }

        public Builder withBu(String bu) {
            this.businessUnit=bu;
            return this;
        }

        public Builder withBmod(int bmod) {
            this.baseModulo = bmod;
            return this;
        }

        public Builder withTs(long ts) {
            this.timestamp=ts;
            return this;
        }

        public Builder withInfo(String info) {
            // Stored as versionInfo and passed to the constructor's info parameter.
            this.versionInfo=info;
            return this;
        }

        public Builder withLb(String lb) {
            this.labelRegEx=lb;
            return this;
        }

        public Builder withAt(String at) {
            this.assignmentType=at;
            return this;
        }

        public Builder withAttr(Map<String, Object> attr) {
            this.contextMap=attr;
            return this;
        }
        
        /**
         * Always replaces any earlier map with a new HashMap, so a null or empty collection yields
         * an empty map rather than null; entries sharing an experiment id overwrite each other,
         * the last in iteration order kept.
         */
        public Builder withQis(Collection<QualificationInfo> qis) {
            this.qinfoMap = new HashMap<Integer,QualificationInfo>();
            
            if(qis==null||qis.isEmpty())
                return this;
            
            for( QualificationInfo qi : qis )
                qinfoMap.put(qi.getExperimentId(), qi);
            
            return this;
        }

        public Builder withEf(Collection<Integer> ef){
            this.experimentFilter=ef;
            return this;
        }
        
        public Builder withCntry(Collection<String> cntry){
            this.countryFilter=cntry;
            return this;
        }

        public Builder withApp(Collection<String> app){
            this.appFilter=app;
            return this;
        }

        /**
         * Unset numeric fields stay 0 and unset references stay null; a null transaction id
         * becomes a random UUID in the constructor.
         */
        public AssignmentTrackingData build(){
            return new AssignmentTrackingData(AssignmentTrackingData.SCHEMA_VERSION,
                    this.transactionId,
                    this.id,
                    this.businessUnit,
                    this.baseModulo,
                    this.timestamp,
                    this.versionInfo,
                    this.labelRegEx,
                    this.assignmentType,
                    this.contextMap,
                    this.qinfoMap,
                    this.experimentFilter,
                    this.countryFilter,
                    this.appFilter);
        }
    }
}
