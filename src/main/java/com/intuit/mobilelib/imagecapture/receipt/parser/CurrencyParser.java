/*
 * Classifies OCR lines as total, sub-total or sales-tax labels and reads a money amount from them.
 * The is...Candidate methods return an index into the matching pattern array, and the matching
 * get...Text method takes that index back to extract the label. getCurrency turns the trailing
 * number of a line into an integer count of hundredths. The isUSDollar and usDollarCount fields
 * persist across getCurrency calls on one instance, so earlier lines change how later lines are
 * read.
 */
package com.intuit.mobilelib.imagecapture.receipt.parser;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to decide whether a text is a candidate of total amount text and total amount, sub-total, sales-tax. It also parse the
 * total amount text and total amount, sub-total, sales-tax for a total amount text
 *
 */
public class CurrencyParser extends BaseParser {
	private static final String RECEIPT_CAPTURE_TAG = "ReceiptCapture";

	/**
	 * Letter runs found by this pattern mark spans where a candidate amount is ignored; otherwise
	 * a trailing "L" in "TOTAL" would read as the digit 1.
	 */
	private static final Pattern WORD = Pattern.compile("([A-Z]|\\)||\\(|\\!|\\|)+", Pattern.CASE_INSENSITIVE);
	private final static String TOTAL_COMMON = "(I|L|T|'\\|\\.'|1)? *(O|0) *(T|'\\|\\.') *A *(L|\\||\\.|1)* *";

