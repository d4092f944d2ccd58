/*
 * Holds a SKU id and a recommended SKU id as plain ints; each reads as 0 until its setter is
 * called.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

public class SkuInfo {

    private int mSkuId;
    private int mRecommendedSkuId;

    public void setSkuId(int skuId) {
        mSkuId = skuId;
    }

    public int getSkuId() {
        return mSkuId;
    }

    public void setRecommendedSkuId(int recommendedSkuId) {
        mRecommendedSkuId = recommendedSkuId;
    }

    public int getRecommendedSkuId() {
        return mRecommendedSkuId;
    }
}
