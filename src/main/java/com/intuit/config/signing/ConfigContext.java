package com.intuit.config.signing;

/**
 * Where the signed configuration is served and how it is checked: host, branch, app id, profiles
 * (layered in order) and the keys (HMAC secrets or PEM RSA public keys).
 */
public class ConfigContext {

    public String configHostName;
    public String branch;
    public String appId;
    /**
     * Null or empty entries are skipped when setUp builds the key list.
     */
    public String[] secrets;
    public String[] profiles;
}
