package com.norvavik.recognitioncrops;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Waits for the stand-in server's answers, and sets up users and records on it. */
public final class TestSupport {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Random random = new Random();

    /** Runs the main looper until the condition holds; the answers come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** MainActivity as the launcher starts it, its permission request set aside. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    public static String newPhone() {
        return String.format("139%08d", random.nextInt(100000000));
    }

    public static JSONObject post(String url, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        return send(new Request.Builder().url(url).post(form.build()).build());
    }

    private static JSONObject send(Request request) throws Exception {
        return new JSONObject(client.newCall(request).execute().body().string());
    }

    /** The last code the stand-in printed for the phone, standing in for the SMS, once the app's requests are answered. */
    public static String smsCode(String phone) throws Exception {
        Pattern sms = Pattern.compile("SMS to " + phone + ": verification code (\\d{6})");
        String[] code = new String[1];
        waitFor(() -> {
            if (HttpClientManager.getInstance().getClient().dispatcher().runningCallsCount() > 0) {
                return false;
            }
            try {
                Matcher m = sms.matcher(new String(Files.readAllBytes(Paths.get("target/standin-server.log")), StandardCharsets.UTF_8));
                while (m.find()) {
                    code[0] = m.group(1);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return code[0] != null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    public static void registerUser(String phone, String password, String sex) throws Exception {
        post(AppConfig.registerUrl, "userName", phone);
        post(AppConfig.fillPasswordUrl, "userName", phone, "password", password, "UserSex", sex, "verifyCode", smsCode(phone));
    }

    /** A new registered user, logged in on this device. */
    public static String logIn(Context context, String sex) throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", sex);
        UserPrefs.getInstance().saveAccount(context, phone, "secret1");
        UserPrefs.getInstance().saveLoginStatus(context, true);
        UserPrefs.getInstance().saveUserSex(context, sex);
        return phone;
    }

    /** Uploads a photo for the user, as the recognition screen does; returns the answer. */
    public static JSONObject recognize(String phone, String crop, String gis) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imageFile", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .addFormDataPart("imageType", crop).addFormDataPart("gis", gis).addFormDataPart("userName", phone)
                .build();
        return send(new Request.Builder().url(AppConfig.recognizeUrl).post(body).build());
    }

    /**
     * Robolectric gives each test its own storage folders, while AppConfig and FileProvider keep
     * the first ones they saw: point the test at AppConfig's and let FileProvider read its paths
     * anew.
     */
    public static void useAppConfigStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.storageRoot));
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** With true the app's requests fail as they do without a network; with false they reach the server again. */
    public static void offline(boolean offline) throws Exception {
        Field field = HttpClientManager.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(null, offline ? new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build() : null);
    }

    public static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
