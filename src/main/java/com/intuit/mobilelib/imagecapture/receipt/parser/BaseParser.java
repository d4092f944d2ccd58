package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for parsing OCR text into different object types. e.g. Total amount (21.14), Total amount text (such as total, amount),
 * Credit card last 4 digit. CreditCardParser and CurrencyParser call the methods in this class to parse the text.
 *
 */
public abstract class BaseParser {
	/**
	 * Maps OCR look-alike characters to the digit they were probably meant to be; keys are upper
	 * case because lookups upper-case each char first. Comma becomes a decimal point and spaces
	 * are dropped.
	 */
	HashMap<Character, String> noiseReplacements = new HashMap<>();

	public BaseParser() {
		noiseReplacements.put('S', "5");
		noiseReplacements.put('I', "1");
		noiseReplacements.put('|', "1");
		noiseReplacements.put('L', "1");
		noiseReplacements.put('Z', "2");
		noiseReplacements.put('O', "0");
		noiseReplacements.put('B', "8");
		noiseReplacements.put(',', ".");
		noiseReplacements.put(' ', "");
	}

	/**
	 * Returns the noise-corrected number as a string if it parses within [min, max], padding 0..9 to
	 * two digits, e.g. "7" gives "07"; null on null, unparsable or out-of-range input.
	 */
	String checkRangeAndGetNum(String number, int min, int max) {
		if (number == null) {
			return null;
		}
		number = number.trim();
		// convert noise characters into digits
		number = replaceNoiseCharacter(number);
		try {
			int parsed = Integer.parseInt(number);
			if (parsed > max || parsed < min) {
				return null;
			}
			// Only single-digit values are padded; "007" in range comes back unchanged as "007".
			if (parsed < 10 && parsed >= 0) {
				return "0" + parsed;
			}
		} catch (Exception e) {
			return null;
		}
		return number;
	}

	/**
	 * Same check as checkRangeAndGetNum but returns the int, with -1 for any failure, so callers
	 * cannot tell -1 inside the range from an error.
	 */
	int checkRangeAndGetInt(String value, int min, int max) {
		if (value == null) {
			return -1;
		}
		value = value.trim();
		value = replaceNoiseCharacter(value);
		try {
			int parsed = Integer.parseInt(value);
			if (parsed > max || parsed < min) {
				return -1;
			}
			return parsed;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Test whether the pattern is matched in the text, and return the matched part
	 */
	protected String match(Pattern pattern, String text) {
		final Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return null;
	}

	protected String replaceNoiseCharacter(String number) {
		StringBuilder sb = new StringBuilder();
		char[] charsInNumber = number.toCharArray();
		for (char c : charsInNumber) {
			// Upper-casing means unmatched letters also come out upper case, e.g. "o5a" becomes
			// "05A".
			char uc = Character.toUpperCase(c);
			if (noiseReplacements.containsKey(uc)) {
				sb.append(noiseReplacements.get(uc));
			} else {
				sb.append(uc);
			}

		}
		return sb.toString();
	}

}
