package com.intuit.identity.exptplatform.assignment.exceptions;

/**
 * 
 * Thrown when experiment is not in cache
 */
public class ExperimentNotInCacheException extends Exception {

    private static final long serialVersionUID = 4393691878460683187L;
    
    /**
     * @param id
     *            id of the experiment that is not cached
     */
    public ExperimentNotInCacheException(int id){
        // The message names the id so a caller can tell which lookup failed; eviction timing is
        // described in the text only.
        super("Experiment: " + id + " not in cache. Experiments are evicted within the hour after is paused, completed or expired");
    }

}
