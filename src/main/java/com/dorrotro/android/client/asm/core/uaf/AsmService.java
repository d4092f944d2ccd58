/*
 * Lets other apps send UAF requests through a bound service. Each bind returns a new binder. Each
 * sendRequest call finds the caller's package from its Binder UID and passes the request to a
 * newly created ASM instance. A static flag makes the SDK version line get logged once per
 * process.
 */
package com.dorrotro.android.client.asm.core.uaf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.asm.service.IUafAsmService;

/**
 * Bound service that passes UAF requests from calling apps
 * to an ASM instance.
 */
public class AsmService extends Service {
	
	public static final String TAG = AsmService.class.getSimpleName();
	/**
	 * Starts true and is cleared after the first accepted request, so the version line is written
	 * once per process, not once per call.
	 */
	public static boolean versionLogged = true;
	
	public class AsmServiceImpl extends IUafAsmService.Stub {	
		@Override
		public String sendRequest(String uafRequest) {			
			String callingPackage = null;
			final PackageManager pm = getApplicationContext().getPackageManager();
			// A UID can map to several packages when they share it, and only the first returned
			// name is used as the caller identity.
			String packages[] = pm.getPackagesForUid(this.getCallingUid());
			if (packages != null && packages.length != 0) {
				callingPackage = packages[0];
				Logger.i(TAG, String.format("Processing ASM service request from %s", callingPackage));
			} else {
				// A request whose UID resolves to no package gets null and never reaches the ASM.
				return null;
			}
            if(versionLogged)
            {
                Logger.i("ConfigReporter", String.format("ASMSDK Version : %s", "6.0.3.302"));
                versionLogged=false;
            }
			// A new ASM instance is built for every request, with the resolved package passed as
			// the caller.
			return AsmFactory.createAsmInstance(getApplicationContext()).process(uafRequest, null, callingPackage);
		}		
	}	

	@Override
	public IBinder onBind(Intent intent) {
		Logger.d(TAG, String.format("onBind: %s", intent.toString()));
		return new AsmServiceImpl();
	}

	@Override
	public void onCreate() {
		Logger.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy");
		stopSelf();
		super.onDestroy();
	}
}
