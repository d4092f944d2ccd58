package com.intuit.identity.exptplatform.assignment.enums;

/**
 * Enum for tag types
 */
public enum TagTypeEnum {
    /**
     * Whitelist tags
     */
    WHITELIST,
    /**
     * Blacklist tags
     */
    BLACKLIST;
}
