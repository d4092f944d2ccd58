/*
 * Builds the IAppSDK proxy for a protocol by loading its class by name through reflection. It
 * tries the local client before the remote one and keeps the first instance that constructs. If
 * neither location works, it throws an AppSDKException with NOT_INSTALLED.
 */
package com.dorrotro.android.client.appsdk;

import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;

public class AppSDKFactory {

    public static final String TAG = "AppSDKFactory";

    public static IAppSDK createInstance(ProtocolType protocolType) {
        IAppSDK sdk = null;

		String appSdkClassName;
		switch (protocolType) {
			case UAF:
				appSdkClassName = "com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy";
				break;
			case FIDO2:
				appSdkClassName = "com.dorrotro.android.client.appsdk.fido2.Fido2AppSDKProxy";
				break;
			default:
				appSdkClassName = null;
		}
		// try the local client first, then the remote one
		for (IAppSDK.ClientLocation clientLocation : new IAppSDK.ClientLocation[]{IAppSDK.ClientLocation.LOCAL_CLIENT, IAppSDK.ClientLocation.REMOTE_CLIENT}) {
			try {
				// The proxy class must have a public constructor that takes a ClientLocation. If
				// that constructor throws, the error arrives as an InvocationTargetException, is
				// logged, and the next location is tried.
				sdk = (IAppSDK) Class.forName(appSdkClassName)
						.getConstructor(IAppSDK.ClientLocation.class)
						.newInstance(clientLocation);
				Logger.i("ConfigReporter", "Client Proxy: "+protocolType + "_" + clientLocation);
				break;
			} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException e) {
				Logger.e(TAG, "Protocol type not supported", e);
			}
		}

        // sdk is still null only when neither location produced an instance.
        if (sdk == null) {
            throw new AppSDKException(ResultType.NOT_INSTALLED, "AppSDK for " + protocolType + " is not available");
        }

        return sdk;
    }
}
