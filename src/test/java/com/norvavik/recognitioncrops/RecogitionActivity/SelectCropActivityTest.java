/*
 * Follows the home tab's floating buttons into SelectCropActivity and from there to the
 * recognition screen. startFromHomeTab logs in, clicks an option and builds the crop screen from
 * the intent it captured. pickCrop taps a crop, checks that it was stored, and returns the next
 * intent: the camera for floata1 and the album for floata2. Results are fed back with
 * receiveResult, after which the crop screen forwards a file path to ToRecognitionActivity and
 * finishes.
 */
package com.norvavik.recognitioncrops.RecogitionActivity;

import static com.norvavik.recognitioncrops.TestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.UserActivity.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the home tab's floating options to the recognition screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectCropActivityTest {

    private SelectCropActivity startFromHomeTab(int option) throws Exception {
        // The camera's content URI depends on FileProvider's paths, so storage is pointed at
        // AppConfig's folder and the provider's cache is cleared first.
        TestSupport.useAppConfigStorage();
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "男");
        MainActivity main = startMain();
        main.findViewById(option).performClick();
        // startMain already cleared the permission request, so the next started intent is the one
        // from the click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCropActivity.class.getName(), intent.getComponent().getClassName());
        // The crop screen is built from the captured intent so that its extras reach it.
        return Robolectric.buildActivity(SelectCropActivity.class, intent).setup().get();
    }

    private static Intent pickCrop(SelectCropActivity activity, int position) {
        ListView crops = activity.findViewById(R.id.listCrops);
        crops.performItemClick(crops.getChildAt(position), position, position);
        // The chosen crop must be saved under ImageType in the "PDC" preferences before the next
        // screen starts.
        assertEquals(crops.getItemAtPosition(position), activity.getSharedPreferences("PDC", 0).getString("ImageType", ""));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutTheOptionsAskForLogin() {
        MainActivity main = startMain();
        main.findViewById(R.id.floata2).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("使用此功能请登录。", shadowOf(prompt).getMessage().toString());
        // When logged out, the click shows a dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the button click posted before the login intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCropAndAPhotoLeadToRecognition() throws Exception {
        SelectCropActivity activity = startFromHomeTab(R.id.floata1);
        Intent camera = pickCrop(activity, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content URI under the app's FileProvider authority.
        assertEquals("com.norvavik.recognitioncrops.fileprovider", output.getAuthority());

        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture leaves the screen open; only RESULT_OK moves on.
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToRecognitionActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        assertTrue(path.endsWith(".jpg") && path.contains("RecoginImage/MyPhoto"));
        // The photo's folder must already exist for the camera to write into it.
        assertTrue(new File(path).getParentFile().isDirectory());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlbumPhotoIsCopiedForRecognition() throws Exception {
        SelectCropActivity activity = startFromHomeTab(R.id.floata2);
        Intent album = pickCrop(activity, 0);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = File.createTempFile("album", ".jpg");
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        // The album answers with a file URI. The three bytes written here must reappear at the
        // forwarded path, which shows the activity copied them into its own file.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(next.getStringExtra("path")).toPath()));
        assertTrue(activity.isFinishing());
    }
}
