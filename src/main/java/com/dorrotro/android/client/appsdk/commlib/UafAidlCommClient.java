/*
 * An ICommunicationClient that sends UAF requests through an AIDL service. getServiceModuleList
 * returns the package names of services that handle the UAF client MIME type, keeping only
 * preloaded apps when usePreloadedOnly is set. sendRequest hands the Intent and callback to the
 * UafAppSdkAidl singleton. If that throws ServiceException, the callback gets NOT_INSTALLED
 * instead. Request ids are not tracked: sendRequest always returns 0, and the other request
 * methods do nothing.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkAidl;

import java.util.ArrayList;
import java.util.List;

public class UafAidlCommClient implements ICommunicationClient
{
  public static final String LOG_TAG = UafAidlCommClient.class.getSimpleName();
  public final Context context;

  //
  // Constructor
  //
  public UafAidlCommClient(Context context) {

    this.context = context;
  }

  @Override
  //
  // Get a list of FIDO clients implementing AIDL protocol and
  // filter out non-preloaded apps if requested
  //
  public String[] getServiceModuleList(String serviceDescriptor)
  {
    Logger.i(LOG_TAG, "getServiceModuleList() called.");
    AppFinder appFinder = new AppFinder(context, "application/fido.uaf_client+json");

    // This looks up services, not activities as the intent client does.
    List<ResolveInfo> resolveInfoList = appFinder.getServiceApps();
    if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
      // The return value of removeUserApps is not used; the same list is read in the loop below.
      appFinder.removeUserApps(resolveInfoList);
    }
    List<String> serviceModuleList = new ArrayList<>();
    for (ResolveInfo resolveInfo : resolveInfoList) {
      // serviceInfo is read because each entry is a service. A package with several matching
      // services appears more than once.
      serviceModuleList.add(resolveInfo.serviceInfo.packageName);
    }

    return serviceModuleList.toArray(new String[0]);
  }

  @Override
  public long sendRequest(String dest, String method, Object request, ICommunicationClientResponse callback)
  {
    // The request must be an Intent; any other type throws ClassCastException to the caller.
    Intent intent = (Intent)request;
    try
    {
      // The response reaches callback through UafAppSdkAidl, not through the return value.
      UafAppSdkAidl.Instance().process(intent, callback);
    }
    catch (UafAppSdkAidl.ServiceException ex) {
      Logger.e(LOG_TAG, "Failed process AIDL request", ex);
      FidoOut fidoOut = new FidoOut();
      fidoOut.fidoStatus = ResultType.NOT_INSTALLED;
      // A failure is reported before the method returns, with null as the first argument.
      callback.onResponse(null, fidoOut);
    }
    return 0;
  }

  @Override
  public void postRequest(String dest, String method, Object request)
  {
    // Not used
  }

  @Override
  public void removeRequest(long requestId)
  {
    // Not used
  }

  @Override
  public void waitForResponse(long requestID)
  {
    // Not used
  }
}
