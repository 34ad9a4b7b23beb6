package com.norvavik.recognitioncrops.UserActivity;

import static com.norvavik.recognitioncrops.TestSupport.newPhone;
import static com.norvavik.recognitioncrops.TestSupport.smsCode;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @Test
    public void theSmsCodeLetsANewPasswordBeSetAndAWrongOneDoesNot() throws Exception {
        String phone = newPhone();
        TestSupport.registerUser(phone, "secret1", "男");
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etAccentModify)).setText(phone);
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("secret9");
        activity.findViewById(R.id.tvObtainCode2).performClick();
        String code = smsCode(phone);

        ((EditText) activity.findViewById(R.id.etMyCode2)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnModify).performClick();
        waitFor(() -> "验证码错误。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.getInstance().getLoginStatus(activity));

        ((EditText) activity.findViewById(R.id.etMyCode2)).setText(code);
        activity.findViewById(R.id.btnModify).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret9", UserPrefs.getInstance().getPassword(activity));
        assertEquals(phone, UserPrefs.getInstance().getAccount(activity));
        assertEquals(200, TestSupport.post(AppConfig.loginUrl, "userName", phone, "password", "secret9").getInt("code"));
    }
}
