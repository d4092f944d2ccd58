/*
 * The top-level JSON message. Its @Expose fields are the ones Gson includes when it is set to
 * serialize only exposed fields. It nests the sdk, app, device, server and notify sections, plus
 * protocol messages, auth infos and extensions. OperationID lists the operation names.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.Extension;

import java.util.List;

public class Message {

    @Expose
    public String version;

    @Expose
    public String operation;

    @Expose
    public String protocol;

    @Expose
    public Sdk sdk;

    @Expose
    public App app;

    @Expose
    public Device device;

    @Expose
    public Server server;

    @Expose
    public Notify notify;

    @Expose
    public String protocolMessage;

    @Expose
    public List<ProtocolMessage> protocolMessages;

    @Expose
    public String oobData;

    @Expose
    public List<AuthInfo> authInfos;

    @Expose
    public List<Extension> extensions;

    /**
     * Copies references only, so the nested objects and lists stay shared: a change made through
     * either message shows up in the other.
     */
    public void copy(Message message) {
        this.version = message.version;
        this.operation = message.operation;
        this.protocol = message.protocol;
        this.sdk = message.sdk;
        this.app = message.app;
        this.device = message.device;
        this.server = message.server;
        this.notify = message.notify;
        this.protocolMessage = message.protocolMessage;
        this.protocolMessages = message.protocolMessages;
        this.oobData = message.oobData;
        this.authInfos = message.authInfos;
        this.extensions = message.extensions;
    }

    public static enum OperationID {
        INIT_REG,
        FINISH_REG,
        INIT_AUTH,
        FINISH_AUTH,
        INIT_OOB_REG,
        FINISH_OOB_REG,
        INIT_OOB_AUTH,
        FINISH_OOB_AUTH,
        LIST_REG,
        DELETE_REG;
    }

}
