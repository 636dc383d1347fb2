/*
 * Downloads the body of a URL with a plain GET request and returns it as text. fetchUrl opens the
 * connection and passes the response stream to readStream, which gathers it line by line. When
 * fetchUrl catches an exception, it logs it and returns null instead of throwing.
 */
package com.lannodor.motivation.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUtil {

    private static final String TAG = "c";

    /**
     * Each line gets a '\n' appended, so a body "a\nb" comes back as "a\nb\n". If reading fails
     * partway, the lines read so far are returned. The stream is closed in every case.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    public String fetchUrl(String urlPath) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // An HTTP error status makes getInputStream throw an IOException, which lands in the
            // IOException branch and yields null.
            return readStream(new BufferedInputStream(urlConnection.getInputStream()));

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: "+e.getMessage(), e);
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: "+e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "IOException: "+e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        // Reached only after one of the catch blocks has logged an exception.
        return null;
    }

}
