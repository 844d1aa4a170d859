// Stand-in for the mobile ads service, which is not rebuilt here: it keeps the request
// configuration and reports initialization at once, with no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus initializationStatus);
    }

    /** Handed to the listener; the stand-in has no adapters to report on. */
    public static class InitializationStatus {
    }

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously, before returning; the real SDK initializes asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
