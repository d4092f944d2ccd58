package com.intuit.appshellwidgetinterface.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * An extended PerformanceEvent that defines a customer interaction. This can be a timed or counter interaction
 * @param <T> this specifies the type of the metric -- counter or performance
 */
public class CustomerInteraction<T extends BaseMetric> extends PerformanceEvent<T> {
    private CIStatus mStatus;
    private boolean mDegraded;
    private final String STATUS_KEY = "status";
    private final String DEGRADED_KEY = "degraded";

    /**
     * Constructor for a customer interaction
     * @param metric is the metric of the event
     * @param additionalInfo is any additional info that is passed to the analytics layer -- this can be empty/null
     * @param status is the status of the action -- is not required
     * @param degraded is the degradation of the action -- is not required
     */
    public CustomerInteraction(T metric, Map<String,String> additionalInfo, CIStatus status, boolean degraded ){
        super(metric, additionalInfo);
        mStatus = status;
        mDegraded = degraded;

        // A null map from the caller is replaced so that the status and degraded entries can
        // always be written.
        if (getAdditionalInfo() == null) {
            setAdditionalInfo( new HashMap<String, String>() );
        }

        // A null status is stored as an empty string, so the key is always present.
        getAdditionalInfo().put( STATUS_KEY, status != null ? status.toString() : "" );
        // Stored as the text "true" or "false".
        getAdditionalInfo().put( DEGRADED_KEY, String.valueOf(degraded) );
    }

    /**
     * returns the status of the CI
     * @return the status of the CI
     */
    public CIStatus getStatus(){
        return mStatus;
    }

    /**
     * Sets the status of the CI
     * @param statusInput the status of the CI
     */
    public void setStatus( CIStatus statusInput ){
        mStatus = statusInput;
        // Keeps additionalInfo in step with mStatus; assumes additionalInfo is still non-null.
        getAdditionalInfo().put(STATUS_KEY, statusInput != null ? statusInput.toString() : "");
    }

    /**
     * Returns the degraded state of the CI
     * @return the degraded state of the CI
     */
    public boolean getDegraded(){
        return mDegraded;
    }
    /**
     * Sets the degraded state of the CI
     * @param degradedIn set if this is degraded
     */
    public void setDegraded(boolean degradedIn){
        mDegraded = degradedIn;
        getAdditionalInfo().put(DEGRADED_KEY, String.valueOf(degradedIn));
    }

    /**
     * Ends the Customer Interaction and records its status and degraded state.
     * @param statusInput the status of the CI
     * @param degradedIn set if this is degraded
     */
    public void end(CIStatus statusInput, boolean degradedIn){
        // The base end runs first, then status and degraded are written over whatever it left.
        super.end();
        setStatus( statusInput );
        setDegraded( degradedIn );
    }
}
