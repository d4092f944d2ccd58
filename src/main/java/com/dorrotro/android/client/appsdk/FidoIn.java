/*
 * Request holder passed to IAppSDK.process. Gson serializes the @Expose fields when it is set to
 * require that annotation, while extensions, callerActivity and remote stay runtime-only.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtensionList;

import java.util.Map;

public class FidoIn {
	@Expose
	public String fidoRequest;
	@Expose
	public String origin;
	@Expose
	public String uafIntent;
	@Expose
	public Map<String, String> channelBindings;
	@Expose
	public String serverURL;

	@Expose
	public String requestParams;

	@Expose
	public boolean checkPolicyOnly = false;

	@Expose
	public boolean deferredCommit = false;

	public IExtensionList extensions;
	public Activity callerActivity;
	//is request sent from the remote or from the local
	public boolean remote;
}
