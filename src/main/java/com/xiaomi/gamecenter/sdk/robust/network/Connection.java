/*
 * Runs HTTP requests and returns the body of a 200 response as text, either as a GET with a
 * sorted, URL-encoded query built from stored parameters or as a POST with a body given by the
 * caller. requestFile instead streams a 200 response into a file. Callers add parameters, choose
 * the method with setMethod, then call execute, which records the response code and headers in
 * fields that the getters read afterwards. Any thrown error sets the code to -1, and execute uses
 * this as its signal to retry when retry is on. The retry count, the URL and the last response
 * persist on the instance between calls.
 */
package com.xiaomi.gamecenter.sdk.robust.network;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.robust.MiPatchCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class Connection {
    private static final String GET = "GET";
    private static final String POST = "POST";
    /**
     * Both timeouts are 10,000 ms.
     */
    private static final int CONN_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 10000;
    /**
     * With a cap of 3, a request that keeps failing is attempted up to four times in total.
     */
    public static final int MAX_TRY_COUNT = 3;
    /**
     * Set by each request that gets a response; null before the first one.
     */
    protected Map<String, List<String>> mResponseHeader;
    /**
     * For GET with parameters this becomes the base URL plus the query, and requestFile reads it
     * as is.
     */
    public String mUrlString;
    /**
     * The base is kept separately so that each GET rebuilds its query from it instead of appending
     * a second one.
     */
    private String mBaseUrlString;
    /**
     * 200 means success, -1 means an exception was thrown, and any other value is the server's
     * HTTP code; it is 0 before any request.
     */
    public int mResponseCode;
    /**
     * Both add methods drop empty values, so every stored value is non-empty.
     */
    private ConcurrentMap<String, String> mParamters;
    /**
     * Defaults to GET; setMethod(false) selects POST.
     */
    private boolean isGet;
    private boolean isEnableRetry;
    /**
     * execute never resets this, so the cap applies across all calls on one instance.
     */
    private int mTryCount;

    /**
     * A null or empty URL fails at construction with a RuntimeException.
     */
    public Connection(String urlString) {
        this.mParamters = new ConcurrentHashMap<>();
        this.isGet = true;
        this.isEnableRetry = false;
        if (TextUtils.isEmpty(urlString)) {
            throw new RuntimeException("Connection URL is Empty!!!!!!");
        } else {
            this.mBaseUrlString = this.mUrlString = urlString;
        }
    }

    private String doGet() {
        InputStream inputStream = null;
        String resultString = null;

        try {
            HttpURLConnection urlConnection = this.getHttpURLConnection(GET);
            // getResponseCode opens the connection itself, so GET needs no explicit connect call.
            this.mResponseCode = urlConnection.getResponseCode();
            this.mResponseHeader = urlConnection.getHeaderFields();
            // For any other code the result is null but the real code stays in mResponseCode; for
            // example, a 404 gives null with code 404, while a network error gives null with code
            // -1.
            if (this.mResponseCode == 200) {
                StringBuilder stringBuilder = new StringBuilder();
                inputStream = urlConnection.getInputStream();
                // readLine strips line terminators and the lines are joined directly, so a body of
                // "a\nb" comes back as "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                reader.close();
                resultString = stringBuilder.toString();
            }
        } catch (Throwable t) {
            // This overwrites a code already read, so a 200 whose body fails to read is reported
            // as -1.
            this.mResponseCode = -1;
            t.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return resultString;
    }

    private String doPost(String paramContent) {
        InputStream inputStream = null;
        String resultString = null;

        try {
            byte[] paramBytes = null;
            // A null or empty body sends a POST with no output stream and no length.
            if (!TextUtils.isEmpty(paramContent)) {
                paramBytes = paramContent.getBytes("UTF-8");
            }

            HttpURLConnection urlConnection = this.getHttpURLConnection(POST);
            if (paramBytes != null) {
                // Fixed-length mode declares the byte count up front, so the body streams without
                // being buffered whole.
                urlConnection.setFixedLengthStreamingMode(paramBytes.length);
                urlConnection.setDoOutput(true);
                BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                outputStream.write(paramBytes);
                outputStream.flush();
                outputStream.close();
            }

            // After getOutputStream the connection is already open; this call matters when no body
            // was written.
            urlConnection.connect();
            this.mResponseCode = urlConnection.getResponseCode();
            this.mResponseHeader = urlConnection.getHeaderFields();
            if (this.mResponseCode == 200) {
                StringBuilder stringBuilder = new StringBuilder();
                inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                reader.close();
                resultString = stringBuilder.toString();
            }
        } catch (Throwable t) {
            // Any failure, including encoding or write errors, gives -1 and a null result.
            this.mResponseCode = -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return resultString;
    }

    private HttpURLConnection getHttpURLConnection(String method) throws IOException {
        // For GET the sorted parameters are appended to the constructor's URL and kept in
        // mUrlString, so every attempt asks for the same URL and getUrlString returns it.
        if (TextUtils.equals(GET, method) && this.mParamters.size() > 0) {
            this.mUrlString = this.mBaseUrlString + "?" + this.paramsToString();
        }

        // GET without parameters and every POST use mUrlString unchanged; stored parameters are
        // never sent with a POST, only the body passed to execute.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(this.mUrlString).openConnection();
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(CONN_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIME_OUT);
        // Asks the server to close the socket after the response instead of keeping it alive.
        urlConnection.setRequestProperty("Connection", "close");
        return urlConnection;
    }

    public void addParamter(String key, String value) {
        // A null or empty key or value is silently dropped, and a repeated key overwrites the
        // earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.mParamters.put(key, value);
        }
    }

    /**
     * callback is called once for each entry added, so it must be non-null whenever the map holds
     * a non-empty value; entries with empty values are skipped and existing keys are overwritten.
     */
    public void addParamterMap(HashMap<String, String> paramMap, MiPatchCallback callback) {
        if (paramMap != null && paramMap.size() != 0) {
            Iterator<String> iterator = paramMap.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(paramMap.get(key))) {
                    String value = paramMap.get(key);
                    this.mParamters.put(key, value);
                    callback.log("MiPatchManager", "add param: " + key + "-" + value);
                }
            }
        }

    }

    /**
     * With POST selected, this sends no body.
     */
    public String execute() {
        return this.execute(null);
    }

    /**
     * Only -1 triggers a retry, and an HTTP error such as 500 does not; with retry on and no
     * network, attempts run while mTryCount goes 0, 1, 2, 3, four in all, and the last result
     * (null) is returned.
     */
    public String execute(String postContent) {
        String resultString = this.isGet ? this.doGet() : this.doPost(postContent);
        if (this.mResponseCode == -1 && this.isEnableRetry && this.mTryCount < MAX_TRY_COUNT) {
            ++this.mTryCount;
            resultString = this.execute(postContent);
        }

        return resultString;
    }

    public int getResponseCode() {
        return this.mResponseCode;
    }

    public Map<String, List<String>> getResponseHeader() {
        return this.mResponseHeader;
    }

    public String getUrlString() {
        return this.mUrlString;
    }

    /**
     * Returns null when there are no parameters; values are URL-encoded inside the JSON, so "a b"
     * becomes "a+b", and entries are in map order, not sorted.
     */
    public JSONObject paramsToJson() {
        if (this.mParamters != null && this.mParamters.size() != 0) {
            JSONObject joParameters = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = this.mParamters.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (!TextUtils.isEmpty(entry.getValue())) {
                    try {
                        joParameters.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (Exception ignored) {

                    }
                }
            }

            return joParameters;
        } else {
            return null;
        }
    }

    /**
     * Keys are sorted with a Collator for the default locale; for example, {b="2", a="x y"} gives
     * "a=x+y&b=2", and no parameters gives "".
     */
    public String paramsToString() {
        String resultString = "";
        if (this.mParamters != null && this.mParamters.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<String> keys = new ArrayList<>(this.mParamters.keySet());
            Collections.sort(keys, Collator.getInstance());
            Iterator<String> iterator = keys.iterator();

            while (iterator.hasNext()) {
                String k = iterator.next();
                stringBuilder.append(k).append("=");

                try {
                    stringBuilder.append(URLEncoder.encode(this.mParamters.get(k), "UTF-8"));
                } catch (Exception e) {
                    // If encoding fails, the key stays in the query with an empty value, as "k=".
                    stringBuilder.append("");
                }

                stringBuilder.append("&");
            }

            int len = stringBuilder.length();
            if (len > 1) {
                // Removes the trailing "&" left by the last pair.
                stringBuilder.deleteCharAt(len - 1);
                resultString = stringBuilder.toString();
            }
        }

        return resultString;
    }


    /**
     * Returns the response code, and only a 200 writes the file; an error during the copy returns
     * -1 and may leave a partial file.
     */
    public int requestFile(File file) {
        Log.e("Robust", "Connection requestFile url=" + this.mUrlString);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(this.mUrlString).openConnection();
            urlConnection.setRequestMethod(GET);
            // The same 10-second timeouts as getHttpURLConnection, so a silent server gives -1.
            urlConnection.setConnectTimeout(CONN_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.connect();
            this.mResponseCode = urlConnection.getResponseCode();
            this.mResponseHeader = urlConnection.getHeaderFields();
            if (this.mResponseCode == 200) {
                // FileOutputStream replaces any existing content of the file.
                outputStream = new FileOutputStream(file);
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                InputStream responseStream = urlConnection.getInputStream();
                // The body is copied in 1 KB chunks straight from the connection's stream.
                byte[] buffer = new byte[1024];

                int size;
                while ((size = responseStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                }

                responseStream.close();
                outputStream.close();
            }
        } catch (Throwable t) {
            this.mResponseCode = -1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {

            }
        }

        return this.mResponseCode;
    }

    /**
     * true selects GET and false selects POST for execute.
     */
    public void setMethod(boolean method) {
        this.isGet = method;
    }

    /**
     * true turns retry on.
     */
    public void setEnableRetry(boolean enableRetry) {
        this.isEnableRetry = enableRetry;
    }
}
