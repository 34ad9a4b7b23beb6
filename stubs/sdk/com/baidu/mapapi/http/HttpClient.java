/* Stand-in for the Baidu cloud search SDK, which no registry serves. */
package com.baidu.mapapi.http;

import android.os.Build;

public class HttpClient {

    /**
     * The token of the SDK's key check against its licence server, which can't be had here: it
     * always refuses.
     */
    public static String getAuthToken() {
        return null;
    }

    /**
     * The phone's details, as query parameters to append.
     */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT;
    }

    public enum HttpStateError {
        NETWORK_ERROR,
        SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {

        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError state);
    }
}
