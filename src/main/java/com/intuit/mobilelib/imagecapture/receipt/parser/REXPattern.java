package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Pattern;

/**
 * A regular expression with the priority of its match.
 */
public class REXPattern {
    public Pattern pattern;
    public int priority;
}
