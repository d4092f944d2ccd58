/*
 * Sends one HTTP or HTTPS request with HttpURLConnection and keeps the outcome on the object. A
 * caller builds it with a URL and method, then configures headers, cookies, body, redirects and
 * TLS protocols through chained setters. Then it calls sendRequest, which fills statusCode,
 * responseHeaders, response and, for HTTPS, the server certificate in channelBindings. The getters
 * only hold results after sendRequest returns. Connect and read timeouts both come from the
 * requestTimeout setting in AppSDKConfig, and each read of the connection is reported to
 * AppDynamics InstrumentationCallbacks.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.util.Base64;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient
{
    public static final String TAG = HttpClient.class.getSimpleName();

    public enum HttpMethod
    {
        GET,
        POST,
        DELETE
    }


    /**
     * Used as milliseconds by HttpURLConnection; the read timeout copies the same value.
     */
    public final int connectTimeout;
    public final int readTimeout;
    public URL url;
    public HttpMethod method;
    public String body;
    /**
     * Empty until sendRequest runs, and empty again after it for any status whose body is not
     * read.
     */
    public String response = "";
    public boolean followRedirects = true;
    public Map<String, String> headers;
    public int statusCode;
    public Map<String, List<String>> responseHeaders;
    /**
     * Null until createChannelBindings runs; sendRequest triggers that only for HTTPS connections,
     * and getTlsCert reads this map directly.
     */
    public Map<String, String> channelBindings = null;
    /**
     * Used only for HTTPS connections; while it is null, the connection keeps its default factory.
     */
    public SSLSocketFactory sslSocketFactory;

    public HttpClient(String url, HttpMethod method, Context context) throws MalformedURLException
    {
        connectTimeout = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.requestTimeout).getAsInt();
        readTimeout = connectTimeout;

        this.url = new URL(url);
        this.method = method;
    }

    public final void logRequest(HttpURLConnection connection)
    {

        Logger.d(TAG, "The request headers: " + connection.getRequestMethod() + " " + connection.getURL() + " " + connection.getRequestProperties());
        if (this.body != null)
            Logger.d(TAG, "The request message: " + this.body);
    }

    /**
     * Joins with an existing Cookie header, new cookies first: adding "b=2" after "a=1" gives
     * "b=2;a=1".
     */
    public HttpClient addCookies(String cookies)
    {
        if (this.headers == null)
            this.headers = new HashMap<String, String>();
        else
            if (this.headers.containsKey("Cookie"))
                cookies += ";" + this.headers.get("Cookie");
        this.headers.put("Cookie", cookies);

        return this;
    }

    public HttpClient addHeader(String key, String value)
    {
        if (this.headers == null)
            this.headers = new HashMap<String, String>();

        this.headers.put(key, value);
        return this;
    }

    /**
     * Reading the header fields is wrapped in the same instrumentation calls that sendRequest uses
     * around each connection read.
     */
    public final void logResponse(HttpURLConnection connection)
    {
        InstrumentationCallbacks.requestAboutToBeSent(connection);
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        InstrumentationCallbacks.requestHarvestable(connection);
        Logger.d(TAG, "The response headers: " + headerFields);
        if (this.response != null)
            Logger.d(TAG, "The response message: " + this.response);
    }

    /**
     * Replaces any earlier map with four keys all set to null, so each call resets every binding.
     */
    public Map<String, String> createChannelBindings()
    {
        channelBindings = new HashMap<String, String>();
        channelBindings.put("serverEndPoint", null);
        channelBindings.put("tlsServerCertificate", null);
        channelBindings.put("cid_pubkey", null);
        channelBindings.put("tlsUnique", null);
        return channelBindings;
    }

    public HttpClient disableFollowRedirects()
    {
        this.followRedirects = false;
        return this;
    }

    public Map<String, String> getChannelBindings()
    {
        return this.channelBindings;
    }

    /**
     * Returns null when there are no response headers, the name is absent, or the index is past
     * the end. With two Set-Cookie values, index 1 gives the second value.
     */
    public String getHeader(String key, int index)
    {
        String value = null;
        if (responseHeaders != null)
        {
            List<String> values = responseHeaders.get(key);
            if (values != null && values.size() > index)
                value = values.get(index);
        }
        return value;
    }

    public List<String> getHeader(String key)
    {
        List<String> values = null;
        if (responseHeaders != null)
             values = responseHeaders.get(key);
        return values;
    }

    public String getResponse()
    {
        return this.response;
    }

    public int getStatusCode()
    {
        return this.statusCode;
    }

    /**
     * Needs channelBindings to exist; sendRequest creates it only for HTTPS connections.
     */
    public String getTlsCert()
    {
        return this.channelBindings.get("tlsServerCertificate");
    }

    public HttpClient sendRequest() throws IOException, CertificateEncodingException
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            // A custom socket factory applies only to HTTPS connections.
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null)
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setRequestMethod(method.name());
            connection.setInstanceFollowRedirects(this.followRedirects);
            // setRequestProperty replaces values, so each header key sends one value.
            if (this.headers != null)
            {
                for (String key : this.headers.keySet())
                    connection.setRequestProperty(key, this.headers.get(key));
            }
            // Logged before any output is opened, because HttpURLConnection refuses to read
            // request properties once connected.
            logRequest(connection);

            // A body is sent only if it is non-empty and the method is POST or DELETE; a GET never
            // sends one, whatever body holds.
            if (this.body != null && this.body.length() > 0 && this.method != HttpMethod.GET)
            {
                connection.setDoOutput(true);
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                OutputStream requestStream;
                try
                {
                    requestStream = connection.getOutputStream();
                    InstrumentationCallbacks.requestSent(connection);
                }
                catch (IOException e)
                {
                    // The failure is reported to instrumentation and then rethrown, so the caller
                    // still sees it.
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }
                DataOutputStream outputStream = new DataOutputStream(requestStream);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(this.body.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            try
            {
                // getResponseCode sends the request if it has not gone yet and blocks until the
                // status line arrives or the read timeout passes.
                this.statusCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            }
            catch (IOException e)
            {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            this.responseHeaders = connection.getHeaderFields();
            InstrumentationCallbacks.requestHarvestable(connection);
            // Only 200, 400, 401 and 500 have their bodies read. A 200 is read from the input
            // stream and the error codes from the error stream, because HttpURLConnection throws
            // when the input stream is read for error statuses.
            if (this.statusCode == HttpURLConnection.HTTP_OK || this.statusCode == HttpURLConnection.HTTP_BAD_REQUEST || this.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || this.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                InputStream response = (this.statusCode == HttpURLConnection.HTTP_OK ? InstrumentationCallbacks.getInputStream(connection) : InstrumentationCallbacks.getErrorStream(connection));
                // The error stream can be null when there is no body; an empty stream is read
                // instead, which gives an empty response.
                if (response == null)
                    response = new ByteArrayInputStream(new byte[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response, Charsets.utf8Charset));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                while ((line = reader.readLine()) != null)
                    responseBuilder.append(line);
                reader.close();
                this.response = responseBuilder.toString();
            }
            else
            {
                Logger.e(TAG, "HTTPs request failed with error code: " + statusCode + " : " + this.url.toString());
                this.response = "";
            }

            if (connection instanceof HttpsURLConnection)
                setTlsCert(Base64.encodeToString(((HttpsURLConnection) connection).getServerCertificates()[0].getEncoded(), Base64.URL_SAFE).replaceAll("(?:\\r\\n|\\n\\r|\\n|\\r)", ""));

            logResponse(connection);
        }
        finally
        {
            // Runs on success and on every exception, after the response has been fully read.
            if (connection != null)
                connection.disconnect();
        }
        return this;
    }

    /**
     * Replaces the Cookie header, unlike addCookies, which joins to it.
     */
    public HttpClient setCookies(String cookies)
    {
        return addHeader("Cookie", cookies);
    }

    public HttpClient setAllowedSSLProtocols(String[] protocols)
    {
        // Null keeps any earlier factory; otherwise a TlsSocketFactory built from the list is used
        // for later HTTPS requests.
        if (protocols != null)
            sslSocketFactory = new TlsSocketFactory(protocols);
        return this;
    }

    public HttpClient setFollowRedirects(boolean followRedirects)
    {
        this.followRedirects = followRedirects;
        return this;
    }

    public HttpClient setMessage(String body)
    {
        this.body = body;
        return this;
    }

    public void setTlsCert(String tlsServerCertificate)
    {
        createChannelBindings().put("tlsServerCertificate", tlsServerCertificate);
    }
}
