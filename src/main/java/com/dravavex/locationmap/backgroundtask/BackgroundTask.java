package com.dravavex.locationmap.backgroundtask;

import android.content.Context;
import android.os.AsyncTask;

import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.PARSER_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one JSON request off the main thread. Call execute(url, body); the reply text reaches
 * the handler on the main thread through onFinish (2xx) or onError (exception or other code),
 * tagged with the parser type given here.
 */
public class BackgroundTask extends AsyncTask<String, Void, String> {

    /**
     * Applied separately to connecting and to reading, so one request can take up to about 30
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private ResultHandler handler;
    private PARSER_TYPE type;
    private APIREQUEST_TYPE requestType;
    private Map<String, String> headers;
    /**
     * Set when the request failed; onPostExecute then reports it instead of the reply text.
     */
    private String errorMessage;

    /**
     * The context is accepted for the callers' sake but not used (no progress dialog is shown).
     */
    public BackgroundTask(ResultHandler handler, Context context, PARSER_TYPE type, APIREQUEST_TYPE requestType, Map<String, String> headers) {
        this.handler = handler;
        this.type = type;
        this.requestType = requestType;
        this.headers = headers;
    }

    /**
     * params[0] is the url, params[1] the JSON body (may be empty). HTTP_POST is the only request
     * type.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Needed to write a body; a body is always written, even an empty one.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // A missing or null body is sent as an empty one.
            String body = params.length > 1 && params[1] != null ? params[1] : "";
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // For 400 and above, getInputStream throws, so the body comes from the error stream.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = readText(in);

            // Outside 2xx the text is still read, but onError then receives only "HTTP <code>" and
            // the text is dropped.
            if (code < 200 || code > 299) {
                errorMessage = "HTTP " + code;
            }
            return text;
        } catch (Exception e) {
            // Falls back to the exception's toString when it has no message, so onError never gets
            // null.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        } finally {
            // Runs on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8.
     */
    private static String readText(InputStream in) throws java.io.IOException {
        // The error stream is null when the server sent no body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String result) {
        // errorMessage is set in the background and read here on the main thread. A task runs only
        // once, so the value is never left over from an earlier request.
        if (errorMessage != null) {
            handler.onError(errorMessage, type);
        } else {
            handler.onFinish(result, type);
        }
    }
}
