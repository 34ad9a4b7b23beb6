/*
 * Runs ToRecognitionActivity against the server. recognize logs in a new user, stores a crop and a
 * fixed location in the "PDC" preferences the activity reads, and starts it with a photo path. The
 * activity uploads the photo and then fills a result text and a ViewPager of result pages. The
 * tests read the stored record back through recordListUrl and go on to SubmitInformationActivity
 * with that record's id. They also check a crop with no entries and an upload that fails.
 */
package com.norvavik.recognitioncrops.RecogitionActivity;

import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity;
import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.util.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recognition and the information submitted on it. */
@RunWith(RobolectricTestRunner.class)
public class ToRecognitionActivityTest {

    /**
     * Set by recognize and kept so that the record list can be queried for the same user.
     */
    private String phone;

    private ToRecognitionActivity recognize(String crop, String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        phone = TestSupport.logIn(context, "男");
        context.getSharedPreferences("PDC", 0).edit().putString("ImageType", crop)
                .putString("Location_Longitude", "116.4").putString("Location_Latitude", "39.9").commit();
        Intent intent = new Intent(context, ToRecognitionActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(ToRecognitionActivity.class, intent).setup().get();
    }

    /**
     * Only the file's existence matters for the upload; its three bytes are arbitrary.
     */
    private static String photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    private static TextView result(ToRecognitionActivity activity) {
        return activity.findViewById(R.id.tvRecognitionResult);
    }

    @Test
    public void theAnswerShowsResultPagesThatOpenDetailsAndTheSubmitPage() throws Exception {
        ToRecognitionActivity activity = recognize("玉米", photo());
        waitFor(() -> result(activity).getText().length() > 0);
        // Four names, each followed by two spaces. The progress row is hidden once the answer
        // arrives.
        assertEquals("玉米大斑病  丝黑穗病  玉米螟  黏虫  ", result(activity).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llCrrentUpdateing).getVisibility());
        ViewPager pager = activity.findViewById(R.id.vp);
        // Four results give five pages; the last one, index 4, carries the submit button.
        assertEquals(5, pager.getAdapter().getCount());

        pager.getChildAt(0).findViewById(R.id.civVpPic).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsOfPlantActivity.class.getName(), details.getComponent().getClassName());
        // The first page's picture opens details for the first result, code 1010.
        assertEquals("1010", details.getStringExtra("code"));

        JSONObject record = TestSupport.post(AppConfig.recordListUrl, "pageNum", "1", "userName", phone)
                .getJSONArray("data").getJSONObject(0);
        // The user is new, so index 0 is this upload. gis joins longitude and latitude from the
        // preferences, so 116.4 and 39.9 give "116.4#39.9".
        assertEquals("116.4#39.9", record.getString("imageGis"));
        assertEquals("玉米", record.getString("resultType"));

        pager.setCurrentItem(4);
        // Idling lets the pager lay out page 4 before its button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tvVpSend2).performClick();
        Intent submit = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.valueOf(record.getInt("id")), submit.getStringExtra("recId"));
        SubmitInformationActivity form = Robolectric.buildActivity(SubmitInformationActivity.class, submit).setup().get();
        form.findViewById(R.id.btnSubmit).performClick();
        // An empty name is refused with a toast.
        assertEquals("请输入作物或病虫害的名称。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etModifyString)).setText("玉米锈病");
        form.findViewById(R.id.btnSubmit).performClick();
        // The submission is asynchronous and the form finishes on success; the record then carries
        // the typed name in modifyString.
        waitFor(form::isFinishing);
        assertEquals("提交成功，谢谢！", ShadowToast.getTextOfLatestToast());
        assertEquals("玉米锈病", TestSupport.post(AppConfig.recordListUrl, "pageNum", "1", "userName", phone)
                .getJSONArray("data").getJSONObject(0).getString("modifyString"));
    }

    @Test
    public void aCropWithoutEntriesIsNotRecognised() throws Exception {
        ToRecognitionActivity activity = recognize("棉花", photo());
        waitFor(() -> result(activity).getText().length() > 0);
        assertEquals("图片未能识别", result(activity).getText().toString());
        assertEquals("图片无法识别。", ShadowToast.getTextOfLatestToast());
        // A crop without entries gives the unrecognised text, a toast and a single page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void aFailedUploadToastsAndReturnsToMain() throws Exception {
        // A path to no file makes the upload fail, so the activity toasts, starts MainActivity and
        // finishes.
        ToRecognitionActivity activity = recognize("水稻", "/no/such/photo.jpg");
        waitFor(activity::isFinishing);
        assertEquals("网络请求失败，请检查网络是否连接或稳定。", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
