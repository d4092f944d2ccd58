package com.intuit.mobilelib.imagecapture.receipt.parser;

/**
 * A matched card type: its index in CreditCardParser's card list and the priority of the pattern
 * that matched (lower wins).
 */
public class CardType {
    public int cardIndex = -1;
    public int priority = Integer.MAX_VALUE;
}
