package com.baidu.platform.comjni.map.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSearchClientTest {

    private final List<String> calls = new ArrayList<>();
    private final CloudSearchClient client = new CloudSearchClient();

    @Before
    public void listen() {
        client.setListener(new CloudListener() {
            @Override
            public void onGetSearchResult(CloudSearchResult result, int status) {
                calls.add("search " + status + " " + result.status);
            }

            @Override
            public void onGetDetailSearchResult(DetailSearchResult result, int status) {
                calls.add("detail " + status + " " + result.status);
            }

            @Override
            public void onGetCloudRgcResult(CloudRgcResult result, int status) {
                calls.add("rgc " + status + " " + result.status);
            }
        });
    }

    @Test
    public void withoutATokenEachRequestKindEndsInItsMinusFourCallback() {
        assertFalse(client.search("q=rice"));
        assertFalse(client.detailSearch("uid=1"));
        assertFalse(client.rgcSearch("location=30,114"));
        assertFalse(client.search(""));
        assertEquals(List.of("search -4 0", "detail -4 0", "rgc -4 0"), calls);
    }

    @Test
    public void answersAndFailuresGoToTheCallbackOfTheLatestRequestKind() throws Exception {
        CloudSearchCallback callback = new CloudSearchCallback(client);
        client.detailSearch("uid=1");
        calls.clear();
        callback.onSuccess("{\"status\":0}");
        callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
        client.rgcSearch("location=30,114");
        callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
        callback.onSuccess("not json");
        Thread background = new Thread(() -> callback.onSuccess("{\"status\":2}"));
        background.start();
        background.join();
        assertEquals(List.of("detail 0 0", "detail -3 0", "rgc -4 0", "rgc 1 0"), calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("detail 0 0", "detail -3 0", "rgc -4 0", "rgc 1 0", "rgc 2 2"), calls);
    }
}
