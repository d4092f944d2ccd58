package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a transaction time (H:MM, optional seconds, optional AM/PM) in a receipt line and returns
 * it as HH:MM, followed by " AM"/" PM" when the line gives one.
 */
public class TimeParser extends BaseParser {
    private static final Pattern TIME = Pattern.compile("\\b(\\d{1,2}):(\\d{2})(?::(\\d{2}))? *([AP])?\\.?M?\\b", Pattern.CASE_INSENSITIVE);

    public String getTime(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TIME.matcher(text);
        while (m.find()) {
            String meridiem = m.group(4);
            String hh = meridiem == null ? checkRangeAndGetNum(m.group(1), 0, 23) : checkRangeAndGetNum(m.group(1), 1, 12);
            String mm = checkRangeAndGetNum(m.group(2), 0, 59);
            if (hh != null && mm != null && (m.group(3) == null || checkRangeAndGetNum(m.group(3), 0, 59) != null)) {
                return hh + ":" + mm + (meridiem == null ? "" : " " + meridiem.toUpperCase() + "M");
            }
        }
        return null;
    }
}
