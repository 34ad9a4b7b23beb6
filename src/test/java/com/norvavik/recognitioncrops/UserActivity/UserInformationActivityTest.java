package com.norvavik.recognitioncrops.UserActivity;

import static com.norvavik.recognitioncrops.TestSupport.resId;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInformationActivityTest {

    private UserInformationActivity start(String sex) throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication(), sex);
        return Robolectric.buildActivity(UserInformationActivity.class).setup().get();
    }

    @Test
    public void showsTheAccountAndTheAvatarOfTheSexAndQuits() throws Exception {
        UserInformationActivity activity = start("男");
        assertEquals(UserPrefs.getInstance().getAccount(activity), ((TextView) activity.findViewById(R.id.tvUserPhone)).getText().toString());
        assertEquals(R.drawable.ic_head_portrait2, resId(((ImageView) activity.findViewById(R.id.ivUserIcon)).getDrawable()));
        UserInformationActivity female = start("女");
        assertEquals(R.drawable.ic_head_portrait3, resId(((ImageView) female.findViewById(R.id.ivUserIcon)).getDrawable()));

        female.findViewById(R.id.tvQuitLogin).performClick();
        assertFalse(UserPrefs.getInstance().getLoginStatus(female));
        assertTrue(female.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        UserInformationActivity activity = start("男");
        activity.findViewById(R.id.tvAboutProgram).performClick();
        CompanyInfoActivity about = Robolectric.buildActivity(CompanyInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersonCode)).getText().toString());
    }

    @Test
    public void anUpdateIsOfferedDownloadedAndOfferedForInstall() throws Exception {
        TestSupport.useAppConfigStorage();
        UserInformationActivity activity = start("男");
        activity.findViewById(R.id.tvProgramUpgrade).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前不是最新版本，是否更新", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
                && ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && "是否安装".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(20000, new File(activity.getFilesDir(), "newApp.apk").length());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void theLatestVersionIsToldSo() throws Exception {
        UserInformationActivity activity = start("女");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.1";
        activity.findViewById(R.id.tvProgramUpgrade).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前是最新版本。", ShadowToast.getTextOfLatestToast());
    }
}
