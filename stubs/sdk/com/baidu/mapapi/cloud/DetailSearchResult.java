/* Stand-in for the Baidu cloud search SDK, which no registry serves. */
package com.baidu.mapapi.cloud;

public class DetailSearchResult extends CloudStatusResult {
}
