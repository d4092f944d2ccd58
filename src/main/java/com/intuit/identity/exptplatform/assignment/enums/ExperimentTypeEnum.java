package com.intuit.identity.exptplatform.assignment.enums;

/**
 * Enum for experiment types allowed by Assignment experiments
 */
public enum ExperimentTypeEnum {
    /**
     * redirect experiments
     */
    REDIRECT,
    /**
     * replace web-content experiments
     */
    REPLACE_WEB_CONTENT,
    /**
     * tagged id experiments
     */
    TAGGED_IDS,
    /**
     * used for differentiating regular experiments from deleted/blank ones
     */
    DEFAULT;
}
