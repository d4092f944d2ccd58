/*
 * Holds one labelled price amount with its currency, and renders it as a JSON-style member: the
 * label mapped to an object with priceMicros and currency.
 */
package ca.selviza.turbotaxuniversal.appshell.model.DynamicPrices;

public class PriceDetails {
    String label;
    int priceMacros;
    String currency;

    PriceDetails(String initialLabel, int initialPriceMacros, String initialCurrency){
        label = initialLabel;
        priceMacros = initialPriceMacros;
        currency = initialCurrency;
    }

    @Override
    public String toString() {
        return "\"" + label + "\":{" +
                "\t\"priceMicros\":" + priceMacros + "," +
                "\"currency\":\"" + currency + "\"" +
                '}';
    }
}
