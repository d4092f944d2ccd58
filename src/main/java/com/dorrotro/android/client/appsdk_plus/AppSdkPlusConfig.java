package com.dorrotro.android.client.appsdk_plus;

import com.dorrotro.android.client.appsdk.ProtocolType;

/**
 * Used for initialization of AppSDKPlus instance.
 * regServerURL, authServerURL and sendDiscoveryInfo values are used during
 * authentication, registration and transaction operations.
 *
 * <li>regServerURL: Use for registration. e.g. https://www.example.com:9443/regserver</li>
 * <li>authServerURL: Use for authentication and transaction. e.g. https://www.example.com:9443/uafserver</li>
 * <li>sendDiscoveryInfo: Indicate if client should send client information (DiscoveryInfo) to the authentication server</li>
 */
public class AppSdkPlusConfig
{
    public String regServerURL;
    public String authServerURL;
    public boolean sendDiscoveryInfo;
    public String restClientParams;
    /**
     * Defaults to UAF when setProtocolType is never called.
     */
    public ProtocolType protocolType = ProtocolType.UAF; // default is UAF
    /**
     * False (local mode) unless setRemote(true) is called.
     */
    public boolean remote; // remote or local mode

    /**
     * Initialization
     *
     * @param regServerURL registration server end point
     * @param authServerURL authentication server end point
     * @param sendDiscoveryInfo set true to indicate sending client information during operations.
     * @param restClientParams provide custom configuration parameters for RestClient
     */
    public AppSdkPlusConfig(String regServerURL,
                            String authServerURL,
                            String restClientParams,
                            boolean sendDiscoveryInfo)
    {
        this.regServerURL = regServerURL;
        this.authServerURL = authServerURL;
        this.restClientParams = restClientParams;
        this.sendDiscoveryInfo = sendDiscoveryInfo;
    }

    /**
     * Copy constructor
     *
     * @param appSdkPlusConfig the object to copy
     */
    public AppSdkPlusConfig(AppSdkPlusConfig appSdkPlusConfig)
    {
        this(appSdkPlusConfig.regServerURL, appSdkPlusConfig.authServerURL, appSdkPlusConfig.restClientParams, appSdkPlusConfig.sendDiscoveryInfo);
        this.protocolType = appSdkPlusConfig.protocolType;
        this.remote = appSdkPlusConfig.remote;
    }

    /**
     * Set the protocol type to be used during operations.
     * ProtocolType.UAF is set by default if not defined otherwise.
     *
     * @param protocolType protocol type
     * @return this for chaining
     */
    public AppSdkPlusConfig setProtocolType(ProtocolType protocolType)
    {
        this.protocolType = protocolType;
        return this;
    }

    /**
     * Configure the SDK to be in remote or local mode (local mode by default).
     *
     * @param remote true for remote mode, false for local mode.
     * @return this for chaining
     */
    public AppSdkPlusConfig setRemote(boolean remote)
    {
        this.remote = remote;
        return this;
    }

}
