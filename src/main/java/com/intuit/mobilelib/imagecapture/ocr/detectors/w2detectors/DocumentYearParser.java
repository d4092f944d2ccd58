package com.intuit.mobilelib.imagecapture.ocr.detectors.w2detectors;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.util.LogUtil;

import java.util.ArrayList;

/**
 * Parses a four-digit year from OCR text blocks, returning null when none is found or when more
 * than one block qualifies.
 */
public class DocumentYearParser {
    private static DocumentYearParser documentYearParser;
    private static Context context;

    private DocumentYearParser() {
    }

    /**
     * Every call replaces the shared static context, and the instance is created lazily without
     * any synchronization.
     */
    public static DocumentYearParser getDocumentYearParser(Context context) {
        if (documentYearParser == null) {
            documentYearParser = new DocumentYearParser();
        }
        DocumentYearParser.context = context;
        return documentYearParser;
    }

    public void destroy() {
        // Only the static reference is cleared, so the next call to getDocumentYearParser builds a
        // new instance.
        documentYearParser = null;
    }

    public String parse(final SparseArray<TextBlock> textBlocks) {

        /*A year is looked for only when more than 10 text blocks were detected.*/

        if (textBlocks == null || textBlocks.size() <= 10) {
            return null;
        }

        /*Numeric blocks that look like a year (2000-2099) are collected, the other numeric blocks
         * give the average text height used to pick the year*/
        int maxTextHeight = 0;
        // Counts the numeric blocks that are not years; their heights give the reference average.
        int textBlocksCountWithoutYears = 0;
        float totalHeight = 0;
        ArrayList<TextBlock> textBlocksWithPotentialYear = new ArrayList<>();
        for (int i = 0; i < textBlocks.size(); i++) {
            TextBlock textBlock = textBlocks.valueAt(i);
            int componentCount = textBlock.getComponents().size();
            // The block's whole value is tested once for each component, so a block with three
            // components adds its height three times.
            for (int j = 0; j < componentCount; j++) {
                String valueWithNoSpaces = textBlock.getValue().replaceAll(" ", "");
                LogUtil.d("VISION", "All values: " + valueWithNoSpaces);
                // The pattern needs at least two digits, with one optional character of any kind
                // between them, so "12" and "1,5" match but "7" does not.
                if (valueWithNoSpaces.replaceAll(" ", "").matches("[0-9]+.?[0-9]+")) {
                    String currentTextBlockValue = valueWithNoSpaces;
                    // Only 2000 to 2099 qualify; other values fall through to the height
                    // average.
                    if (currentTextBlockValue.length() == 4 && currentTextBlockValue.matches("20[0-9][0-9]")) {
                        textBlocksWithPotentialYear.add(textBlock);
                        LogUtil.d("VISION", "Year found : " + currentTextBlockValue);
                    } else {
                        textBlocksCountWithoutYears++;
                        int blockHeight = textBlock.getBoundingBox().bottom - textBlock.getBoundingBox().top;
                        totalHeight = totalHeight + blockHeight;
                        LogUtil.d("VISION", textBlocksCountWithoutYears + " : " + currentTextBlockValue + " + height = " + blockHeight);
                    }

                }
            }
        }

        if (textBlocksCountWithoutYears > 0) {
            // The cast applies to totalHeight before the division, so for heights summing to 95
            // over 4 blocks the average is 23.
            int averageHeight = (int) totalHeight / textBlocksCountWithoutYears;
            int textBlocksWithPotYearCount = 0;
            TextBlock yearTextBlock = null;
            for (TextBlock textBlock : textBlocksWithPotentialYear) {
                // A candidate counts when its own height is above the average.
                if (textBlock.getBoundingBox().bottom - textBlock.getBoundingBox().top > averageHeight) {
                    textBlocksWithPotYearCount++;
                    yearTextBlock = textBlock;
                }
            }

            if (textBlocksWithPotYearCount == 1) {
                // The candidate that passed the height test is returned.
                return yearTextBlock.getValue().replaceAll(" ", "");
            } else if (textBlocksWithPotYearCount > 1) {
                // More than one year candidate is logged as multiple forms and no year is returned.
                LogUtil.d("VISION", "Multi form detected!!");
            }
        }
        return null;
    }
}
