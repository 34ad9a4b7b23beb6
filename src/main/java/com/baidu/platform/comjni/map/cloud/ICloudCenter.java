package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

/**
 * Cloud search requests: setListener sets the listener; search, detailSearch and rgcSearch send a
 * search, a detail search and a reverse geocoding request with the given query and tell whether it
 * was sent.
 */
public interface ICloudCenter {

    void setListener(CloudListener listener);

    boolean search(String params);

    boolean detailSearch(String params);

    boolean rgcSearch(String params);
}
