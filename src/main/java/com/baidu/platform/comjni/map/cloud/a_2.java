package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud search client. Each request stores its kind in b (10001 search, 10002 detail, 10003 Rgc),
 * and the response or failure is sent to the listener callback for that kind.
 */
public class a_2 implements ICloudCenter {

    protected final Lock a = new ReentrantLock();

    private CloudListener c;
    private AsyncHttpClient f;
    Handler g = new Handler(Looper.getMainLooper());
    String h;
    private boolean d = true;
    private boolean e = true;
    private int b;

    public a_2() {
        f = new AsyncHttpClient();
    }

    /**
     * Sends a failure status with an empty result of the kind in b. Unknown kinds produce no
     * callback. The listener is called under lock a, the same lock that guards setting it.
     */
    void a(int statusCode) {
        switch (b) {
            case 10001:
                CloudSearchResult cloudResult = new CloudSearchResult();
                a.lock();
                try {
                    c.onGetSearchResult(cloudResult, statusCode);
                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                a.lock();
                try {
                    c.onGetDetailSearchResult(detailResult, statusCode);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                a.lock();
                try {
                    c.onGetCloudRgcResult(rgcResult, statusCode);
                } finally {
                    a.unlock();
                }
                break;
            default:
                break;
        }
    }


    /**
     * b_2 uses this to decide whether the response can be parsed in place or must be posted to the
     * main thread.
     */
    final boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A null url means e() gave up, so no request is sent and the caller gets false.
     */
    private boolean d(String url) {
        if (url == null)
            return false;
        f.get(url, new b_2(this));
        return true;
    }

    /**
     * Token (only when d is set), then phone info, then sign. Sign must be appended last because
     * it is computed over the encoded query built so far. Null or empty params return null with no
     * callback. A missing token reports -4 before returning null.
     */
    private String e(String params) {
        if (params == null || params.equals(""))
            return null;
        String token = HttpClient.getAuthToken();
        if (token == null) {
            a(-4);
            return null;
        }
        String url = params;
        //添加token
        if (d)
            url += "&token=" + AppMD5.encodeUrlParamsValue(token);
        //添加phoneInfo
        url += HttpClient.getPhoneInfo();
        //添加sign
        if (e)
            url += "&sign=" + AppMD5.getSignMD5String(
                    Uri.parse(url).buildUpon().build().getEncodedQuery());
        return url;
    }

    /**
     * Malformed JSON is only logged and no callback fires. A field parse failure still delivers
     * the partly filled result with whatever status it holds.
     */
    final void f(String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (b) {
            case 10001:
                CloudSearchResult result = new CloudSearchResult();
                try {
                    result.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetSearchResult(result, result.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetDetailSearchResult(detailResult, detailResult.status);
                } finally {
                    a.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                a.lock();
                try {
                    c.onGetCloudRgcResult(rgcResult, rgcResult.status);
                } finally {
                    a.unlock();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void a(CloudListener listener) {
        a.lock();
        this.c = listener;
        a.unlock();
    }

    @Override
    public boolean a(String params) {
        String url;
        // b and d must be set before e(), since e() reads d and any failure callback reads b. The
        // latest call decides how every later response is routed.
        b = 10001;
        d = false;
        url = e(params);
        return d(url);
    }

    @Override
    public boolean b(String params) {
        String url;
        b = 10002;
        d = false;
        url = e(params);
        return d(url);
    }

    @Override
    public boolean c(String params) {
        String url;
        b = 10003;
        // Only this request kind gets a token appended.
        d = true;
        url = e(params);
        return d(url);
    }
}
