/*
 * Shows one library entry looked up by the code passed in the launching Intent, and finishes at
 * once when no code is given. onCreate binds the views, then posts the code as a form field. On
 * status "200" the callback parses the JSON reply, stores a LibraryDetails in plantDetails and
 * signals messageHandler. The handler then fills the four text views and builds a swiping image
 * pager, so both steps depend on plantDetails being set first.
 */
package com.norvavik.recognitioncrops.GalleryActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.LibraryDetails;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.adapter.ScalePageTransformer;
import com.norvavik.recognitioncrops.adapter.ViewPagerAdapter;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOfPlantActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView nameText;
    private TextView symptomText;
    private TextView preventionText;
    private TextView summaryText;
    /**
     * Stays null until onCreate reads the code extra; the request is only made when it is
     * non-null.
     */
    private String plantCode = null;
    private LibraryDetails plantDetails;

    /**
     * Receives messages from the network callback and runs the UI updates on this Handler's
     * thread. what 1 is posted only after plantDetails is assigned, what 2 for another status and
     * what 3 for a failed request. Other values are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bindDetails();
                    loadImages();
                    break;
                case 2:
                    Toast.makeText(DetailsOfPlantActivity.this, "暂无数据。", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(DetailsOfPlantActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_of_plant);
        // Runs before the request so the text views exist by the time message 1 arrives.
        bindViews();

        plantCode = getIntent().getStringExtra("code");
        if (plantCode != null) {
            Map<String, String> params = new HashMap<>();
            params.put("code", plantCode);
            HttpClientManager.getInstance().postForm(AppConfig.libraryByCodeUrl, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    messageHandler.sendEmptyMessage(3);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is kept as a string for
                    // parsing.
                    String resp = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        // The status member is compared as the text "200"; any other value sends
                        // message 2 and leaves plantDetails as it was.
                        if ("200".equals(jsonObject.getString("status"))) {
                            String str = jsonObject.getString("data");
                            Gson gson = new Gson();
                            // Assigned before message 1 is sent, which is what lets bindDetails
                            // and loadImages read a filled value.
                            plantDetails = gson.fromJson(str, LibraryDetails.class);
                            Message message = new Message();
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            messageHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        // A reply without a status or data member, or text that is not JSON, ends
                        // here with only a stack trace, so no toast is shown.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without a code there is nothing to look up, so the screen closes.
            finish();
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.ivDetailsBack);
        nameText = findViewById(R.id.tvDetailsName);
        symptomText = findViewById(R.id.tvDetailsSymptom);
        summaryText = findViewById(R.id.tvDetailsSummary);
        preventionText = findViewById(R.id.tvDetailsPrevention);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads plantDetails without a null check, so it relies on being called only from case 1.
     */
    private void bindDetails() {
        nameText.setText(plantDetails.getName());
        symptomText.setText(plantDetails.getSymptom());
        preventionText.setText(plantDetails.getPrevention());
        summaryText.setText(plantDetails.getSummary());
    }

    private void loadImages() {
        String imgString = plantDetails.getImg_urls();
        List<View> imgList = new ArrayList<>();
        // The empty-string test goes first because equals on a literal tolerates null. An empty
        // value, null or the text "null" leaves imgList empty, and the pager is still set up with
        // no pages.
        if (!"".equals(imgString) && imgString != null && !"null".equals(imgString)) {
            // For example "a.jpg#b.jpg" splits into two names, giving two ImageViews that load
            // libraryImageUrl + "a.jpg" and libraryImageUrl + "b.jpg".
            String[] imgUrlList = imgString.split("#");
            for (int i = 0; i < imgUrlList.length; i++) {
                ImageView imgView = new ImageView(this);
                // A failed load shows the white_background drawable instead of leaving the view
                // blank.
                Picasso.with(this).load(AppConfig.libraryImageUrl + imgUrlList[i]).error(R.drawable.white_background).into(imgView);
                imgList.add(imgView);
            }
        }
        ViewPager viewPager = findViewById(R.id.vpImg);
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // Without existing layout params a new set is made with full height; otherwise only the
        // width is replaced by the screen width in pixels.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = width;
        }
        viewPager.setLayoutParams(lp);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        // true asks the pager to draw pages in reverse order while ScalePageTransformer adjusts
        // each page as it scrolls.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setAdapter(new ViewPagerAdapter(imgList, this));
        viewPager.setCurrentItem(0);
    }
}
