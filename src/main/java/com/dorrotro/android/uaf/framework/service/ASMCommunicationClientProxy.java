/*
 * Combines several ICommunicationClient instances, keyed SERVICE, INTENT and LOCAL, into one
 * client. getServiceModuleList asks the clients for ASM modules, prefixes each name with its key,
 * and records for every service module the intent module sharing its AAID (the text before the
 * first comma). sendRequest splits the destination at its prefix to pick a client, and sends
 * SERVICE requests other than GetInfo and Dereg through the INTENT client using that alias map, so
 * getServiceModuleList must run first. LOCAL is always queried; the other keys are queried only
 * while useRemoteAsm is true.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.garletra.android.framework.service.Mfac;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.commlib.UafAidlCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClient;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ASMCommunicationClientProxy implements ICommunicationClient {

    public interface ASMDestinationType {
        String ASM_SERVICE = "SERVICE";
        String ASM_INTENT = "INTENT";
        String ASM_LOCAL = "LOCAL";
    }
    final public Map<String, ICommunicationClient> clients;
    final public Map<String, String> serviceAliases = new HashMap<String, String>();
    public boolean useRemoteAsm = Mfac.Instance().getConfig().get(AppSDKConfig.Key.useRemoteASM).getAsBoolean();

    public ASMCommunicationClientProxy(Map<String, ICommunicationClient> clients) {
        this.clients = clients;

        // Only the first REMOTE entry in clientOrder is looked at; if intent or AIDL modules are
        // installed, remote ASMs are switched off.
        JsonArray jsonArray = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();

        for (JsonElement e: jsonArray) {
            if (e.getAsString().equalsIgnoreCase("REMOTE")) {
                Context context = Mfac.Instance().getContext();
                UafIntentCommClient intentClient = new UafIntentCommClient(context);
                String[] intentModules = intentClient.getServiceModuleList(null);
                UafAidlCommClient aidlClient = new UafAidlCommClient(context);
                String[] servicesModules = aidlClient.getServiceModuleList(null);
                if (intentModules.length > 0 || servicesModules.length > 0) {
                    useRemoteAsm = false;
                }

                break;
            }
        }
    }

    @Override
    public String[] getServiceModuleList(String moduleType) {

        List<String> res = new ArrayList<String>();
        // Aliases are rebuilt on each call, so entries for removed modules do not survive.
        serviceAliases.clear();
        String [] intentModules = null;
        String [] servicesModules = null;

        for (Map.Entry<String, ICommunicationClient> e : clients.entrySet()) {
            String key = e.getKey();
            ICommunicationClient client = e.getValue();
            if (key.equals(ASMDestinationType.ASM_LOCAL) || useRemoteAsm) {
                String [] modules = client.getServiceModuleList("ASM");
                if (modules != null && modules.length != 0) {
                    switch(key) {
                        // Service modules are not listed yet; only those matching an intent module
                        // are added below.
                        case ASMDestinationType.ASM_SERVICE:
                            servicesModules = modules;
                            break;

                        case ASMDestinationType.ASM_INTENT:
                            intentModules = modules;
                            for (String m: modules) {
                                res.add(ASMDestinationType.ASM_INTENT + "/" + m);
                            }
                            break;

                        case ASMDestinationType.ASM_LOCAL:
                            for (String m: modules) {
                                res.add(ASMDestinationType.ASM_LOCAL + "/" + m);
                            }
                            break;
                    }
                }
            }
        }

        // Example: intent module "A1,x" and service module "A1,y" give alias A1 to "A1,x" and add
        // "SERVICE/A1,y"; a service module with no matching intent AAID is left out.
        if (intentModules != null && servicesModules != null) {
            for (String intentModule : intentModules) {
                String aaid = intentModule.split(",")[0];
                for (String serviceModule: servicesModules) {
                    String serviceAaid = serviceModule.split(",")[0];
                    if (aaid.equals(serviceAaid)) {
                        serviceAliases.put(serviceAaid, intentModule);
                        res.add(ASMDestinationType.ASM_SERVICE + "/" + serviceModule);
                    }
                }
            }
        }
        return res.toArray(new String[0]);
    }

    @Override
    public void postRequest(final String destination, final String request, final Object data) {
    }

    @Override
    public long sendRequest(final String destination, final String request, final Object data, final ICommunicationClientResponse response) {
        // Destinations have the form "TYPE/module"; for "SERVICE/A1,y" with a request containing
        // neither GetInfo nor Dereg, the module becomes the alias "A1,x" sent via INTENT.
        String [] splitDst = destination.split("/");
        String moduleName;
        String clientType;
        // SERVICE destinations are sent through the INTENT client, using the intent module with the same AAID
        if (splitDst[0].equals(ASMDestinationType.ASM_SERVICE) && (!request.contains("GetInfo") && !request.contains("Dereg"))) {
            moduleName = serviceAliases.get(splitDst[1].split(",")[0]);
            clientType = ASMDestinationType.ASM_INTENT;
        } else {
            clientType = splitDst[0];
            moduleName = splitDst[1];
        }
        // Returns the request id produced by the chosen client.
        return clients.get(clientType).sendRequest(moduleName, request, data, response);

    }

    @Override
    public void removeRequest(long id) {
    }

    @Override
    public void waitForResponse(long id) {

    }
}
