/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The stand-in map needs no setting up. */
    public static void initialize(Context appContext) {
    }
}
