package com.intuit.mobilelib.imagecapture.receipt.parser;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to decide whether a text is a candidate of credit card text, and whether a text is a candidate of credit card last 4
 * digit. It also gives the credit card type and Last 4 digit for a credit card text
 *
 */
public class CreditCardParser extends BaseParser {

	private static final String RECEIPT_CAPTURE_TAG = "ReceiptCapture";
	/**
	 * Four digits or digit look-alikes, each optionally followed by spaces; the bars inside the
	 * class are literal characters, not alternation.
	 */
	static String FOUR_DIGIT_NUM = "([0-9|S|I|\\||!|)|L|Z|O|B] *){4}";

	String GENERAL_REX = "[0-9] *[0-9|a-z] *[0-9|a-z] *[0-9|a-z]";
	Pattern GENERAL_PATTERN;
	/**
	 * Non-digit runs each followed by up to two digits, then the four-digit group, so masked forms
	 * like "XXXX XXXX 1234" match with the digits at the end.
	 */
	String STRICT_REX = "([\\D| ]" + "\\d{0,2})+" + FOUR_DIGIT_NUM;
	Pattern STRICT_PATTERN;
	String ONE_PREFIX_REX = "(\\*|x)" + GENERAL_REX;
	Pattern ONE_PREFIX_PATTERN;
	Pattern FOUR_DIGIT_PATTERN;

	String[] CARD_TYPE = { "VISA", "MASTER", "DISCOVER", "AMERICAN EXPRESS", "JCB" };

	/**
	 * Each entry pairs a card-name regex with a priority; rows line up by index with CARD_TYPE, so
	 * both arrays must keep the same order and length.
	 */
	Pair[][] CARD_TYPE_PATTERN = {
			{ Pair.create("^V *I *S *A", 0), Pair.create("^VS$", 2),
					Pair.create("ISA", 4) },
			{ Pair.create("^M *A *S *T *E *R", 0),
					Pair.create("M *A *S *T *E *R", 4) },
			{ Pair.create("^D *I *S *C *O *V *E *R", 0),
					Pair.create("DISCOVER", 4) },
			{ Pair.create("A *M *E *R *I *C *A *N *E *X *P *R *E *S *S", 0),
					Pair.create("^A *M *E *X", 0), Pair.create("A *M *E *X", 4) },
			{ Pair.create("^J *C *B", 0), Pair.create("J *C *B", 4) } };

	ArrayList<List<Pair<Pattern, Integer>>> CARD_TYPE_PATTERNS;
	ArrayList<REXPattern> REXPatternList = new ArrayList<>();

	/**
	 * Compile the regular expressions
	 */
	public CreditCardParser() {
		createRex();
	}

	void createRex() {
		FOUR_DIGIT_PATTERN = Pattern.compile(FOUR_DIGIT_NUM, Pattern.CASE_INSENSITIVE);
		STRICT_PATTERN = Pattern.compile(STRICT_REX, Pattern.CASE_INSENSITIVE);
		ONE_PREFIX_PATTERN = Pattern.compile(ONE_PREFIX_REX, Pattern.CASE_INSENSITIVE);
		GENERAL_PATTERN = Pattern.compile(GENERAL_REX, Pattern.CASE_INSENSITIVE);

		CARD_TYPE_PATTERNS = new ArrayList<List<Pair<Pattern, Integer>>>();
		for (int i = 0; i < CARD_TYPE.length; ++i) {
			List<Pair<Pattern, Integer>> sub = new ArrayList<Pair<Pattern, Integer>>();
			for (Pair cardType : CARD_TYPE_PATTERN[i]) {
				sub.add(Pair.create(Pattern.compile((String) cardType.first, Pattern.CASE_INSENSITIVE), (Integer) cardType.second));
			}
			CARD_TYPE_PATTERNS.add(sub);
		}

	}

	public String extract4Digit(String text) {
		String last4 = match(FOUR_DIGIT_PATTERN, text);
		if (last4 != null) {
			// The match can include trailing spaces, so only the first four characters are kept.
			if (last4.length() > 4) {
				last4 = last4.substring(0, 4);
			}

			// Noise characters are converted here; a result of "0012" stays four digits, but a
			// value below 10 written as one digit would come back as two.
			last4 = checkRangeAndGetNum(last4, 0, 9999);
			if (last4 == null) {
				return null;
			}
			return last4;
		}
		return null;
	}

	/**
	 * Return the card type string according to the parameter.
	 */
	public String getCardType(int index) {
		return CARD_TYPE[index];
	}

	/**
	 * Get the last four credit card digit from the parameter
	 */
	public String getCreditCardLast4(String word) {
		final Matcher matcher = STRICT_PATTERN.matcher(word);
		while (matcher.find()) {
			String last4 = matcher.group(0);
			char[] chars = last4.toCharArray();
			int cnt = 0;
			for (char c : chars) {
				if (c == 'x' || c == 'X' || c == '*') {
					++cnt;
				} else {
					// Counting stops at the first non-mask character once more than two masks were
					// seen, so later x or * characters do not add to it.
					if (cnt > 2)
						break;
				}
			}

			// At least three mask characters are required before the trailing digits are accepted
			// as the card's last four.
			if (cnt > 2) {
				// check the last4 number cluded the character or any wrong.
				// if it is wrong, use the next one
				// detect the card number
				last4 = last4.trim();
				last4 = last4.replaceAll(" ", "");
				if (last4.length() > 4) {
					// Keep the last four characters, since the masked prefix comes first.
					last4 = last4.substring(last4.length() - 4);
				}

				last4 = checkRangeAndGetNum(last4, 0, 9999);
				if (last4 == null) {
					// Skip this match and try the next one in the text.
					continue;
				}

				// Left-pad to four digits, since checkRangeAndGetNum may return a two-digit value
				// such as "07".
				while (last4.length() < 4) {
					last4 = "0" + last4;
				}

				return last4;
			}

		}
		return null;
	}

	/**
	 * Return the card type index and priority of the first matching card type pattern, or null.
	 */
	public CardType isCardCandidate(String word) {
		if (word == null || word.isEmpty()) {
			return null;
		}

		// The first matching pattern wins, so earlier card types and earlier patterns within a row
		// take precedence.
		for (int i = 0; i < CARD_TYPE_PATTERNS.size(); ++i) {
			List<Pair<Pattern, Integer>> list = CARD_TYPE_PATTERNS.get(i);
			for (int j = 0; j < list.size(); ++j) {
				if (match(list.get(j).first, word) != null) {
					CardType cardType = new CardType();
					cardType.cardIndex = i;
					cardType.priority = list.get(j).second;
					return cardType;
				}
			}
		}
		return null;
	}

	/**
	 * Check whether the text is a candidate of credit card last 4 digit.
	 */
	public boolean isLast4DigitCandidate(String word) {
		if (match(FOUR_DIGIT_PATTERN, word) != null) {
			return true;
		}
		return false;
	}

}
