package com.baidu.platform.comjni.map.cloud;

/**
 * Posted by CloudSearchCallback to CloudSearchClient's main-thread handler: hands the response
 * to CloudSearchClient.deliverResponse there.
 */
class ResponseDelivery implements Runnable {

    final CloudSearchCallback callback;
    final String response;

    ResponseDelivery(CloudSearchCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        this.callback.client.deliverResponse(this.response);
    }
}
