/*
 * Builds JSON-shaped text by string concatenation for one package and SKU mapping. The text
 * describes a dynamic in-app price with a fixed default entry and a caller-given CA entry, both in
 * CAD, nested under a one-hour ttlSeconds.
 */
package ca.selviza.turbotaxuniversal.appshell.model.DynamicPrices;

public class DynamicPricePayload {
    String package_name;
    String sku_mapping;
    PriceDetails default_price;
    PriceDetails prices;

    /**
     * priceMacro goes into the CA entry unchanged, while the default entry always gets the fixed
     * amount below.
     */
    public DynamicPricePayload(String packageName, String skuMapping, int priceMacro){
        package_name = packageName;
        sku_mapping = skuMapping;
        default_price = new PriceDetails("defaultPrice", 19_990_000 ,"CAD");
        prices = new PriceDetails("CA", priceMacro, "CAD");
    }

    @Override
    public String toString() {
        return  "{" +
                "\"package_name\": \""+ package_name + "\","+
                "\"sku_mapping\": \""+ sku_mapping + "\","+
                "\"payload\": {" +
                "\t\"ttlSeconds\":3600," +
                "\t\"dynamicPriceDetails\":{" +
                "\t\"inAppPriceDetails\":{" +
                default_price.toString() +
                "\t\t,\t\t\"prices\":{" +
                prices.toString() +
                "\t\t}" +
                "}\t}}}";
    }
}
