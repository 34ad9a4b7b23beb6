package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

/**
 * Cloud search requests: a(listener) sets the listener; a, b and c send a search, a detail search
 * and a reverse geocoding request with the given query and tell whether it was sent.
 */
public interface ICloudCenter {

    void a(CloudListener listener);

    boolean a(String params);

    boolean b(String params);

    boolean c(String params);
}
