/* Stand-in for the Baidu cloud search SDK, which no registry serves. */
package com.baidu.mapapi.cloud;

public interface CloudListener {

    void onGetSearchResult(CloudSearchResult result, int status);

    void onGetDetailSearchResult(DetailSearchResult result, int status);

    void onGetCloudRgcResult(CloudRgcResult result, int status);
}
