/*
 * Runs off the main thread, asking the app's API at Variables.Store_Version for this package's
 * newest version name. It returns the first line of the body, trimmed, and returns null for a
 * non-OK status, an empty body or any I/O failure. The result goes to the task's onPostExecute,
 * which a caller's subclass can override.
 */
package com.dorvovex.SoudiSocial.Version;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovex.SoudiSocial.Variables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gives the store's newest version name of this package, or null when it can't be had.
 */
public class VersionChecker extends AsyncTask<String, String, String> {

    private final Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The package name is passed as the id query parameter.
            HttpURLConnection connection = (HttpURLConnection) new URL(Variables.Store_Version + "?id=" + context.getPackageName()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 counts as unknown and gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                // Only the first line of the body is read; an empty body makes readLine return
                // null, and null is returned.
                String version = reader.readLine();
                return version == null ? null : version.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
