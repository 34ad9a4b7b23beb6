/* Stand-in for the Baidu cloud search SDK, which no registry serves. */
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud answer: its status, read from the answer's "status".
 */
public class CloudStatusResult {

    public int status;

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
    }
}
