/*
 * Stand-in for the Fast Android Networking library's request (see AndroidNetworking): a GET on a
 * background thread whose body or error is handed to the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ANRequest {

    private final String url;

    public ANRequest(String url) {
        this.url = url;
    }

    /**
     * The priority is ignored and the same object comes back, whereas the Fast Android Networking
     * library uses the priority to order requests in its queue.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Answer() {
            @Override
            public void onBody(String body) throws JSONException {
                listener.onResponse(new JSONObject(body));
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        execute(new Answer() {
            @Override
            public void onBody(String body) {
                // Unlike the library, which parses the JSON body into the given type, this stub
                // only casts the raw body string, so any type but String throws ClassCastException
                // on the main thread.
                listener.onResponse(type.cast(body));
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Answer {
        void onBody(String body) throws JSONException;

        void onError(ANError error);
    }

    private void execute(final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ANError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        error = new ANError("HTTP " + status, status);
                    } else {
                        InputStream in = connection.getInputStream();
                        body = IOUtils.toString(in, StandardCharsets.UTF_8);
                        in.close();
                    }
                } catch (IOException e) {
                    error = new ANError(e.toString(), 0);
                }
                final String result = body;
                final ANError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            answer.onError(failure);
                            return;
                        }
                        try {
                            answer.onBody(result);
                        } catch (JSONException e) {
                            answer.onError(new ANError(e.toString(), 0));
                        }
                    }
                });
            }
        }).start();
    }
}
