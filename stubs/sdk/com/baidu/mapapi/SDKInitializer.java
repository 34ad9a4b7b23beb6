/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
