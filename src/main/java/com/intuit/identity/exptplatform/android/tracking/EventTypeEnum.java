package com.intuit.identity.exptplatform.android.tracking;

/**
 * Type of a tracked event; XE marks an experienced experiment.
 */
public enum EventTypeEnum {
    /**
     * The only type; renaming it changes name() and what valueOf accepts.
     */
    XE
}
