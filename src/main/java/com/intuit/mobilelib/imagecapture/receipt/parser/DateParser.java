package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a transaction date in a receipt line and returns it as MM/DD/YYYY: numeric month/day/year
 * (two- or four-digit year, separated by /, - or .), year-month-day, or a month name with day and year.
 */
public class DateParser extends BaseParser {
    /**
     * The index plus one is the month number.
     */
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    /**
     * Tried in this order: year-first, month-first, then month name. Only the first match of each
     * pattern is checked; a match that fails the range checks falls through to the next pattern.
     */
    private static final Pattern YEAR_FIRST = Pattern.compile("\\b(\\d{4})[/.-](\\d{1,2})[/.-](\\d{1,2})\\b");
    private static final Pattern MONTH_FIRST = Pattern.compile("\\b(\\d{1,2})[/.-](\\d{1,2})[/.-](\\d{4}|\\d{2})\\b");
    /**
     * [A-Z]* lets full month names match too; only the three-letter prefix is captured.
     */
    private static final Pattern MONTH_NAME = Pattern.compile(
            "\\b(JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)[A-Z]*\\.? *(\\d{1,2}),? *(\\d{4})\\b", Pattern.CASE_INSENSITIVE);

    public String getDate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = YEAR_FIRST.matcher(text);
        if (m.find()) {
            String date = format(m.group(2), m.group(3), m.group(1));
            if (date != null) {
                return date;
            }
        }
        m = MONTH_FIRST.matcher(text);
        if (m.find()) {
            String date = format(m.group(1), m.group(2), m.group(3));
            if (date != null) {
                return date;
            }
        }
        m = MONTH_NAME.matcher(text);
        if (m.find()) {
            // Uppercased because the pattern is case-insensitive and MONTHS holds capitals.
            String prefix = m.group(1).toUpperCase();
            for (int i = 0; i < MONTHS.length; i++) {
                if (MONTHS[i].equals(prefix)) {
                    return format(String.valueOf(i + 1), m.group(2), m.group(3));
                }
            }
        }
        return null;
    }

    private String format(String month, String day, String year) {
        String mm = checkRangeAndGetNum(month, 1, 12);
        String dd = checkRangeAndGetNum(day, 1, 31);
        if (mm == null || dd == null) {
            return null;
        }
        // A two-digit year is read as 20YY, so "99" gives 2099. The full year must lie within 1900
        // to 2099.
        String yyyy = year.length() == 2 ? "20" + year : year;
        if (checkRangeAndGetInt(yyyy, 1900, 2099) < 0) {
            return null;
        }
        return mm + "/" + dd + "/" + yyyy;
    }
}
