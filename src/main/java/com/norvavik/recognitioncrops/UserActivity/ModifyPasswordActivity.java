/*
 * Resets a forgotten password with two requests: one asks the server for a verification code for
 * the typed phone number, the other sends the number, new password and code. The phone watcher
 * enables the obtain-code text only for 11 characters and only while no countdown runs.
 * CodeCountDownTimer keeps the text disabled for 120 seconds, then nulls codeTimer. The code
 * request's reply is kept in resultCode, resultData and resultMessage, which checkInputs reads
 * when the modify button is tapped. On a 200 reply to the change request, the new credentials and
 * a logged-in status are saved through UserPrefs and MainActivity is opened.
 */
package com.norvavik.recognitioncrops.UserActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView closeImage, phoneIcon, newPasswordIcon;
    private EditText phoneInput, newPasswordInput, codeInput;
    private TextView obtainCodeText;
    private Button modifyButton;
    /**
     * Non-null while a countdown runs; onFinish resets it, and the phone watcher checks it so the
     * text is not re-enabled mid-countdown.
     */
    private CodeCountDownTimer codeTimer;

    private Boolean phoneValid = false;
    private Boolean passwordValid = false;
    /**
     * Last valid values captured by the watchers; changePassword sends these rather than the
     * current text.
     */
    private String phone = null;
    private String newPassword = null;
    /**
     * Written from the code request's callback and read by checkInputs on a later modify tap; null
     * until a code reply has been parsed.
     */
    private String resultCode = null;//服务器返回的code
    private String resultData = null;
    private String resultMessage = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        bindViews();
    }

    //功能列表：1.输入账号，2.获取验证码，3.验证码验证，4.密码重置
    //控件绑定
    private void bindViews() {
        closeImage = findViewById(R.id.ivModifyClose);
        phoneIcon = findViewById(R.id.ivModA);
        newPasswordIcon = findViewById(R.id.ivModB);
        phoneInput = findViewById(R.id.etAccentModify);
        newPasswordInput = findViewById(R.id.etNewPassword);
        codeInput = findViewById(R.id.etMyCode2);
        modifyButton = findViewById(R.id.btnModify);
        obtainCodeText = findViewById(R.id.tvObtainCode2);
        closeImage.setOnClickListener(this);
        obtainCodeText.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        // setOnClickListener above makes the view clickable, so the text is disabled here until
        // the phone watcher sees 11 characters.
        obtainCodeText.setClickable(false);
        addInputWatchers();
        updateModifyButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (codeTimer != null) {
            // Stops further ticks, which would otherwise keep updating obtainCodeText after the
            // activity is gone.
            codeTimer.cancel();
        }
    }

    //添加输入监听器，checkin功能
    private void addInputWatchers() {
        //账户名称输入检测
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters, the same length rule as the login screen's account check.
                if (11 == s.toString().length()) {
                    phoneValid = true;
                    phone = s.toString();
                    phoneIcon.setImageResource(R.drawable.selected_icon);
                    // During a countdown the text stays gray; onFinish re-enables it if the number
                    // is still valid.
                    if (codeTimer == null) {
                        obtainCodeText.setBackgroundResource(R.drawable.button_background);
                        obtainCodeText.setClickable(true);
                    }
                } else {
                    phoneValid = false;
                    phoneIcon.setImageResource(R.drawable.selected_icon2);
                    // An invalid number disables the text even mid-countdown; the next tick keeps
                    // it disabled anyway.
                    obtainCodeText.setBackgroundResource(R.drawable.button_background_gray);
                    obtainCodeText.setClickable(false);
                }
                updateModifyButton();
            }
        });

        //新密码输入检测
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                // Same 6 to 20 character rule as login, e.g. "abc12" (5) fails and "abc123" (6)
                // passes.
                if (length >= 6 && length < 21) {
                    passwordValid = true;
                    newPassword = s.toString();
                    newPasswordIcon.setImageResource(R.drawable.selected_icon);
                } else {
                    passwordValid = false;
                    newPasswordIcon.setImageResource(R.drawable.selected_icon2);
                }
                updateModifyButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivModifyClose:
                finish();
                break;
            case R.id.btnModify:
                // The server also checks the code; this only blocks a change until a matching code
                // request has succeeded.
                if (checkInputs()) {
                    changePassword();//修改密码
                }
                break;
            case R.id.tvObtainCode2:
                // 120000 ms in 1000 ms steps. Each tap replaces the field with a new timer. The
                // countdown starts before the request, so a failed request still locks the text
                // for two minutes.
                codeTimer = new CodeCountDownTimer(120000, 1000);
                codeTimer.start();
                sendVerifyCode();//发送验证码
                break;
            default:
        }
    }

    //点击获取验证码,参数账号
    private void sendVerifyCode() {
        // Sends the current phone text, which the watcher made tappable only at 11 characters.
        final String accountString = phoneInput.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("userName", accountString);
        map.put("validateToken", "androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.forgetPwdUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModifyPasswordActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                if (!responseData.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseData);
                        // No toast on success, and a non-200 code is only noticed later by
                        // checkInputs. Fields are assigned in order, so a reply missing data keeps
                        // the new code but the previous data and msg.
                        resultCode = responseJson.getString("code");
                        resultData = responseJson.getString("data");
                        resultMessage = responseJson.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ModifyPasswordActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }

    //验证是否已为该手机号获取验证码，验证码由服务器校验
    private Boolean checkInputs() {
        String phoneString = phoneInput.getText().toString();
        Boolean valid = true;
        // Passes only when the last code reply had code "200" and its msg equals the number now
        // typed, e.g. fetching a code for one number and then typing another fails here.
        if ((!"200".equals(resultCode) || !phoneString.equals(resultMessage))) {
            Toast.makeText(this, "请输入正确的手机验证码。", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    //修改密码，参数账号、修改后密码、验证码
    private void changePassword() {
        Map<String, String> map = new HashMap<>();
        map.put("userName", phone);
        map.put("password", newPassword);
        // The code text is sent as typed; its length and content are left to the server.
        map.put("verifyCode", codeInput.getText().toString());
        map.put("validateToken", "androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.updatePwdUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModifyPasswordActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                if (!responseData.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseData);
                        // On success MainActivity is started but this activity is not finished.
                        if ("200".equals(responseJson.getString("code"))) {
                            //密码修改成功，本地保存当前用户新的账号和密码，并且并跳转到主界面
                            UserPrefs userPrefs = UserPrefs.getInstance();
                            userPrefs.saveAccount(ModifyPasswordActivity.this, phone, newPassword);
                            userPrefs.saveLoginStatus(ModifyPasswordActivity.this, true);
                            startActivity(new Intent(ModifyPasswordActivity.this, MainActivity.class));
                        } else {
                            final String msg = responseJson.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModifyPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ModifyPasswordActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    //检测所有的输入，若都正确，修改按钮显示
    private void updateModifyButton() {
        // The code field is not part of this check; only the server verifies it.
        Boolean inputValid = (phoneValid && passwordValid);
        if (inputValid) {
            modifyButton.setClickable(true);
            modifyButton.setBackgroundResource(R.drawable.button_background);
        } else {
            modifyButton.setClickable(false);
            modifyButton.setBackgroundResource(R.drawable.button_background_gray);
        }
    }

    //验证码获取的倒计时
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 45500 ms shows 45.
            obtainCodeText.setText((millisUntilFinished / 1000) + "秒后可重新获取");
            obtainCodeText.setClickable(false);
            obtainCodeText.setBackgroundResource(R.drawable.button_background_gray);
        }

        @Override
        public void onFinish() {
            // Cleared first, so later phone edits may enable the text again.
            codeTimer = null;
            obtainCodeText.setText("获取验证码");
            // Re-enables the text only if the number still has 11 characters when the countdown
            // ends.
            if (phoneValid) {
                obtainCodeText.setBackgroundResource(R.drawable.button_background);
                obtainCodeText.setClickable(true);
            } else {
                obtainCodeText.setClickable(false);
                obtainCodeText.setBackgroundResource(R.drawable.button_background_gray);
            }
        }


    }
}
