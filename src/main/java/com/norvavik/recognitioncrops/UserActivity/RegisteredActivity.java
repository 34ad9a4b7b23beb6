/*
 * Drives a sign-up screen: four text watchers check the phone, password, confirmation and code
 * fields as they change, store each valid value in a field and set a matching flag, and
 * updateSubmitButton makes the register button clickable only when all four flags are true.
 * Tapping the code link starts a two-minute countdown and posts the phone number to the server,
 * and the parsed reply is kept in resultCode and resultMessage. Tapping register first checks that
 * stored reply against the phone number now typed, then posts the form. Network callbacks report
 * back through messageHandler with what codes 1 to 4, or through runOnUiThread.
 */
package com.norvavik.recognitioncrops.UserActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * @method 注册页面
 **/
public class RegisteredActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    //注册回调的数据
    private String resultCode = null;
    /**
     * Filled by requestVerifyCode from the server reply; validateInput later reads resultCode and
     * resultMessage, while resultData is only stored.
     */
    private String resultData = null;
    private String resultMessage = null;
    private ImageView closeIcon;
    private EditText phoneInput;//手机号
    private EditText passwordInput;//密码
    private EditText confirmPasswordInput;//确定密码
    private EditText verifyCodeInput;//验证码
    private TextView obtainCodeText;//获取验证码
    private Button registerButton;//注册按钮
    private ImageView phoneStatusIcon;//手机号合法性提示图标
    private ImageView passwordStatusIcon;//密码合法性提示图标
    private ImageView confirmStatusIcon;//再次输入密码合法性提示图标
    /**
     * Non-null while a countdown runs; onFinish resets it to null, and the phone watcher only
     * re-enables the code link when it is null.
     */
    private VerifyCodeTimer timer;
    //表单校验状态
    private Boolean phoneValid = false;
    /**
     * Each flag is rewritten by its own field's text watcher, and updateSubmitButton combines all
     * four.
     */
    private Boolean passwordValid = false;
    private Boolean confirmValid = false;
    private Boolean codeValid = false;

    //性别相关
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    /**
     * Sent as UserSex on register and saved to UserPrefs; it keeps this default until
     * onCheckedChanged fires.
     */
    private String gender = "男";

    //表单内容
    private String phone = null;
    /**
     * Hold the last valid text of each field; a field that later turns invalid keeps its old value
     * here, so these values only match the screen while the matching flag is true.
     */
    private String password = null;
    private String confirmPassword = null;
    private String verifyCode = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        // initViews must run after setContentView, since findViewById searches the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        //获取视图
        closeIcon = findViewById(R.id.ivRegisteredClose);
        phoneInput = findViewById(R.id.etAccentRegistered);
        passwordInput = findViewById(R.id.etPasswordRegistered);
        confirmPasswordInput = findViewById(R.id.etRegisteredOk);
        verifyCodeInput = findViewById(R.id.etMyCode);
        obtainCodeText = findViewById(R.id.tvObtainCode);
        registerButton = findViewById(R.id.btnRegisted);
        phoneStatusIcon = findViewById(R.id.ivRegA);
        passwordStatusIcon = findViewById(R.id.ivRegB);
        confirmStatusIcon = findViewById(R.id.ivRegC);
        genderGroup = findViewById(R.id.radioGender);
        maleButton = findViewById(R.id.rbMale);
        femaleButton = findViewById(R.id.rbFemale);
        //绑定监听
        obtainCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // The code link starts disabled; the phone watcher enables it once eleven characters are
        // entered.
        obtainCodeText.setClickable(false);
        bindTextWatchers();
        // All four flags start false, so this gives the register button its gray, unclickable
        // state from the start.
        updateSubmitButton();
        genderGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending onTick and onFinish callbacks from touching views after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRegisteredClose: //关闭图标被点击
                finish();
                break;
            case R.id.tvObtainCode: //获取验证码
                // Two minutes (2 × 60 × 1000 = 120000 ms) with a tick each second; each onTick
                // keeps the link disabled and shows the seconds left, and the field is replaced,
                // so onDestroy only cancels the latest timer.
                timer = new VerifyCodeTimer(2 * 60 * 1000, 1000);
                timer.start();
                requestVerifyCode();//请求验证码
                break;
            case R.id.btnRegisted: //注册按钮
                // Registration goes ahead only if the code reply matches; the four form flags are
                // enforced separately through the button's clickable state.
                if (validateInput()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    private void requestVerifyCode() {
        // Reads the live field text, and this local shadows the phone field, which the watcher
        // only fills with eleven-character values.
        String phone = phoneInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("userName", phone);
        params.put("validateToken", "androidToken");

        // Results are handed to messageHandler, which shows its toasts on the thread that created
        // it.
        HttpClientManager.getInstance().postForm(AppConfig.registerUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 4 shows the network-failure toast.
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body; an empty body sends no message, so the user sees
                // nothing.
                String result = response.body().string();
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException if any of the three keys is missing,
                        // which lands in the catch and shows the unknown-error toast (code 3).
                        resultCode = jsonObject.getString("code");
                        resultData = jsonObject.getString("data");
                        resultMessage = jsonObject.getString("msg");
                        Message message = new Message();
                        // A 403 reply shows its msg through code 2; a 200 reply leaves what at 0,
                        // which messageHandler has no case for, so success is silent; any other
                        // code maps to 3, e.g. a code of "500" gives the unknown-error toast.
                        switch (resultCode) {
                            case "403":
                                // errorMessage is set before sendMessage, so the handler reads the
                                // new text.
                                errorMessage = jsonObject.getString("msg");
                                message.what = 2;
                                break;
                            case "200":
                                break;
                            default:
                                message.what = 3;
                                break;
                        }
                        messageHandler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(3);
                    }
                }
            }
        });

    }

    /**
     * @method 完成用户注册
     **/
    private void register() {
        // Uses the values saved by the text watchers, not the live EditText contents.
        Map<String, String> params = new HashMap<>();
        params.put("userName", phone);
        params.put("password", password);
        params.put("UserSex", gender);
        params.put("verifyCode", verifyCode);
        params.put("validateToken", "androidToken");

        // The reply has the same JSON shape as the code request, and only a code of "200" counts
        // as success.
        HttpClientManager.getInstance().postForm(AppConfig.fillPasswordUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if ("200".equals(code)) { //注册成功
                            //保存用户信息
                            UserPrefs userPrefs = UserPrefs.getInstance();
                            userPrefs.saveAccount(RegisteredActivity.this, phone, password);
                            userPrefs.saveLoginStatus(RegisteredActivity.this, true);
                            userPrefs.saveUserSex(RegisteredActivity.this, gender);
                            Message message = new Message();
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        } else {
                            // A non-200 reply shows the failure toast through runOnUiThread;
                            // messageHandler is not involved.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisteredActivity.this, "注册失败，请重新注册。", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
    }

    /**
     * Written only by the code-request callback on a 403 reply, and read by the code-2 branch.
     */
    private String errorMessage;
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper: 1
     * opens MainActivity, 2 shows errorMessage, 3 shows an unknown error, 4 shows a network
     * failure, and any other code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //注册成功
                    // This activity is not finished here, so going back from MainActivity returns
                    // to this form.
                    startActivity(new Intent(RegisteredActivity.this, MainActivity.class));
                    break;
                case 2:
                    Toast.makeText(RegisteredActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(RegisteredActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(RegisteredActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * @method 点击注册按钮时，再次校验表单是否合法
     **/
    private boolean validateInput() {
        boolean result = false;
        String phone = phoneInput.getText().toString();
        // Passes only when the last code request returned "200" and its msg equals the phone
        // number now typed, so changing the number after requesting a code blocks registration;
        // with the literal and the phone string first, null fields before any reply just give
        // false.
        if ("200".equals(resultCode) && phone.equals(resultMessage)) {
            result = true;
        } else {
            Toast.makeText(RegisteredActivity.this, "请输入正确的手机验证码。", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * @method 绑定事件监听
     **/
    private void bindTextWatchers() {
        //手机号校验
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked, so any eleven characters count as valid; a twelfth
                // character switches the icon back to the error image and disables the code link.
                if (11 == editable.toString().length()) {//手机号合法
                    phoneValid = true;
                    phone = editable.toString();
                    phoneStatusIcon.setImageResource(R.drawable.selected_icon);
                    // While a countdown runs, timer is non-null and the link stays disabled;
                    // onFinish re-enables it instead.
                    if (timer == null) {
                        obtainCodeText.setClickable(true);
                        obtainCodeText.setBackgroundResource(R.drawable.button_background);
                    }
                } else {//手机号非法
                    phoneValid = false;
                    phoneStatusIcon.setImageResource(R.drawable.selected_icon2);
                    // An invalid number disables the link even during a countdown, and the
                    // countdown's own ticks keep it disabled.
                    obtainCodeText.setClickable(false);
                    obtainCodeText.setBackgroundResource(R.drawable.button_background_gray);
                }
                updateSubmitButton();
            }
        });
        //密码校验
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.toString().length();
                // Accepts 6 to 20 characters: a length of 20 passes, 21 fails.
                if (length >= 6 && length < 21) {
                    passwordValid = true;
                    password = editable.toString();
                    passwordStatusIcon.setImageResource(R.drawable.selected_icon);
                } else {
                    passwordValid = false;
                    passwordStatusIcon.setImageResource(R.drawable.selected_icon2);
                }
                // Setting the confirmation text to itself fires its watcher, so a changed password
                // re-checks the match; this is skipped while the confirmation is empty.
                if (confirmPasswordInput.length() > 0) {
                    confirmPasswordInput.setText(confirmPasswordInput.getText().toString());
                }
                updateSubmitButton();
            }
        });
        //再次输入密码
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.toString().length();
                String confirmPassword = editable.toString();
                String originPassword = passwordInput.getText().toString();
                // Needs the same 6 to 20 range and an exact match with the live password text;
                // e.g. an 8-character password and a different 8-character confirmation give the
                // error icon.
                if (length >= 6 && length < 21) {
                    if (confirmPassword.equals(originPassword)) {
                        // Qualified with the outer class because the local confirmPassword shadows
                        // the field.
                        RegisteredActivity.this.confirmPassword = editable.toString();
                        confirmValid = true;
                        confirmStatusIcon.setImageResource(R.drawable.selected_icon);
                    } else {
                        confirmValid = false;
                        confirmStatusIcon.setImageResource(R.drawable.selected_icon2);
                    }
                } else {
                    confirmValid = false;
                    confirmStatusIcon.setImageResource(R.drawable.selected_icon2);
                }
                updateSubmitButton();
            }
        });
        //验证码校验
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.toString().length();
                // Exactly six characters marks the code valid; this field has no status icon.
                if (6 == length) {
                    codeValid = true;
                    verifyCode = editable.toString();
                } else {
                    codeValid = false;
                }
                updateSubmitButton();
            }
        });
    }

    /**
     * @method 实时更新注册按钮状态
     **/
    private void updateSubmitButton() {
        // The four fields start at false and are only ever set to true or false, so unboxing here
        // never meets null.
        Boolean buttonStatus = phoneValid && passwordValid && confirmValid && codeValid;
        if (buttonStatus) {//可点击
            registerButton.setClickable(true);
            registerButton.setBackgroundResource(R.drawable.button_background);
        } else {//不可点击
            registerButton.setClickable(false);
            registerButton.setBackgroundResource(R.drawable.button_background_gray);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked IDs other than the two buttons leave gender unchanged.
        switch (checkedId) {
            case R.id.rbMale: //男性
                gender = "男";
                break;
            case R.id.rbFemale: //女性
                gender = "女";
                break;
        }
    }

    /**
     * An inner class, so its callbacks can reach the activity's views and reset the shared timer
     * field.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, e.g. 119500 ms shows 119.
            obtainCodeText.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            obtainCodeText.setClickable(false);
            obtainCodeText.setBackgroundResource(R.drawable.button_background_gray);

        }

        @Override
        public void onFinish() {
            // Clearing timer lets the phone watcher re-enable the link on later edits.
            timer = null;
            obtainCodeText.setText("获取验证码");
            // The link becomes usable again only if the phone field still holds eleven characters.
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
