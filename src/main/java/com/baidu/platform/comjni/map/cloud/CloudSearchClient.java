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
 * Cloud search client. Each request sets requestType (10001 search, 10002 detail, 10003 Rgc),
 * and the response or failure is sent to the listener callback for that kind.
 */
public class CloudSearchClient implements ICloudCenter {

    protected final Lock lock = new ReentrantLock();

    private CloudListener listener;
    private AsyncHttpClient httpClient;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    String lastResponse;
    private boolean appendToken = true;
    private boolean appendSign = true;
    private int requestType;

    public CloudSearchClient() {
        httpClient = new AsyncHttpClient();
    }

    /**
     * Sends a failure status with an empty result of the kind in requestType. Unknown kinds produce
     * no callback. The listener is called under lock, the same lock that guards setting it.
     */
    void reportFailure(int statusCode) {
        switch (requestType) {
            case 10001:
                CloudSearchResult cloudResult = new CloudSearchResult();
                lock.lock();
                try {
                    listener.onGetSearchResult(cloudResult, statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailResult, statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(rgcResult, statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The callback uses this to decide whether the response is parsed in place or posted to the
     * main thread.
     */
    final boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A null url means buildUrl gave up, so no request is sent and the caller gets false.
     */
    private boolean send(String url) {
        if (url == null)
            return false;
        httpClient.get(url, new CloudSearchCallback(this));
        return true;
    }

    /**
     * Token (if appendToken), then phone info, then sign. Sign must be appended last because
     * it is computed over the encoded query built so far. Null or empty params return null with no
     * callback. A missing token reports -4 before returning null.
     */
    private String buildUrl(String params) {
        if (params == null || params.equals(""))
            return null;
        String token = HttpClient.getAuthToken();
        if (token == null) {
            reportFailure(-4);
            return null;
        }
        String url = params;
        //添加token
        if (appendToken)
            url += "&token=" + AppMD5.encodeUrlParamsValue(token);
        //添加phoneInfo
        url += HttpClient.getPhoneInfo();
        //添加sign
        if (appendSign)
            url += "&sign=" + AppMD5.getSignMD5String(
                    Uri.parse(url).buildUpon().build().getEncodedQuery());
        return url;
    }

    /**
     * Malformed JSON is only logged and no callback fires. A field parse failure still delivers
     * the partly filled result with whatever status it holds.
     */
    final void deliverResponse(String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (requestType) {
            case 10001:
                CloudSearchResult result = new CloudSearchResult();
                try {
                    result.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetSearchResult(result, result.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailResult, detailResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener(CloudListener listener) {
        lock.lock();
        this.listener = listener;
        lock.unlock();
    }

    @Override
    public boolean search(String params) {
        String url;
        // Set before buildUrl, which reads appendToken; failure callbacks read requestType. The
        // latest call decides how every later response is routed.
        requestType = 10001;
        appendToken = false;
        url = buildUrl(params);
        return send(url);
    }

    @Override
    public boolean detailSearch(String params) {
        String url;
        requestType = 10002;
        appendToken = false;
        url = buildUrl(params);
        return send(url);
    }

    @Override
    public boolean rgcSearch(String params) {
        String url;
        requestType = 10003;
        // Only this request kind gets a token appended.
        appendToken = true;
        url = buildUrl(params);
        return send(url);
    }
}
