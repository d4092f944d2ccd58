package ca.selviza.turbotaxuniversal.appshell.config;

import android.content.Context;

import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil;

/**
 * This class accepts CaaS configurations & user preference for workflow decisions
 */

public class ManagedConfiguration {
    // outside production, the user preference overrides the CaaS value
    public static boolean isSkuStrikeThroughPriceVisible(Context ctx) {
        // Start from the CaaS value; in production it is returned unchanged.
        boolean result = Configuration.getSkuStrikethroughPriceVisibility();
        if (!Configuration.isProductionConfiguration()) {
            // Preference 0 forces the price visible, 1 hides it, and -1 or any other value keeps
            // the CaaS value.
            switch (SharedPreferencesUtil.isSkuStrikethroughPriceEnabled(ctx)) {
                case 0:
                    result = true;
                    break;
                case 1:
                    result = false;
                    break;
                case -1:
                default:
                    break;
            }
        }
        return result;
    }
}
