package com.intuit.identity.exptplatform.assignment.entities;

/**
 * Holds the integer flag constants 1 and 2 and a default value of zero.
 */
public class ExperimentFlags
{
    public static final int PERSISTASSIGNMENTS = 1;
    public static final int DYNAMICWLBLENABLED = 2;

    public static int DEFAULT = 0;
}