	private final static Pattern TOTAL_PATTERNS[] = {
			Pattern.compile("\\b(I|L|T|'\\|\\.'|1)? *(O|0) *(T|'\\|\\.') *A *(L|\\||\\.|1)* * *tender", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bBASE", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bPD", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bA[M|N|H]OUNT(:|z|Z|i|I)?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bAM[A-Z]{2,3}NT(:|z|Z|i|I)?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bAM(O|0)UN.(:|z|Z|i|I):?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bGAS " + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bFUEL S(A|R)LE:?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bFUEL " + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bB(A|R)L(A|R)NCE DUE:?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " S(A|R)LE:?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE) };

	private final static Pattern TOTAL_NEGATIVE_PATTERNS[] = {
			Pattern.compile("\\b" + TOTAL_COMMON + " SAVINGS*", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " REWARDS*", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " SATISFACTION", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " FUEL", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " ITEMS*", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " NUMBERS*", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bSUB *-*" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " *TAX", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bTAX", Pattern.CASE_INSENSITIVE) };

	private final static Pattern SUB_TOTAL_PATTERNS[] = { Pattern.compile("\\bSUB *" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE) };

	private final static Pattern SALES_TAX_PATTERNS[] = { Pattern.compile("TAX", Pattern.CASE_INSENSITIVE),
			Pattern.compile("^TAX", Pattern.CASE_INSENSITIVE), Pattern.compile("\\b" + TOTAL_COMMON + " *TAX", Pattern.CASE_INSENSITIVE) };

	/**
	 * The $ anchor means only a run that ends the trimmed text can match; OCR look-alikes such as
	 * O, B, Z and | are allowed and fixed later by replaceNoiseCharacter.
	 */
	static String AMOUNT_NUMBER = "-?(!|L|I|B|Z|\\||\\)|[0-9]|O|,| |_)(!|L|I|B|Z|\\||\\)|[0-9]|O|,| |_)*(\\\\.)?(!|L|I|B|Z|\\||\\)|[0-9]|O| |_|\\.|,)*$";
	static Pattern AMOUNT_NUMBER_PATTERN = Pattern.compile(AMOUNT_NUMBER, Pattern.CASE_INSENSITIVE);
	/**
	 * Becomes true once three amounts containing "." have been seen on this instance, and never
	 * resets.
	 */
	boolean isUSDollar = false; // if the receipt is the US Dollar format
	int usDollarCount = 0;

	/**
	 * Returns the largest amount found, in hundredths, as a decimal string, or null if nothing
	 * parses.
	 */
	public String getCurrency(String text) {
		ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
		text = text.trim();
		final Matcher matcher = AMOUNT_NUMBER_PATTERN.matcher(text);
		// detect the word range and limit the amount number
		final Matcher wordMatcher = WORD.matcher(text);
		while (wordMatcher.find()) {
			list.add(Pair.create(wordMatcher.start(), wordMatcher.end()));
		}

		Long result = Long.MIN_VALUE;
		while (matcher.find()) {
			// check whether the number is in the word
			boolean isInWord = false;
			for (Pair<Integer, Integer> word : list) {
				// Drop the amount only if it lies wholly inside one letter run.
				if ((matcher.start() >= word.first) && (matcher.end() <= word.second)) {
					isInWord = true;
					break;
				}
			}

			if (!isInWord) {

				String amountText = matcher.group(0);
				amountText = amountText.trim();
				if (amountText.isEmpty()) {
					return null;
				}
				// Until the mode switches, "." amounts are only counted; after it, a single space
				// may stand in for the decimal point.
				if (!isUSDollar) {
					if (amountText.contains(".")) {
						usDollarCount++;
						if (usDollarCount >= 3) {
							isUSDollar = true;
						}
					}
				} else {
					// if the decimal point is not found, use the single space
					// as the decimal point
					if (!amountText.contains(".") && !amountText.contains(",") && numOfSpace(amountText) == 1) {
						// For example "12 34" becomes "12.34" and gives 1234; before the mode
						// switch the space is later removed, giving 123400.
						amountText = amountText.replace(" ", ".");
					}
				}

				// This also turns ',' into '.' and strips spaces, so "4,5" is read as 4.5.
				amountText = replaceNoiseCharacter(amountText);
				int index = amountText.indexOf('.');
				// reject amounts starting with the decimal point
				if (index == 0) {
					return null;
				}
				String resultAfterFormat;
				// Scales to hundredths: "12" or "12." gives 1200, "12.5" gives 1250, and "12.345"
				// is cut to 1234.
				if (index == -1) {
					resultAfterFormat = amountText + "00";
				} else {
					if (index == amountText.length() - 1) {
						resultAfterFormat = amountText.substring(0, index) + "00";
					} else if (index == amountText.length() - 2) {
						resultAfterFormat = amountText.substring(0, index) + amountText.substring(index + 1, Math.min(amountText.length(), index + 3)) + "0";
					} else {
						resultAfterFormat = amountText.substring(0, index) + amountText.substring(index + 1, Math.min(amountText.length(), index + 3));
					}
				}
				try {
					long longResult = Long.parseLong(resultAfterFormat);
					// A leading "-" survives formatting, so "-5" becomes -500; text that still
					// fails Long.parseLong is skipped.
					if (longResult > result) {
						result = longResult;
					}
				} catch (Exception e) {

				}
			}
		}
		if (result == Long.MIN_VALUE) {
			return null;
		}
		return result + "";
	}

	/**
	 * index must come from isSalesTaxCandidate; an out-of-range value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSalesTaxText(String text, int index) {

		return match(SALES_TAX_PATTERNS[index], text);
	}

	public String getSubTotal(String text, int index) {

		return match(SUB_TOTAL_PATTERNS[index], text);
	}

	public String getTotalText(String text, int index) {

		return match(TOTAL_PATTERNS[index], text);
	}

	/**
	 * Scans from the last pattern, so the most specific match wins; "TOTAL TAX" returns 2, not 0.
	 */
	public int isSalesTaxCandidate(String text) {
		for (int i = SALES_TAX_PATTERNS.length - 1; i >= 0; --i) {
			if (match(SALES_TAX_PATTERNS[i], text) != null) {
				return i;
			}
		}
		return -1;
	}

	public int isSubTotalCandidate(String text) {
		for (int i = SUB_TOTAL_PATTERNS.length - 1; i >= 0; --i) {
			if (match(SUB_TOTAL_PATTERNS[i], text) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Check whether the text is the candidate of total text.
	 */
	public int isTotalCandidate(String text) {
		// Any negative match such as "SUBTOTAL", "TOTAL SAVINGS" or a bare "TAX" rules the line
		// out before any positive pattern is tried.
		for (Pattern pattern : TOTAL_NEGATIVE_PATTERNS) {
			if (match(pattern, text) != null) {
				return -1;
			}
		}
		// The first match wins, so the specific labels come before the bare TOTAL_COMMON pattern
		// at the end.
		for (int i = 0; i < TOTAL_PATTERNS.length; ++i) {
			if (match(TOTAL_PATTERNS[i], text) != null) {
				return i;
			}
		}
		return -1;
	}

	int numOfSpace(String text) {
		char[] array = text.toCharArray();
		int cnt = 0;
		for (char temp : array) {
			if (temp == ' ') {
				++cnt;
			}
		}
		return cnt;
	}
}
