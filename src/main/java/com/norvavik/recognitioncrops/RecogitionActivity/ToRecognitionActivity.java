/*
 * Shows the photo whose file path arrives in the "path" intent extra, uploads it with location and
 * account fields, and turns the server's JSON reply into a carousel of candidate plants. The
 * OkHttp callback hands the body to handleResponse. handleResponse stores recId and the parsed
 * RecognitionResult in fields, then posts a numbered message to ResultHandler. The handler either
 * calls showResult or shows a failure toast and returns to MainActivity. showResult builds one
 * page per result with createResultPage and always appends the submit page from createSendPage,
 * which uses recId to open SubmitInformationActivity.
 */
package com.norvavik.recognitioncrops.RecogitionActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.RecognitionResult;
import com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity;
import com.norvavik.recognitioncrops.MainActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.adapter.ScalePageTransformer;
import com.norvavik.recognitioncrops.adapter.ViewPagerAdapter;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToRecognitionActivity extends AppCompatActivity implements View.OnClickListener {
    private Intent intent;
    private SharedPreferences prefs;
    private String placeholder = null;
    private ImageView backImage, plantImage;
    private TextView titleView, resultView;
    private TextView skipView;
    private ViewPager viewPager;
    private String recId = null;
    private String imageType = null;
    /**
     * Names of all recognised plants, appended in showResult with two spaces after each, e.g.
     * results "A" and "B" give "A  B  "; replaced by the not-recognised label for message 3.
     */
    private String resultNames = "";//识别结果集
    /**
     * Created during field initialisation on the main thread, so its messages are handled there;
     * the network callback goes through it instead of touching views directly.
     */
    private ResultHandler handler = new ResultHandler();
    private List<RecognitionResult.DataBean> dataList = new ArrayList<>();
    private RecognitionResult recognitionResult;
    private RelativeLayout loadingLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_recognition);
        // "PDC" is where the ImageType and location values read in uploadImage are kept.
        prefs = getSharedPreferences("PDC", MODE_PRIVATE);
        intent = getIntent();
        bindViews();
        // Runs after bindViews, so loadingLayout and resultView exist before any reply can reach
        // showResult.
        uploadImage();
    }

    //图片上传接口，所需参数imageType,gis(经纬度)，userName,validateToken(固定，androidToken)
    private void uploadImage() {
        plantImage = findViewById(R.id.ivToRecoMyImg);
        if (intent != null) {
            Bitmap bmp = BitmapFactory.decodeFile(intent.getStringExtra("path"));
            plantImage.setImageBitmap(bmp);
            try {
                //图片上传逻辑处理
                File file = new File(intent.getStringExtra("path"));
                imageType = prefs.getString("ImageType", "");
                // Joins the stored coordinates as longitude#latitude, e.g. "116.3#39.9"; if
                // neither is stored the value sent is just "#".
                String longitudeLatitude = prefs.getString("Location_Longitude", "") + "#" +
                        prefs.getString("Location_Latitude", "");
                String userName = UserPrefs.getInstance().getAccount(this);
                Map<String, String> map = new HashMap<>();
                map.put("imageType", imageType);
                map.put("gis", longitudeLatitude);
                map.put("userName", userName);
                map.put("validateToken", "androidToken");
                // The reply is handled inside the callback; anything thrown while building the
                // request lands in the catch below and is only printed.
                HttpClientManager.getInstance().uploadFile(AppConfig.recognizeUrl, file, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 0 is the failure code: ResultHandler toasts, opens MainActivity
                        // and finishes this screen.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string once; handleResponse does all parsing, and
                        // UI changes go through the handler.
                        final String responseData = response.body().string();
                        handleResponse(responseData);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //响应结果处理--识别结果
    private void handleResponse(String responseData) {
        // An empty body, a body that is not JSON, or one missing the code or msg key all end in
        // message 0.
        if (!responseData.equals("")) {
            try {
                JSONObject responseJson = new JSONObject(responseData);
                String codeJson = responseJson.getString("code");
                // recId is taken from msg before the code is checked, so it is set for any
                // parsable reply, including non-200 ones and unrecognised images.
                recId = responseJson.getString("msg");
                if ("200".equals(codeJson)) {
                    String data = responseJson.getString("data");
                    // org.json returns a JSON null as the text "null", so this is the branch for a
                    // 200 reply carrying no data.
                    if ("null".equals(data) || data == null) {
                        //图片无法识别
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Gson gson = new Gson();
                        // Gson maps the whole reply. recognitionResult is assigned before message
                        // 1 is posted because showResult reads getData from it.
                        recognitionResult = gson.fromJson(responseData, RecognitionResult.class);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        recId = responseJson.getString("msg");
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    private void bindViews() {
        backImage = findViewById(R.id.ivToRecoBack);
        titleView = findViewById(R.id.tvToRecoTitle);
        loadingLayout = findViewById(R.id.llCrrentUpdateing);
        skipView = findViewById(R.id.tvSkip);
        resultView = findViewById(R.id.tvRecognitionResult);
        backImage.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    //展示识别结果
    private void showResult(int messageTag) {
        // messageTag 1 adds result pages and 3 sets the not-recognised title. Both end with the
        // submit page, so with no results the carousel has exactly one page.
        loadingLayout.setVisibility(View.GONE);
        List<View> viewList = new ArrayList<>();
        if (messageTag == 1) {
            dataList = recognitionResult.getData();
            for (int i = 0; i < dataList.size(); i++) {
                View view = createResultPage(i);
                viewList.add(view);
                resultNames = resultNames + dataList.get(i).getName() + "  ";
            }
        }
        if (messageTag == 3) {
            resultNames = "图片未能识别";
        }
        resultView.setText(resultNames);//识别结果的title
        View view = createSendPage();
        viewList.add(view);
        viewPager = findViewById(R.id.vp);
        // Keeps up to three pages on each side of the current one alive, so result pages are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Each page is three fifths of the screen width, e.g. 1080 px gives 648 px; new
        // LayoutParams are created only if the pager has none yet.
        int width = (int) (3 * screenWidth / 5f);//3/5 screenWidth
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        viewPager.setLayoutParams(params);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));//设置页面间间距
        // true reverses the drawing order of pages; ScalePageTransformer scales each page by its
        // scroll position.
        viewPager.setPageTransformer(true, new ScalePageTransformer());//设置动画效果
        viewPager.setAdapter(new ViewPagerAdapter(viewList, this));
        // Starts on the first result, or on the submit page when there are none.
        viewPager.setCurrentItem(0);
    }

    //依次遍历识别结果的集合，并交给ViewPager去展示
    private View createResultPage(int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
        ImageView imageView = view.findViewById(R.id.civVpPic);
        //图片的ur需要做处理再取出来第一个
        String imgUrl = dataList.get(i).getImg_urls();
        // A missing, "null" or empty URL field shows the gray placeholder instead of loading
        // anything.
        if (imgUrl == null || "null".equals(imgUrl) || "".equals(imgUrl)) {
            imageView.setImageResource(R.drawable.gray_background1);//默认图片
        } else {
            // img_urls holds several relative paths joined by "#"; only the first is loaded, e.g.
            // "a.jpg#b.jpg" loads libraryImageUrl + "a.jpg".
            String[] imgUrls = imgUrl.split("#");
            Picasso.with(this)
                    .load(AppConfig.libraryImageUrl + imgUrls[0])//添加图片前缀
                    .error(R.drawable.white_background)//加载失败的图片
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToRecognitionActivity.this, DetailsOfPlantActivity.class);
                // Reads dataList at tap time, using the index this page was built for.
                intent.putExtra("code", dataList.get(i).getCode());
                startActivity(intent);
            }
        });
        return view;
    }

    //提交页面
    private View createSendPage() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_viewpager2, null);
        ImageView imageView = view.findViewById(R.id.civVpPic2);
        TextView textView = view.findViewById(R.id.tvVpSend2);
        imageView.setAlpha(0.3f);
        if (intent != null) {
            Bitmap bmp = BitmapFactory.decodeFile(intent.getStringExtra("path"));
            imageView.setImageBitmap(bmp);
        }
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping does nothing until a reply has set recId.
                if (recId != null) {
                    Intent intent = new Intent(ToRecognitionActivity.this, SubmitInformationActivity.class);
                    intent.putExtra("recId", recId);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSkip:
                // Opens MainActivity while this screen stays on the back stack.
                startActivity(new Intent(ToRecognitionActivity.this, MainActivity.class));
                break;
            case R.id.ivToRecoBack:
                finish();
                break;
            default:
        }
    }

    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 shows results, 0 handles network or parse failure, and 3 handles a reply that
            // found nothing; other values are ignored.
            switch (msg.what) {
                case 1:
                    showResult(1);
                    break;
                case 0:
                    Toast.makeText(ToRecognitionActivity.this, "网络请求失败，请检查网络是否连接或稳定。", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ToRecognitionActivity.this, MainActivity.class));
                    ToRecognitionActivity.this.finish();
                    break;
                case 3:
                    // Still builds the carousel, which then holds only the submit page, so an
                    // unrecognised image can be submitted with its recId.
                    showResult(3);
                    Toast.makeText(ToRecognitionActivity.this, "图片无法识别。", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
