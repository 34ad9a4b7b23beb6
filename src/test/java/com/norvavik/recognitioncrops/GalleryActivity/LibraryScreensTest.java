package com.norvavik.recognitioncrops.GalleryActivity;

import static com.norvavik.recognitioncrops.TestSupport.resId;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.ImgBaseBean;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.adapter.ImgListAdapter;
import com.norvavik.recognitioncrops.adapter.KnowledgeBaseAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The library search and the details screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private static DetailsOfPlantActivity details(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsOfPlantActivity.class);
        return Robolectric.buildActivity(DetailsOfPlantActivity.class, code == null ? intent : intent.putExtra("code", code)).setup().get();
    }

    private static String text(DetailsOfPlantActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchListsEntriesByNameThatOpenDetails() throws Exception {
        LibrarySearchActivity activity = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.editSearch);
        input.setText("稻");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = activity.findViewById(R.id.listSearch);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        TextView name = results.getAdapter().getView(1, null, results).findViewById(R.id.tvTitle);
        assertEquals("稻飞虱", name.getText().toString());
        results.performItemClick(null, 1, 1);
        assertEquals("1004", shadowOf(activity).getNextStartedActivity().getStringExtra("code"));

        TestSupport.offline(true);
        try {
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> "请求失败，请查看网络是否连接后，重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.offline(false);
        }
    }

    /** A row showing an entry's thumbnail is reused for one without: the placeholder stays. */
    @Test
    public void aReusedRowForAnEntryWithoutThumbnailKeepsThePlaceholder() throws Exception {
        LibrarySearchActivity activity = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        ListView parent = activity.findViewById(R.id.listSearch);
        List<ImgBaseBean.DataBean> entries = new Gson().fromJson(
                "{\"data\":[{\"name\":\"a\",\"thumb\":\"rice.png\"},{\"name\":\"b\",\"thumb\":\"\"}]}", ImgBaseBean.class).getData();
        ImgListAdapter listAdapter = new ImgListAdapter(activity, entries);
        View row = listAdapter.getView(1, listAdapter.getView(0, null, parent), parent);
        KnowledgeBaseAdapter cardAdapter = new KnowledgeBaseAdapter(activity);
        cardAdapter.setData(entries);
        KnowledgeBaseAdapter.KnowledgeViewHolder holder = cardAdapter.onCreateViewHolder(parent, 0);
        cardAdapter.onBindViewHolder(holder, 0);
        cardAdapter.onBindViewHolder(holder, 1);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(R.drawable.gray_background1, resId(((ImageView) row.findViewById(R.id.civPic)).getDrawable()));
        assertEquals(R.drawable.gray_background1, resId(((ImageView) holder.itemView.findViewById(R.id.civPic)).getDrawable()));
    }

    @Test
    public void detailsShowTheTextsAndImagesOfTheEntry() throws Exception {
        DetailsOfPlantActivity activity = details("1001");
        waitFor(() -> text(activity, R.id.tvDetailsName).length() > 0);
        assertEquals("稻瘟病", text(activity, R.id.tvDetailsName));
        assertEquals("叶片出现梭形褐色病斑，中央灰白色，严重时穗颈变褐枯死。", text(activity, R.id.tvDetailsSymptom));
        assertEquals("选用抗病品种，合理施肥，发病初期喷施三环唑。", text(activity, R.id.tvDetailsPrevention));
        assertEquals("水稻最重要的真菌病害之一，多雨高湿时易流行。", text(activity, R.id.tvDetailsSummary));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vpImg)).getAdapter().getCount());
    }

    @Test
    public void withoutACodeDetailsCloseAndAnUnknownCodeOrAFailedRequestToasts() throws Exception {
        assertTrue(details(null).isFinishing());
        DetailsOfPlantActivity unknown = details("9999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无数据。", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(unknown, R.id.tvDetailsName));

        TestSupport.offline(true);
        try {
            details("1001");
            waitFor(() -> "请求失败，请查看网络是否连接后，重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.offline(false);
        }
    }
}
