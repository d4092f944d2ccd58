/*
 * Holds a dynamic price token string and an intuit_tid string.
 */
package ca.selviza.turbotaxuniversal.appshell.model.DynamicPrices;

public class GoogleDynamicPricingToken {
    String dynamic_price_token;
    String intuit_tid;
}
