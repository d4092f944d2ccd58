/*
 * Turns recognised receipt text into a Receipt. parse flattens the text blocks into lines, and
 * process sorts them top to bottom, then reads them in one pass. In that pass the first date, time
 * and card-digit matches are kept, the card type with the best priority wins, and lines labelled
 * total, tax or subtotal become candidates paired with the nearest line holding an amount. As new
 * labels of a kind appear, earlier paired ones are ranked against a stored best; after the pass
 * the winner of each kind gives its amount. getReceiptParser hands out one shared instance with
 * its four field parsers until destroy clears it.
 */
package com.intuit.mobilelib.imagecapture.receipt;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.receipt.parser.CardType;
import com.intuit.mobilelib.imagecapture.receipt.parser.CreditCardParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.CurrencyParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.DateParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.TimeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReceiptParser {

    private static final String RECEIPT_CAPTURE_TAG = "ReceiptCapture";

    /**
     * Vertical gap between top edges, in bounding-box units, at or beyond which a digit line can't
     * pair with a card line.
     */
    private static final int CREDIT_CARD_MAX_RANGE = 200;

    private static final int KEY_PAIR_Y_MAX_DIFF = 4;

    private static final int NO_MATCH_INDEX = Integer.MAX_VALUE;

    private static ReceiptParser receiptParser;

    private static Context context;

    private CreditCardParser creditCardParser;
    private CurrencyParser currencyParser;
    private DateParser dateParser;
    private TimeParser timeParser;

    private ReceiptParser() {
        timeParser = new TimeParser();
        dateParser = new DateParser();
        currencyParser = new CurrencyParser();
        creditCardParser = new CreditCardParser();
    }

    /**
     * The instance and its parsers are built only on the first call or after destroy; every call
     * replaces the stored context.
     */
    public static ReceiptParser getReceiptParser(Context context) {
        if (receiptParser == null) {
            receiptParser = new ReceiptParser();
        }
        ReceiptParser.context = context;
        return receiptParser;
    }

    private Receipt process(List<Text> textList) {
        Receipt receipt = new Receipt();
        // Ascending by top edge, so lines are read from the top of the receipt down;
        // Collections.sort is stable, so lines with equal tops keep their block order. The
        // caller's list is sorted in place.
        Collections.sort(textList, new Comparator<Text>() {
            @Override
            public int compare(Text lhs, Text rhs) {
                Rect lhsRect = lhs.getBoundingBox();
                Rect rhsRect = rhs.getBoundingBox();
                return (lhsRect.top - rhsRect.top);
            }
        });

        boolean last4DigitFound = false, transDateFound = false, transTimeFound = false;
        CardType receiptCardType = null;
        // lastCurrencyTextBox is the latest amount line seen, so a label below its value can still
        // pair with it; lastLast4DigitTextBox does the same for card digits.
        Text lastCurrencyTextBox = null, lastLast4DigitTextBox = null;
        // For each kind, the current candidate is the latest label line and the better one is the
        // best earlier label; an earlier candidate moves into better only once it has been paired.
        TotalCandidate totalCandidate = null, betterTotalCandidate = null;
        TotalCandidate taxCandidate = null, betterTaxCandidate = null;
        TotalCandidate subTotalCandidate = null, betterSubTotalCandidate = null;
        CreditCardCandidate creditCardCand = null, betterCreditCardCand = null;

        StringBuffer stringBuffer = new StringBuffer();

        // sort based on top coordinate. use left coordination to match the value
        for (Text text : textList) {
            stringBuffer.append(text.getValue());
            stringBuffer.append("\n");
            String line = text.getValue();

            // Labels are checked in the order total, tax, subtotal, and a line takes at most one
            // of them.
            int totalMatchIndex = currencyParser.isTotalCandidate(line);
            if (totalMatchIndex > -1) {
                String totalText = currencyParser.getTotalText(line, totalMatchIndex);
                // Every occurrence of the matched label text is removed, so the checks below see
                // only the rest of the line.
                line = line.replace(totalText, "");
                // A new total label supersedes the current one; the old one becomes better only if
                // it was paired and strictly beats the stored better one under compareTo.
                if (totalCandidate != null && totalCandidate.isFoundClosest()) {
                    if (betterTotalCandidate == null || betterTotalCandidate.compareTo(totalCandidate) > 0) {
                        betterTotalCandidate = totalCandidate;
                    }
                }
                totalCandidate = new TotalCandidate(
                        "total candidate", text, totalText, totalMatchIndex);
                // Pairs the new label with the nearest amount line above; amount lines read later
                // can still replace this pairing.
                if (lastCurrencyTextBox != null) {
                    totalCandidate.updateClosestDistance(lastCurrencyTextBox);
                }
            } else {
                int matchIndex = currencyParser.isSalesTaxCandidate(line);
                if (matchIndex > -1) {
                    String taxText = currencyParser.getSalesTaxText(line, matchIndex);
                    line = line.replace(taxText, "");
                    if (taxCandidate != null && taxCandidate.isFoundClosest()) {
                        if (betterTaxCandidate == null || betterTaxCandidate.compareTo(taxCandidate) > 0) {
                            betterTaxCandidate = taxCandidate;
                        }
                    }
                    taxCandidate = new TotalCandidate(
                            "tax candidate", text, taxText, matchIndex);

                    if (lastCurrencyTextBox != null) {
                        taxCandidate.updateClosestDistance(lastCurrencyTextBox);
                    }
                } else {
                    // sub total
                    matchIndex = currencyParser.isSubTotalCandidate(line);
                    if (matchIndex > -1) {
                        String subTotal = currencyParser.getSubTotal(line, matchIndex);
                        line = line.replace(subTotal, "");
                        if (subTotalCandidate != null && subTotalCandidate.isFoundClosest()) {
                            if (betterSubTotalCandidate == null || betterSubTotalCandidate.compareTo(subTotalCandidate) > 0) {
                                betterSubTotalCandidate = subTotalCandidate;
                            }
                        }
                        subTotalCandidate = new TotalCandidate(
                                "sub candidate", text, subTotal, matchIndex);

                        if (lastCurrencyTextBox != null) {
                            subTotalCandidate.updateClosestDistance(lastCurrencyTextBox);
                        }
                    }
                }
            }

            // match currency value
            if (currencyParser.getCurrency(line) != null) {
                if (totalCandidate != null) {
                    totalCandidate.updateClosestDistance(text);
                }
                if (taxCandidate != null) {
                    taxCandidate.updateClosestDistance(text);
                }
                if (subTotalCandidate != null) {
                    subTotalCandidate.updateClosestDistance(text);
                }
                lastCurrencyTextBox = text;
            }

            // match date
            if (!transDateFound) {
                String date = dateParser.getDate(line);

                // Lines are read top down, so the topmost line with a non-blank date supplies it;
                // time works the same way.
                if (date != null && !date.trim().isEmpty()) {
                    receipt.setTransactionDate(date);
                    transDateFound = true;
                }
            }

            // match time
            if (!transTimeFound) {
                String time = timeParser.getTime(line);
                if (time != null && !time.trim().isEmpty()) {
                    receipt.setTransactionTime(time);
                    transTimeFound = true;
                }
            }

            // match credit card type
            CardType cardType = creditCardParser.isCardCandidate(line);
            // A lower priority number wins and ties keep the earlier type; for example priority 2
            // is replaced by priority 1 but not by another priority 2.
            if (cardType != null && cardType.cardIndex > -1
                    && (receiptCardType == null || receiptCardType.priority > cardType.priority)) {
                receiptCardType = cardType;
            }

            // When the digits can't be read straight from a line, digit-looking lines are offered
            // to the current card candidate, and from the first card-type line on, each line read
            // while the digits are still unknown starts a new card candidate paired with the
            // latest digit line above.
            if (!last4DigitFound) {
                String last4digit = creditCardParser.getCreditCardLast4(line);
                if (last4digit != null && !last4digit.trim().isEmpty()) {
                    receipt.setCreditCardLast4Digit(last4digit);
                    last4DigitFound = true;
                } else {
                    // This runs before the new candidate is made, so a digit line is offered to
                    // the previous candidate and then pairs with itself at zero distance as the
                    // new one.
                    if (creditCardParser.isLast4DigitCandidate(line)) {
                        if (creditCardCand != null) {
                            creditCardCand.updateClosestDistance(text);
                        }
                        lastLast4DigitTextBox = text;
                    }

                    if (receiptCardType != null) {
                        if (creditCardCand != null && creditCardCand.isFoundClosest()) {
                            if (betterCreditCardCand == null || betterCreditCardCand.compareTo(creditCardCand) > 0) {
                                betterCreditCardCand = creditCardCand;
                            }
                        }

                        creditCardCand = new CreditCardCandidate(text);
                        if (lastLast4DigitTextBox != null) {
                            creditCardCand.updateClosestDistance(lastLast4DigitTextBox);
                        }
                    }
                }
            }
        }

        KeyValuePair last4DigitKvPair;
        if (receiptCardType != null) {
            receipt.setCardType(creditCardParser.getCardType(receiptCardType.cardIndex));
        }

        // The last open candidate is used only if paired and strictly better than the stored
        // better one; otherwise the stored one is used, which may be null.
        if (!last4DigitFound) {
            // search last 4 digit
            if (creditCardCand != null && creditCardCand.isFoundClosest()
                    && (betterCreditCardCand == null || betterCreditCardCand.compareTo(creditCardCand) > 0)) {
                last4DigitKvPair = creditCardCand;
            } else {
                last4DigitKvPair = betterCreditCardCand;
            }

            if (last4DigitKvPair != null) {
                // A null result from extract4Digit leaves the field unset.
                String last4Digit = creditCardParser.extract4Digit(last4DigitKvPair.getClosestText().getValue());
                if (last4Digit != null) {
                    receipt.setCreditCardLast4Digit(last4Digit);
                }
            }
        }

        KeyValuePair betterKeyKvPair;

        if (totalCandidate != null && totalCandidate.isFoundClosest()
                && (betterTotalCandidate == null || betterTotalCandidate.compareTo(totalCandidate) > 0)) {
            betterKeyKvPair = totalCandidate;
        } else {
            betterKeyKvPair = betterTotalCandidate;
        }

        if (betterKeyKvPair != null) {
            // When the paired line is the label line itself, its label text is removed first so
            // only the rest is read as an amount.
            String text = betterKeyKvPair.getClosestText().getValue();
            String tempText = text.replace(((TotalCandidate) betterKeyKvPair).getTextValue(), "");
            String total = null;

            total = currencyParser.getCurrency(tempText);
            if (total != null) {
                receipt.setTotal(total);
            }
        }

        // Tax and subtotal are chosen and read the same way as the total.
        if (taxCandidate != null && taxCandidate.isFoundClosest()
                && (betterTaxCandidate == null || betterTaxCandidate.compareTo(taxCandidate) > 0)) {
            betterKeyKvPair = taxCandidate;
        } else {
            betterKeyKvPair = betterTaxCandidate;
        }
        if (betterKeyKvPair != null) {
            String tempText = betterKeyKvPair.getClosestText().getValue().replace(((TotalCandidate) betterKeyKvPair).getTextValue(), "");
            String tax = currencyParser.getCurrency(tempText);

            if (tax != null) {
                receipt.setSalesTax(tax);
            }
        }

        if (subTotalCandidate != null && subTotalCandidate.isFoundClosest()
                && (betterSubTotalCandidate == null || betterSubTotalCandidate.compareTo(subTotalCandidate) > 0)) {
            betterKeyKvPair = subTotalCandidate;
        } else {
            betterKeyKvPair = betterSubTotalCandidate;
        }
        if (betterKeyKvPair != null) {
            String tempText = betterKeyKvPair.getClosestText().getValue().replace(((TotalCandidate) betterKeyKvPair).getTextValue(), "");
            String subTotal = currencyParser.getCurrency(tempText);

            if (subTotal != null) {
                receipt.setSubtotal(subTotal);
            }
        }

        receipt.setRawData(stringBuffer.toString());
        return receipt;
    }

    public void destroy() {
        receiptParser = null;
    }

    /**
     * textBlocks must be non-null; each block's lines are added in the array's index order, and
     * process then reorders them by position.
     */
    public Receipt parse(final SparseArray<TextBlock> textBlocks) {
        ImageCaptureInitializer.getImageCaptureConfig().isDebug();
        List<Text> textList = new ArrayList<>();
        for (int i = 0, textBlocksCount = textBlocks.size(); i < textBlocksCount; i++) {
            TextBlock textBlock = textBlocks.valueAt(i);
            textList.addAll(textBlock.getComponents());
        }
        return process(textList);
    }

    /**
     * text is the label line and closestText the line paired with it; closestYDistance starts at
     * Integer.MAX_VALUE to mean no pairing yet, which isFoundClosest tests.
     */
    private class KeyValuePair {
        int closestYDistance = Integer.MAX_VALUE, farestXDistance = Integer.MIN_VALUE;
        Text closestText;
        Text text;

        public Text getClosestText() {
            return closestText;
        }

        public Text getText() {
            return text;
        }

        public boolean isFoundClosest() {
            return closestYDistance != Integer.MAX_VALUE;
        }
    }

    /**
     * rank is the match index the currency parser returned; compareTo treats a higher rank as
     * better.
     */
    private class TotalCandidate extends KeyValuePair implements Comparable<TotalCandidate> {
        int rank;
        String textValue, tag;

        public TotalCandidate(String tag, Text text, String textValue, int priorityRank) {
            this.text = text;
            this.rank = priorityRank;
            this.textValue = textValue;
            this.tag = tag;
        }

        public String getTextValue() {
            return textValue;
        }

        /**
         * A line is accepted only if it is the label itself or starts at or right of the label's
         * left edge; a smaller gap between tops wins, and equal gaps prefer the line further
         * across. For a label at left 10, top 100: left 200, top 104 gives gap 4, distance 190 and
         * is taken; left 300, top 104 then replaces it; left 5 is ignored.
         */
        public boolean updateClosestDistance(Text rightText) {
            if (rightText == null) {
                return false;
            }

            boolean notOnTheRightSide = text != rightText;
            int horizontalPos = text.getBoundingBox().left - rightText.getBoundingBox().left;
            if (notOnTheRightSide && horizontalPos > 0) {
                notOnTheRightSide = true;
            } else {
                notOnTheRightSide = false;
            }
            int xDistance = Math.abs(horizontalPos);
            int yDistance = Math.abs(text.getBoundingBox().top - rightText.getBoundingBox().top);

            if (!notOnTheRightSide && (yDistance < closestYDistance
                    || (yDistance == closestYDistance && xDistance > farestXDistance))) {
                closestYDistance = yDistance;
                farestXDistance = xDistance;
                closestText = rightText;
                return true;
            }
            return false;

        }

        @Override
        public int compareTo(TotalCandidate another) {
            if (another.rank != this.rank) {
                return another.rank - this.rank;
            }
            if (this.closestYDistance != another.closestYDistance) {
                return this.closestYDistance - another.closestYDistance;
            }
            return another.farestXDistance - this.farestXDistance;
        }
    }

    private class CreditCardCandidate extends KeyValuePair implements Comparable<CreditCardCandidate> {

        public CreditCardCandidate(Text text) {
            this.text = text;
        }

        /**
         * Only the gap between top edges counts, and it must be strictly below both the current
         * best and CREDIT_CARD_MAX_RANGE; with the card line at top 500, a digit line at top 650
         * (gap 150) is taken and one at 720 (gap 220) is not.
         */
        public void updateClosestDistance(Text digitText) {
            if (digitText == null) {
                return;
            }

            int yDistance = Math.abs(text.getBoundingBox().top - digitText.getBoundingBox().top);
            if (yDistance < closestYDistance && yDistance < CREDIT_CARD_MAX_RANGE) {
                closestYDistance = yDistance;
                this.closestText = digitText;
            }
        }

        @Override
        public int compareTo(CreditCardCandidate another) {
            return closestYDistance - another.closestYDistance;
        }
    }
}
