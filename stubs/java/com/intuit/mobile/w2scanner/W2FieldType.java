// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.w2scanner;

public enum W2FieldType {
    UNKNOWN
}
