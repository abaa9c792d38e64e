package com.evvotra.mistrichacha_customer.Networkmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the wholesale calls. The base URL is read from the system
 * property "mistrichacha.server.url" (default "http://localhost:8080/") on every call, so a
 * changed setting takes effect; the client is rebuilt only when the URL changes.
 */
public class APIClient {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty("mistrichacha.server.url", "http://localhost:8080/");
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as the screens update views in them.
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
