package com.norvavik.recognitioncrops.UserActivity;

import static com.norvavik.recognitioncrops.TestSupport.newPhone;
import static com.norvavik.recognitioncrops.TestSupport.resId;
import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.TestSupport;
import com.norvavik.recognitioncrops.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.etUserAccent)).setText(account);
        ((EditText) activity.findViewById(R.id.etUserPassword)).setText(password);
    }

    @Test
    public void loginStoresTheUserAndRememberRefillsTheForm() throws Exception {
        String phone = newPhone();
        TestSupport.registerUser(phone, "secret1", "男");
        LoginActivity activity = start();
        fill(activity, phone, "secret1");
        ((CheckBox) activity.findViewById(R.id.remember)).setChecked(true);
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(activity::isFinishing);
        assertEquals(phone, UserPrefs.getInstance().getAccount(activity));
        assertEquals("secret1", UserPrefs.getInstance().getPassword(activity));
        assertTrue(UserPrefs.getInstance().getLoginStatus(activity));
        assertEquals("男", UserPrefs.getInstance().getUserSex(activity));

        LoginActivity again = start();
        assertEquals(phone, ((EditText) again.findViewById(R.id.etUserAccent)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.etUserPassword)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember)).isChecked());
        assertTrue(again.findViewById(R.id.btnLogin).isClickable());
    }

    @Test
    public void aWrongPasswordOrAFailedRequestIsToasted() throws Exception {
        String phone = newPhone();
        TestSupport.registerUser(phone, "secret1", "女");
        LoginActivity activity = start();
        fill(activity, phone, "secret2");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(UserPrefs.getInstance().getLoginStatus(activity));

        TestSupport.offline(true);
        try {
            activity.findViewById(R.id.btnLogin).performClick();
            waitFor(() -> "请求失败，请查看网络是否连接后，重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.offline(false);
        }
    }

    @Test
    public void accountAndPasswordChecksSetTheButton() {
        LoginActivity activity = start();
        Button login = activity.findViewById(R.id.btnLogin);
        ImageView accountIcon = activity.findViewById(R.id.ivLoginA);
        ImageView passwordIcon = activity.findViewById(R.id.ivLoginB);
        fill(activity, "1390000000", "secret1");
        assertEquals(R.drawable.selected_icon2, resId(accountIcon.getDrawable()));
        assertFalse(login.isClickable());
        assertEquals(R.drawable.button_background_gray3, resId(login.getBackground()));
        fill(activity, "13900000000", "12345");
        assertEquals(R.drawable.selected_icon, resId(accountIcon.getDrawable()));
        assertEquals(R.drawable.selected_icon2, resId(passwordIcon.getDrawable()));
        assertFalse(login.isClickable());
        fill(activity, "13900000000", "a2345678901234567890");
        assertTrue(login.isClickable());
        assertEquals(R.drawable.button_background, resId(login.getBackground()));
        fill(activity, "13900000000", "a23456789012345678901");
        assertFalse(login.isClickable());
    }
}
