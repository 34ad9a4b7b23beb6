package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b_2 extends HttpClient.ProtoResultCallback {

    final a_2 a;

    b_2(a_2 client) {
        this.a = client;
    }

    /**
     * NETWORK_ERROR reports -3. Every other failure reports 1.
     */
    @Override
    public void onFailed(HttpClient.HttpStateError state) {
        //根据错误信息做判断处理
        if (state == HttpClient.HttpStateError.NETWORK_ERROR)
            this.a.a(-3);
        else
            this.a.a(1);
    }

    @Override
    public void onSuccess(String result) {
        this.a.h = result;

        // Off the main thread, the response is posted to handler g.
        if (this.a.a())
            this.a.f(result);
        else
            this.a.g.post(new c(this, result));
    }

}
