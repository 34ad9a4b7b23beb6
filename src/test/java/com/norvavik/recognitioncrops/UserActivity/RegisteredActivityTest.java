package com.norvavik.recognitioncrops.UserActivity;

import static com.norvavik.recognitioncrops.TestSupport.newPhone;
import static com.norvavik.recognitioncrops.TestSupport.resId;
import static com.norvavik.recognitioncrops.TestSupport.smsCode;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest {

    private RegisteredActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void fillForm(String phone, String code, String password, String confirm) {
        type(R.id.etAccentRegistered, phone);
        type(R.id.etMyCode, code);
        type(R.id.etPasswordRegistered, password);
        type(R.id.etRegisteredOk, confirm);
    }

    @Test
    public void registerWithTheSmsCodeStoresTheUserAndOpensMain() throws Exception {
        String phone = newPhone();
        type(R.id.etAccentRegistered, phone);
        activity.findViewById(R.id.tvObtainCode).performClick();
        String code = smsCode(phone);
        fillForm(phone, code, "secret1", "secret1");
        activity.findViewById(R.id.rbFemale).performClick();
        activity.findViewById(R.id.btnRegisted).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, UserPrefs.getInstance().getAccount(activity));
        assertEquals("secret1", UserPrefs.getInstance().getPassword(activity));
        assertTrue(UserPrefs.getInstance().getLoginStatus(activity));
        assertEquals("女", UserPrefs.getInstance().getUserSex(activity));
        assertEquals(200, TestSupport.post(com.norvavik.recognitioncrops.util.AppConfig.loginUrl,
                "userName", phone, "password", "secret1").getInt("code"));
    }

    @Test
    public void aRegisteredPhoneGetsTheServersMessage() throws Exception {
        String phone = newPhone();
        TestSupport.registerUser(phone, "secret1", "男");
        type(R.id.etAccentRegistered, phone);
        activity.findViewById(R.id.tvObtainCode).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号已注册。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() throws Exception {
        String phone = newPhone();
        type(R.id.etAccentRegistered, phone);
        activity.findViewById(R.id.tvObtainCode).performClick();
        String code = smsCode(phone);
        fillForm(phone, code.equals("000000") ? "111111" : "000000", "secret1", "secret1");
        activity.findViewById(R.id.btnRegisted).performClick();
        waitFor(() -> "注册失败，请重新注册。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserPrefs.getInstance().getLoginStatus(activity));
    }

    @Test
    public void formChecksSetTheIconsAndTheButton() {
        Button register = activity.findViewById(R.id.btnRegisted);
        fillForm("1390000000", "123456", "secret1", "secret1");
        assertEquals(R.drawable.selected_icon2, resId(((ImageView) activity.findViewById(R.id.ivRegA)).getDrawable()));
        assertEquals(R.drawable.button_background_gray, resId(activity.findViewById(R.id.tvObtainCode).getBackground()));
        assertFalse(register.isClickable());

        fillForm("13900000000", "123456", "secret1", "secret2");
        assertEquals(R.drawable.selected_icon, resId(((ImageView) activity.findViewById(R.id.ivRegA)).getDrawable()));
        assertEquals(R.drawable.button_background, resId(activity.findViewById(R.id.tvObtainCode).getBackground()));
        assertEquals(R.drawable.selected_icon2, resId(((ImageView) activity.findViewById(R.id.ivRegC)).getDrawable()));
        assertFalse(register.isClickable());

        fillForm("13900000000", "12345", "secret1", "secret1");
        assertFalse(register.isClickable());
        fillForm("13900000000", "123456", "secret", "secret");
        assertTrue(register.isClickable());
        assertEquals(R.drawable.button_background, resId(register.getBackground()));
        fillForm("13900000000", "123456", "a23456789012345678901", "a23456789012345678901");
        assertEquals(R.drawable.selected_icon2, resId(((ImageView) activity.findViewById(R.id.ivRegB)).getDrawable()));
        assertFalse(register.isClickable());
        assertEquals(R.drawable.button_background_gray, resId(register.getBackground()));
    }
}
