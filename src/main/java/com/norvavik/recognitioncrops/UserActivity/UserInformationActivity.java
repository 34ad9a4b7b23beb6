/*
 * Shows the signed-in account with an avatar chosen by the saved sex, and offers about,
 * change-password, update and logout actions. The update action posts the installed version name
 * to the server; a reply with code "200" and msg "SUCCESS" stores the new version's details,
 * including downloadUrl, and UpdateHandler then offers the update. Accepting it downloads the
 * package into the app's files directory under a progress dialog, after which showInstallDialog
 * hands the file to the system installer. Network callbacks reach the UI through UpdateHandler or
 * runOnUiThread.
 */
package com.norvavik.recognitioncrops.UserActivity;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @method 用户信息页面
 **/
public class UserInformationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView closeIcon;
    private ImageView avatar;
    private TextView phoneText;
    private TextView modifyPasswordText;
    private TextView upgradeText;
    private TextView aboutText;
    private TextView quitText;
    /**
     * Set by checkUpdate before the code-1 message is sent, so it is filled before the dialog can
     * call downloadApk.
     */
    private String downloadUrl;
    /**
     * Created during construction, so its messages are handled on that thread.
     */
    private UpdateHandler updateHandler = new UpdateHandler();
    private ProgressDialog progressDialog;
    
    //更新信息
    private String latestVersion;
    /**
     * Filled from the update reply together with downloadUrl; the dialog in UpdateHandler shows
     * fixed text rather than these values.
     */
    private String appName;
    private String appSize;
    private String updateContent;

    /**
     * what codes: 1 opens the new-version dialog, 2 shows the up-to-date toast, 3 shows the
     * no-update toast for a non-200 reply.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //有新版本
                    // Declining sits on the positive button and accepting on the negative one;
                    // only the negative button calls downloadApk.
                    new AlertDialog.Builder(UserInformationActivity.this)
                            .setTitle("软件更新")
                            .setMessage("当前不是最新版本，是否更新")
                            .setPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("马上更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // downloadApk shows its progress dialog before this dialog is
                                    // dismissed.
                                    downloadApk();
                                    dialogInterface.dismiss();

                                }
                            }).create().show();
                    break;
                case 2: //最新版本
                    Toast.makeText(UserInformationActivity.this, "当前是最新版本。", Toast.LENGTH_SHORT).show();
                    break;
                case 3: //暂无更新
                    Toast.makeText(UserInformationActivity.this, "暂无更新。", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    private void downloadApk() {
        // A new dialog is made for each download; the callbacks and showInstallDialog reach it
        // through this field.
        progressDialog = new ProgressDialog(this);
        //设置进度条风格
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        //设置ProgressDialog 标题
        progressDialog.setTitle("正在下载");
        //设置ProgressDialog 提示信息
        progressDialog.setMessage("请稍候...");
        //点击其他地方不消失
        progressDialog.setCanceledOnTouchOutside(false);
        //让ProgressDialog显示
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        // An empty form is posted to downloadUrl, and the response body is the package file
        // itself.
        HttpClientManager.getInstance().postForm(downloadUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Closes the progress dialog and reports the failure on the main thread; the catch
                // below reuses this path for read and write errors.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        Toast.makeText(UserInformationActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // contentLength is -1 when the size is unknown; progress is then never updated,
                // though setMax still gets the cast value.
                long total = responseBody.contentLength();
                progressDialog.setMax((int) total);
                long sum = 0;
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len;
                FileOutputStream fos = null;
                try {
                    is = responseBody.byteStream();
                    if (is != null) {
                        //储存下载文件
                        File file = new File(getFilesDir(), "newApp.apk");
                        fos = new FileOutputStream(file);
                        // Reads in 1024-byte chunks and sum counts the bytes written, e.g. a
                        // 3000-byte body takes reads of 1024, 1024 and 952, ending with sum equal
                        // to total at 3000.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            //更新当前下载量
                            if (total > 0) {
                                progressDialog.setProgress((int) sum);
                            }
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    // onFailure closes the dialog and shows the network toast; return skips the
                    // install dialog, while finally still closes the body and the file.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing the body releases the response; the output stream is closed only if
                    // it was opened.
                    responseBody.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
                // Reached only after the whole body has been written without an IOException.
                showInstallDialog();
            }
        });
    }

    /**
     * @method 显示安装应用对话框
     **/
    private void showInstallDialog() {
        UserInformationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is closed on the main thread before the install prompt
                // appears.
                progressDialog.cancel();
                //初始化AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInformationActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle("下载完成");
                builder.setMessage("是否安装");
                // Not cancelable, so the user must pick one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        File file = new File(getFilesDir(), "newApp.apk");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // setFlags replaces the whole flag set, so on this branch the intent
                            // carries only the read-permission grant.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(UserInformationActivity.this, getPackageName() + ".fileprovider", file);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            // Older versions accept a plain file URI.
                            Uri uri = Uri.fromFile(file);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                //创建并显示AlertDialog
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        initViews();
    }

    private void initViews() {
        //获取视图
        closeIcon = findViewById(R.id.ivInfoClose);
        avatar = findViewById(R.id.ivUserIcon);
        phoneText = findViewById(R.id.tvUserPhone);
        modifyPasswordText = findViewById(R.id.tvInfoModifty);
        upgradeText = findViewById(R.id.tvProgramUpgrade);
        aboutText = findViewById(R.id.tvAboutProgram);
        quitText = findViewById(R.id.tvQuitLogin);
        //绑定监听
        closeIcon.setOnClickListener(this);
        modifyPasswordText.setOnClickListener(this);
        upgradeText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        quitText.setOnClickListener(this);
        avatar.setOnClickListener(this);
        //设置用户信息
        String account = UserPrefs.getInstance().getAccount(this);
        phoneText.setText(account);
        String sex = UserPrefs.getInstance().getUserSex(this);
        if ("男".equals(sex)) {
            avatar.setImageResource(R.drawable.ic_head_portrait2);
        } else {
            avatar.setImageResource(R.drawable.ic_head_portrait3);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivInfoClose: //关闭
                finish();
                break;
            case R.id.tvAboutProgram: //关于软件
                startActivity(new Intent(this, CompanyInfoActivity.class));
                break;
            case R.id.tvInfoModifty: //修改密码
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.tvProgramUpgrade: //更新软件
                checkUpdate();//软件更新
                break;
            case R.id.tvQuitLogin: //退出登录
                // Only the login flag is changed here before the screen closes.
                UserPrefs.getInstance().saveLoginStatus(this, false);
                finish();
                break;
            default:
                break;
        }
    }

    private void checkUpdate() {
        // Stays null if the package lookup fails, and null is then put into the form map.
        String currentVersion = null;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("version", currentVersion);
        params.put("validateToken", "androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.checkVersionUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserInformationActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // An empty body is ignored without any message.
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("msg");
                        // A single Message is built, and each branch sets its what before sending
                        // it.
                        Message message1 = new Message();
                        if ("200".equals(code)) {
                            // A 200 reply with msg "SUCCESS" means an update exists; 200 with any
                            // other msg means none; any other code gives what 3. E.g. a code of
                            // "200" with a msg of "OK" shows the up-to-date toast.
                            if ("SUCCESS".equals(message)) { //有新版本
                                // data must hold all five keys, or getJSONObject or getString
                                // throws into the unknown-error toast.
                                JSONObject data = jsonObject.getJSONObject("data");
                                latestVersion = data.getString("lastVersion");
                                appName = data.getString("appName");
                                downloadUrl = data.getString("downloadUrl");
                                appSize = data.getString("appSize");
                                updateContent = data.getString("content");
                                message1.what = 1;
                                updateHandler.sendMessage(message1);

                            } else { //暂无更新
                                message1.what = 2;
                                updateHandler.sendMessage(message1);
                            }
                        } else {
                            message1.what = 3;
                            updateHandler.sendMessage(message1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors are shown directly through runOnUiThread, not through
                        // UpdateHandler.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserInformationActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }


}
