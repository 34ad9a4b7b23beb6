/*
 * Lets a user sign in with an account of exactly 11 characters and a password of 6 to 20
 * characters. Two text watchers recheck each field on every edit, set its tick icon and call
 * updateLoginButton. That method makes the login button clickable only while both fields are
 * valid. doLogin posts the typed values. On a 200 reply it saves the account, password, login
 * status and the sex returned in msg through UserPrefs, writes the remember flag to the "SPWord"
 * preferences and closes the screen. loadSavedPassword must run before doLogin, since it is the
 * only place prefs is assigned.
 */
package com.norvavik.recognitioncrops.UserActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private ImageView closeButton, accountIcon, passwordIcon;
    private TextView forgotText;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button registerButton;
    private CheckBox rememberBox;

    /**
     * The boxed flags start false, so the && in updateLoginButton never unboxes null; each is true
     * only while its field's current text passes its watcher's check.
     */
    private Boolean accountValid = false;
    private Boolean passwordValid = false;
    /**
     * Last text that passed validation; doLogin reads the inputs directly instead.
     */
    private String account = null;
    private String password = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
    }

    //绑定组件
    private void bindViews() {
        closeButton = findViewById(R.id.ivCloseLogin);
        accountInput = findViewById(R.id.etUserAccent);
        passwordInput = findViewById(R.id.etUserPassword);
        forgotText = findViewById(R.id.tvFogetPassword);
        loginButton = findViewById(R.id.btnLogin);
        registerButton = findViewById(R.id.btnRegisted);
        accountIcon = findViewById(R.id.ivLoginA);
        passwordIcon = findViewById(R.id.ivLoginB);
        rememberBox = findViewById(R.id.remember);
        // Watchers are attached before loadSavedPassword fills the fields, so restored values go
        // through the same checks and set the valid flags.
        addInputWatchers();
        loadSavedPassword();
        forgotText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Sets the button state after any restore; with nothing saved both flags are false and the
        // button is gray and not clickable.
        updateLoginButton();
    }

    //获取记住的密码信息
    private void loadSavedPassword() {
        // 初始化SharedPreferences
        prefs = getSharedPreferences("SPWord", Context.MODE_PRIVATE);
        // Only the remember flag lives in "SPWord"; the account and password themselves come from
        // UserPrefs.
        if (prefs.getBoolean("remember_password", false)) {
            // The watchers set these icons again when setText runs below, so they end up matching
            // the restored text's validity.
            accountIcon.setImageResource(R.drawable.selected_icon);
            passwordIcon.setImageResource(R.drawable.selected_icon);
            UserPrefs userPrefs = UserPrefs.getInstance();
            accountInput.setText(userPrefs.getAccount(this));
            passwordInput.setText(userPrefs.getPassword(this));
            rememberBox.setChecked(true);
        }
    }

    //用户账号和密码的验证
    private void addInputWatchers() {
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, and it must be exactly 11, e.g. a 10- or
                // 12-character account is invalid.
                if (11 == s.toString().length()) {
                    accountValid = true;
                    account = s.toString();
                    accountIcon.setImageResource(R.drawable.selected_icon);
                } else {
                    accountValid = false;
                    accountIcon.setImageResource(R.drawable.selected_icon2);
                }
                updateLoginButton();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                // Accepts 6 to 20 characters inclusive, e.g. 5 or 21 characters are rejected.
                if (length >= 6 && length < 21) {
                    passwordValid = true;
                    password = s.toString();
                    passwordIcon.setImageResource(R.drawable.selected_icon);
                } else {
                    passwordValid = false;
                    passwordIcon.setImageResource(R.drawable.selected_icon2);
                }
                updateLoginButton();
            }
        });
    }

    //用户账号和密码输入正确才能登陆
    private void updateLoginButton() {
        Boolean inputValid = (accountValid && passwordValid);
        if (inputValid) {
            // Clickability is switched together with the background, so the gray button cannot
            // start a login.
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.button_background);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.button_background_gray3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFogetPassword:
                startActivity(new Intent(LoginActivity.this, ModifyPasswordActivity.class));
                break;
            case R.id.ivCloseLogin:
                finish();
                break;
            case R.id.btnRegisted:
                startActivity(new Intent(LoginActivity.this, RegisteredActivity.class));
                break;
            // Reached only while updateLoginButton has left the button clickable.
            case R.id.btnLogin:
                doLogin();
                break;
            default:
        }
    }

    //登陆接口，参数userName，password
    private void doLogin() {
        final String accountString = accountInput.getText().toString();
        final String passwordString = passwordInput.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("userName", accountString);
        map.put("password", passwordString);
        map.put("validateToken", "androidToken");
        // A network error only toasts and leaves the screen open; an empty body gives no feedback
        // at all.
        HttpClientManager.getInstance().postForm(AppConfig.loginUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast goes through runOnUiThread so it runs on the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                if (!responseData.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseData);
                        String codeJson = responseJson.getString("code");
                        // Any code other than the string "200" counts as failure and shows the
                        // server's msg.
                        if ("200".equals(codeJson)) {
                            //登录成功，在本地存储用户账号和密码,存储用户性别，修改登录状态为true
                            UserPrefs userPrefs = UserPrefs.getInstance();
                            userPrefs.saveAccount(LoginActivity.this, accountString, passwordString);
                            userPrefs.saveLoginStatus(LoginActivity.this, true);
                            // On success the server's msg field carries the user's sex rather than
                            // a message.
                            String sex = responseJson.getString("msg");
                            userPrefs.saveUserSex(LoginActivity.this, sex);
                            SharedPreferences.Editor editor = prefs.edit();
                            // When unchecked, the whole "SPWord" file is cleared, dropping a
                            // remember flag set earlier; commit writes synchronously before
                            // finish.
                            if (rememberBox.isChecked()) {
                                editor.putBoolean("remember_password", true);
                            } else {
                                editor.clear();
                            }
                            editor.commit();
                            finish();
                        } else {
                            //登录失败，提示服务器返回的信息
                            String msg = responseJson.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }
}
