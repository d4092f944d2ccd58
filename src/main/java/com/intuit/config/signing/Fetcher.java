/*
 * Runs one HTTP request to a fixed URL as a Callable task. It reads the whole response body as
 * text, then packs that text, its UTF-8 bytes, the status code and the headers into a
 * ValidationResponseState tagged with the URL and request type. The stream, status and header
 * reads go through InstrumentationCallbacks hooks. Any IOException, including one from reading the
 * status, propagates out of call to whoever runs the task.
 */
package com.intuit.config.signing;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class Fetcher implements Callable<ValidationResponseState> {

    public Fetcher(URL url, RequestType requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    URL url;
    RequestType requestType;

    /**
     * Each call opens a new connection, so the same Fetcher can run more than once.
     */
    @Override
    public ValidationResponseState call() throws Exception {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(new Date());

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        // Lets the connection use a response cache if one is installed.
        urlConnection.setUseCaches(true);

        // No charset is given, so the body is decoded with the platform default. The UTF-8 bytes
        // stored later are a re-encoding of this text, not the raw body.
        InputStreamReader streamReader =
            new InputStreamReader(InstrumentationCallbacks.getInputStream(urlConnection));
        BufferedReader in = new BufferedReader(streamReader);
        StringBuffer response = new StringBuffer();
        Scanner scan = new Scanner(in);
        // The \Z delimiter matches only at end of input, so next() usually returns the whole body
        // in one token. An empty body leaves result as "".
        scan.useDelimiter("\\Z");
        String result = "";
        while (scan.hasNext()) {
            result += scan.next();
        }

        ValidationResponseState vrs = new ValidationResponseState(this.url, this.requestType);
        vrs.stringData = result;

        // Ensure UTF-8 Data
        vrs.data = vrs.stringData.getBytes(Charset.forName("UTF-8"));

        // Get HTTP Status Code
        int responseCode;

        // The hooks bracket the status read. On an IOException the error is reported to the hook
        // and then rethrown unchanged.
        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
        try{
            responseCode = urlConnection.getResponseCode();
            InstrumentationCallbacks.requestHarvestable(urlConnection);
        } catch(IOException responseCodeEx) {
            InstrumentationCallbacks.networkError(urlConnection, responseCodeEx);
            throw responseCodeEx;
        }
        vrs.httpStatusCode = responseCode;

        // Get HTTP Headers
        Map<String,List<String>> headerFields;
        // The header read gets the same pair of hooks as the status read above.
        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
        headerFields = urlConnection.getHeaderFields();
        InstrumentationCallbacks.requestHarvestable(urlConnection);
        vrs.headers = headerFields;

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(new Date());
        return vrs;
    }
}
