package com.norvavik.recognitioncrops.RecogitionActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交识别记录的真实信息（作物或病虫害名称），参数recId，modifyString，userName。
 */
public class SubmitInformationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backImage;
    private EditText infoInput;
    private Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_information);
        bindViews();
    }

    private void bindViews() {
        backImage = findViewById(R.id.ivSubmitBack);
        infoInput = findViewById(R.id.etModifyString);
        submitButton = findViewById(R.id.btnSubmit);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSubmitBack:
                finish();
                break;
            case R.id.btnSubmit:
                submit();
                break;
            default:
        }
    }

    private void submit() {
        String text = infoInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入作物或病虫害的名称。", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("recId", getIntent().getStringExtra("recId"));
        map.put("modifyString", text);
        map.put("userName", UserPrefs.getInstance().getAccount(this));
        map.put("validateToken", "androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.modifyStringUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络请求失败，请检查网络是否连接或稳定。", false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject responseJson = new JSONObject(response.body().string());
                    if ("200".equals(responseJson.getString("code"))) {
                        showToast("提交成功，谢谢！", true);
                    } else {
                        showToast("提交失败：" + responseJson.getString("msg"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showToast(final String text, final boolean done) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SubmitInformationActivity.this, text, Toast.LENGTH_SHORT).show();
                if (done) {
                    finish();
                }
            }
        });
    }
}
