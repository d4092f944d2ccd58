package com.intuit.identity.exptplatform.assignment;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String ASSIGNMENTLIB_NAME = "andasgmt";
    public static final String VERSION = "2.0";
}
