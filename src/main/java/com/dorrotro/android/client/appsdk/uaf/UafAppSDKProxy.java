/*
 * Forwards UAF requests from an app to a FIDO client: a client app on the device reached over AIDL
 * or intents, or an in-process processor loaded by class name. init picks the remote client once
 * per process, stores it in the static selectedClient, and initialises it. process builds an
 * intent carrying the UAF message, channel bindings and extensions, hands it to the communication
 * client chosen by createCommClient, and returns what waitForResponse yields. checkAuthPossible
 * wraps process with a CHECK_POLICY request built from a template.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.commlib.UafAidlCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafLocalCommClient;
import com.dorrotro.android.client.appsdk.common.AppSdkBase;
import com.dorrotro.android.client.appsdk.common.ClientPickerActivity;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkAidl;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

public class UafAppSDKProxy extends AppSdkBase {
    public final String TAG = UafAppSDKProxy.class.getSimpleName();
    /**
     * Shared by every instance in the process: the IPC kind and package of the picked remote
     * client. It is null until init picks one, and is cleared again by resetSelectedMfac or a
     * failed AIDL init.
     */
    public static Pair<IpcType, String> selectedClient;
    /**
     * Starts with no permits, so init blocks on acquire until callbackHandler receives a message.
     */
    public final Semaphore responseSemaphore2 = new Semaphore(0, true);
    /**
     * Runs on the main looper, and any message it gets releases one permit, waking init. Returning
     * false lets the Handler go on with its own handling.
     */
    public final Handler callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UafAppSDKProxy.this.responseSemaphore2.release();
            return false;
        }
    });

    public UafAppSDKProxy(IAppSDK.ClientLocation clientLocation) throws ClassNotFoundException {
        mClientLocation = clientLocation;
        // Loading the processor class here makes construction of a local proxy fail with
        // ClassNotFoundException when that class is absent, instead of failing at the first
        // request.
        if(mClientLocation == IAppSDK.ClientLocation.LOCAL_CLIENT) {
            Logger.i(TAG, "Using Local client");
            Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor");
        }
    }

    /**
     * Clearing the shared choice makes the next remote init run selectClient again, which may show
     * the picker.
     */
    public static void resetSelectedMfac() {
        selectedClient = null;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.UAF;
    }

    @Override
    public ResultType init(Context context) {
        ResultType result = super.init(context);
        // A base init that already ran is passed through as is, so the client is neither picked
        // nor initialised a second time.
        if (result == ResultType.ALREADY_INITIALIZED) {
            Logger.i(TAG, "UafAppSDKProxy init: " + result.toString());
            return result;
        } else if (result != ResultType.SUCCESS) {
            Logger.e(TAG, "UafAppSDKProxy AppSDKBase init failed with an error: " + result.toString());
            return result;
        }

        switch (mClientLocation) {
            case REMOTE_CLIENT:
                if (selectedClient == null) {
                    // The check is repeated under the class lock so that concurrent inits pick a
                    // client only once. Any picker shown by selectClient holds other inits waiting
                    // until it returns.
                    synchronized (UafAppSDKProxy.class) {
                        if(selectedClient == null) {
                            selectedClient = selectClient();
                        }
                    }
                    if (selectedClient == null) {
                        result = ResultType.NOT_INSTALLED;
                        break;
                    }
                }

                Logger.i("ConfigReporter","Client: " + selectedClient.first.name() + "/" + selectedClient.second);

                // Service clients are initialised over AIDL first. The returned result is not
                // acted on until the handler callback has arrived.
                if(selectedClient.first.equals(IpcType.Service)) {
                    Logger.i(TAG, "Trying initialize appsdk with AIDL");
                    result = UafAppSdkAidl.Instance().init(context.getApplicationContext(), callbackHandler, selectedClient.second);
                    //waiting for callback
                    try {
                        responseSemaphore2.acquire();
                    } catch (InterruptedException e) {
                        Logger.w(TAG, "Error while initializing App SDK with AIDL", e);
                        result = ResultType.FAILURE;
                    }

                    // A failed AIDL init clears the shared choice so the next init picks again,
                    // and it is reported as NOT_COMPATIBLE.
                    if (result != ResultType.SUCCESS) {
                        selectedClient = null;
                        result = ResultType.NOT_COMPATIBLE;
                    }
                }

                // Intent clients reach this step directly, since result is still SUCCESS from the
                // base init. Service clients reach it only after AIDL init succeeded.
                if(result == ResultType.SUCCESS) {
                    Logger.i(TAG, "Trying initialize appsdk with Intents");
                    result = ResultType.fromOutcome(UafAppSdkIntent.instance().init(context, null, selectedClient.second));
                }

                if (result == ResultType.SUCCESS) {
                    isInitialized = true;
                }
                break;
            case LOCAL_CLIENT:
                    // No binding is needed here, because the processor class was already checked
                    // in the constructor.
                    Logger.i(TAG, "Init done, returning SUCCESS");
                    isInitialized = true;
                    result = ResultType.SUCCESS;
                break;
            default:
                Logger.e(TAG, "Invalid client location parameter");
                throw new IllegalArgumentException("Invalid client location parameter");
        }

        return result;
    }

    @Override
    public ResultType checkAuthPossible(Activity callerActivity, String appId) {
        return checkAuthPossible(callerActivity, appId, null);
    }

    @Override
    public ResultType checkAuthPossible(Activity callerActivity, String appId, String filter) {
        FidoIn fi = new FidoIn();
        // A null appId is written into the template as an empty string.
        if(appId == null) {
            appId = "";
        }

        // A given filter is inserted as raw JSON for the policy field, so it must be a JSON policy
        // object. The default accepts UAFV1TLV with algorithms 1 to 9.
        String checkPolicyRequest = String.format("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"%s\",\"serverData\":\"any\"},\"challenge\":\"n_1rVKXiuEof6V9sjESwmMVmqXqEH7tWx2FWjAoZoMQ\",\"policy\":%s}]", appId, filter == null ? "{\"accepted\":[[{\"assertionSchemes\": [\"UAFV1TLV\"], \"authenticationAlgorithms\":[1, 2, 3, 4, 5, 6, 7, 8, 9] }]]}" : filter);

        fi.fidoRequest = checkPolicyRequest;
        fi.checkPolicyOnly = true;
        // createCommClient treats CHECK_POLICY as silent, so a Service client gets this request
        // over AIDL.
        fi.uafIntent = "CHECK_POLICY";
        fi.callerActivity = callerActivity;
        return process(fi).fidoStatus;
    }

    /**
     * How the picked client is reached. Service means the package also appeared in the AIDL
     * service list; Intent means intents only.
     */
    private enum IpcType {
        Intent,
        Service
    };

    @Override
    public FidoOut process(FidoIn fidoIn) {
        Logger.startTimer(TAG, "uafProxy.process");
        try {
            FidoOut out = new FidoOut();
            assertState();

            // A null intent type yields PROTOCOL_ERROR, while any type other than the three below
            // yields FAILURE.
            if (fidoIn.uafIntent == null) {
                return out.setStatus(ResultType.PROTOCOL_ERROR);
            }

            if (!fidoIn.uafIntent.equals(UAFIntentType.DISCOVER.toString()) && !fidoIn.uafIntent.equals(UAFIntentType.UAF_OPERATION.toString())
                    && !fidoIn.uafIntent.equals(UAFIntentType.CHECK_POLICY.toString())) {
                return out.setStatus(ResultType.FAILURE);
            }

            Gson gson = new GsonBuilder().create();

            Intent i = new Intent();
            i.putExtra("UAFIntentType", fidoIn.uafIntent);
            UAFMessage msg = new UAFMessage();
            // Extensions are merged into every header of the request JSON before it is wrapped in
            // a UAFMessage and serialised.
            msg.uafProtocolMessage = addExtensions(fidoIn.fidoRequest, fidoIn.extensions);
            i.putExtra("message", gson.toJson(msg));

            Map<String, String> channelBindings = fidoIn.channelBindings;
            if (channelBindings != null) {
                i.putExtra("channelBindings", gson.toJson(channelBindings));
            }
            if(fidoIn.remote) {
                // Only the presence of this key matters; its value is empty.
                i.putExtra("remote", "");
            }

            // Both kinds of communication client are created from callerActivity, so it is checked
            // before createCommClient runs.
            if (fidoIn.callerActivity == null) {
                throw new IllegalArgumentException("FidoIn.callerActivity is null");
            }

            //channelBindings should be set at this point
            ICommunicationClient commClient = createCommClient(fidoIn);
            if (commClient == null) {
                return out.setStatus(ResultType.NOT_INSTALLED);
            }
            // The reply goes to a CommunicationResponse, and the result returned is whatever
            // waitForResponse gives back.
            commClient.sendRequest("MFAC:NNL", null, i, new CommunicationResponse());
            return waitForResponse();
        } finally {
            // The timer is ended on every path, including the early returns and thrown exceptions.
            Logger.endTimer(TAG, "uafProxy.process");
        }
    }

    /**
     * Offers intent clients as candidates and consults the AIDL list only when the useAidlService
     * config flag is on. With no candidate left it returns null, with one it takes it without
     * asking, and with several it starts a picker and uses the returned index. The pick is tagged
     * Service when the same package is also an AIDL client. For example, intent clients [a, b],
     * AIDL clients [b] and a picked index of 1 give (Service, b).
     */
    public final Pair<IpcType, String> selectClient() {
        ICommunicationClient aidlCommClient = new UafAidlCommClient(mContext);
        ICommunicationClient intentCommClient = new UafIntentCommClient(mContext);
        // Stays empty when AIDL is disabled, so every pick is then tagged Intent.
        String [] fidoAIDLClients = new String[0];
        if(AppSDKConfig.getInstance(mContext).get(AppSDKConfig.Key.useAidlService).getAsBoolean()) {
            fidoAIDLClients = aidlCommClient.getServiceModuleList(null);
        }
        String[] fidoIntentClients = intentCommClient.getServiceModuleList(null);

        String packageName;
        // Only intent clients are candidates, so a package listed only as an AIDL service is never
        // offered.
        List<String> clientsList = new ArrayList<>(Arrays.asList(fidoIntentClients));

        ArrayList<String> uiList = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        Iterator<String> i = clientsList.iterator();
        while (i.hasNext()) {
            packageName = null;
            try {
                packageName = i.next();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                String applicationName;

                if (applicationInfo != null) {
                    applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
                } else {
                    // A label fallback for the case where the lookup gives no ApplicationInfo.
                    applicationName = mContext.getString(R.string.nnl_appsdk_unknown);
                }

                uiList.add(applicationName);
            } catch (final PackageManager.NameNotFoundException e) {
                // Removing packages that cannot be found keeps uiList labels at the same indexes
                // as clientsList entries, so a picked index maps to the right package.
                i.remove();
                Logger.e(TAG, "No application with " + packageName + " found", e);
            }
        }

        int selectedClientIndex = 0;
        if(clientsList.size() == 0) {
            return null;
        } else if(clientsList.size() > 1) {
            Intent intent = new Intent(mContext, ClientPickerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putStringArrayListExtra("CLIENTS_LIST", uiList);
            // A null result leaves index 0, which selects the first client.
            Integer pickedIndex = (Integer) ActivityStarter.startActivityForResult(mContext, intent, null, 0);
            if (pickedIndex != null) {
                selectedClientIndex = pickedIndex;
            }
        }

        String clientPackage = clientsList.get(selectedClientIndex);
        List<String> result = Arrays.asList(fidoAIDLClients);

        return result.contains(clientPackage) ? new Pair<IpcType, String>(IpcType.Service, clientPackage) : new Pair<IpcType, String>(IpcType.Intent, clientPackage);
    }

    /**
     * For a remote Service client, AIDL is used only for silent requests: CHECK_POLICY, DISCOVER,
     * or a message whose every headed entry has op Dereg. Anything else, and every Intent client,
     * goes over intents. For a local client it instantiates the processor class, then returns a
     * UafLocalCommClient.
     */
    public final ICommunicationClient createCommClient(FidoIn fidoIn) {
        ICommunicationClient commClient = null;

        switch(mClientLocation) {
            case REMOTE_CLIENT:
                boolean canUseAidl = false;
                if (selectedClient.first.equals(IpcType.Service)) {
                    if (UAFIntentType.CHECK_POLICY.toString().equals(fidoIn.uafIntent)) {
                        Logger.i(TAG, "The request is silent: CHECK_POLICY");
                        canUseAidl = true;
                    } else if(UAFIntentType.DISCOVER.toString().equals(fidoIn.uafIntent)) {
                        Logger.i(TAG, "The request is silent: DISCOVER");
                        canUseAidl = true;
                    } else {
                        boolean isDereg = true;
                        // Entries without a header are skipped, so an array with no headers counts
                        // as Dereg. For example, [{header:{op:Dereg}},{header:{op:Reg}}] stops at
                        // the second entry and falls back to intents.
                        JsonArray tmp = new JsonParser().parse(fidoIn.fidoRequest).getAsJsonArray();
                        for (JsonElement element : tmp) {
                            if(element.getAsJsonObject().has("header")) {
                                String op = element.getAsJsonObject().get("header").getAsJsonObject().get("op").getAsString();
                                if (!"Dereg".equals(op)) {
                                    isDereg = false;
                                    break;
                                }
                            }
                        }
                        if (isDereg) {
                            Logger.i(TAG, "The request is silent: Dereg");
                            canUseAidl = true;
                        } else {
                            Logger.i(TAG, "Fallback to Intent");
                        }
                    }
                }
                if (canUseAidl) {
                    Logger.i(TAG, "Use AIDL");
                    commClient = new UafAidlCommClient(fidoIn.callerActivity);
                } else {
                    commClient = new UafIntentCommClient(fidoIn.callerActivity);
                }
                break;
            case LOCAL_CLIENT:
                try {
                    Class<?> clazz = Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor");
                    Object obj = clazz.newInstance();
                    commClient = new UafLocalCommClient(fidoIn.callerActivity);
                } catch (Exception ex) {
                    Logger.e(TAG, "Error instantiating uaf local client", ex);
                }
                break;
        }

        return commClient;
    }

    /**
     * Appends the serialised extension list to the exts array of every header in the request
     * array, creating exts where absent, and returns the re-serialised JSON. With no list, or a
     * list with null extensions, the message is returned untouched. For example, with extensions
     * [y], headers with exts [x] and none become [x, y] and [y].
     */
    public final String addExtensions(String uafProtocolMessage, IExtensionList exts) {
        if(exts == null ||  exts.getExtensions() == null) {
            return uafProtocolMessage;
        }

        JsonArray tmp = new JsonParser().parse(uafProtocolMessage).getAsJsonArray();
        for (JsonElement element : tmp) {
            if(element.getAsJsonObject().has("header")) {
                JsonObject header = element.getAsJsonObject().get("header").getAsJsonObject();
                if (header.get("exts") == null) {
                    header.add("exts", new JsonArray());
                }

                Gson gson = new Gson();
                // The tree is rebuilt for each header, so no two headers share the same JSON
                // elements.
                JsonArray extensions = gson.toJsonTree(exts.getExtensions(), new TypeToken<ArrayList<IExtension>>(){}.getType()).getAsJsonArray();

                header.get("exts").getAsJsonArray().addAll(extensions);
            }
        }
        return tmp.toString();
    }
}
