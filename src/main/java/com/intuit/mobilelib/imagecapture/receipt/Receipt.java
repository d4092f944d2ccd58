/*
 * Holds what a receipt scan produced: transaction date and time, card type, the card's last four
 * digits, subtotal, sales tax, total, an id, the raw recognised text and a list of label/value
 * text pairs. Every value is a string that stays null until its setter is called, so a partly read
 * receipt leaves the rest null. hasGotResult reports whether any of a chosen subset of fields was
 * filled, and toString lays all fields out as a readable report.
 */
package com.intuit.mobilelib.imagecapture.receipt;

import android.util.Pair;

import com.google.android.gms.vision.text.Text;

import java.util.ArrayList;
import java.util.List;

public class Receipt {

    private String cardType;
    private String creditCardLast4Digit;
    private String id;
    /**
     * Created empty with the object so addLineItem never needs a null check; getLineItems hands
     * out this same list, so changes made through it show up here.
     */
    private List<Pair<Text, Text>> lineItems = new ArrayList<>();
    private String rawData;
    private String salesTax;
    private String subtotal;
    private String total;
    private String transactionDate;
    private String transactionTime;

    /**
     * Pairs are appended in call order and duplicates are kept.
     */
    public void addLineItem(Text label, Text totalValue) {
        lineItems.add(new Pair<>(label, totalValue));
    }

    public String getCardType() {
        return cardType;
    }

    public String getCreditCardLast4Digit() {
        return creditCardLast4Digit;
    }

    public String getId() {
        return id;
    }

    public List<Pair<Text, Text>> getLineItems() {
        return lineItems;
    }

    public String getRawData() {
        return rawData;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTotal() {
        return total;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    /**
     * Only date, time, last four digits, card type, tax and subtotal count here; a receipt with
     * just a total, id or raw data still returns false.
     */
    public boolean hasGotResult() {
        return transactionDate != null || transactionTime != null
                || creditCardLast4Digit != null
                || cardType != null || salesTax != null || subtotal != null;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreditCardLast4Digit(String creditCardLast4Digit) {
        this.creditCardLast4Digit = creditCardLast4Digit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    @Override
    public String toString() {
        // Unset fields print as the word null through string concatenation, and the raw text is
        // appended last, after its own heading.
        return "\n===========================================" +
                "\nID" +
                "\n" + id +
                "\n===========================================" +
                "\n===========================================" +
                "\n DATE, TIME, AND, TOTAL" +
                "\n===========================================" +
                "\nTransaction Date\t\t\t=>\t" + transactionDate +
                "\nTransaction Time\t\t\t=>\t" + transactionTime +
                "\nCard type\t\t\t=>\t" + cardType +
                "\nCredit card last 4 digit\t\t\t=>\t" + creditCardLast4Digit +
                "\nSubtotal\t\t\t=>\t" + subtotal +
                "\nTax\t\t\t=>\t" + salesTax +
                "\nTotal\t\t\t=>\t" + total +
                "\n===========================================" +
                "\n RAW DATA" +
                "\n===========================================" +
                "\n" +
                rawData;
    }
}
