package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class CloudSearchCallback extends HttpClient.ProtoResultCallback {

    final CloudSearchClient client;

    CloudSearchCallback(CloudSearchClient client) {
        this.client = client;
    }

    /**
     * NETWORK_ERROR reports -3. Every other failure reports 1.
     */
    @Override
    public void onFailed(HttpClient.HttpStateError state) {
        //根据错误信息做判断处理
        if (state == HttpClient.HttpStateError.NETWORK_ERROR)
            client.reportFailure(-3);
        else
            client.reportFailure(1);
    }

    @Override
    public void onSuccess(String result) {
        client.lastResponse = result;

        // Off the main thread, the response is posted to mainHandler.
        if (client.isOnMainThread())
            client.deliverResponse(result);
        else
            client.mainHandler.post(new ResponseDelivery(this, result));
    }

}
