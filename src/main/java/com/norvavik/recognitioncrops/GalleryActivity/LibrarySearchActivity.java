/*
 * Lets the user search the library by name and open a result. Pressing the keyboard's search
 * action posts the typed text as a form field. On a "200" reply the callback parses it into
 * ImgBaseBean and hands its data list to messageHandler, which replaces results and rebinds the
 * list view. Tapping a row starts DetailsOfPlantActivity with that row's code, so results must
 * stay the same list the adapter shows.
 */
package com.norvavik.recognitioncrops.GalleryActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.ImgBaseBean;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.adapter.ImgListAdapter;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LibrarySearchActivity extends AppCompatActivity {

    private EditText searchInput;
    private TextView cancelButton;
    private ListView resultList;
    /**
     * Starts empty and is only replaced, never appended to, each time message 1 arrives.
     */
    private List<ImgBaseBean.DataBean> results = new ArrayList<>();

    /**
     * what 1 carries the result list in obj and what 2 reports a failed request; other values do
     * nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    results = (List<ImgBaseBean.DataBean>) msg.obj;
                    showResults();
                    break;
                case 2:
                    Toast.makeText(LibrarySearchActivity.this, "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_search);
        bindViews();
    }

    private void bindViews() {
        searchInput = findViewById(R.id.editSearch);
        cancelButton = findViewById(R.id.tvCancel);
        resultList = findViewById(R.id.listSearch);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request, but true is returned for every action,
                // so the event is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text goes out as typed, so an empty field still sends a request with an
                    // empty name.
                    search(v.getText().toString());
                }
                return true;
            }
        });
    }

    private void search(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("name", key);
        HttpClientManager.getInstance().postForm(AppConfig.libraryByNameUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Any status other than "200", or a JSONException below, sends no message, so
                    // neither the list nor the user sees any change.
                    if ("200".equals(jsonObject.getString("status"))) {
                        Gson gson = new Gson();
                        // Here the whole reply, not just its data member, is mapped by Gson onto
                        // ImgBaseBean.
                        ImgBaseBean imgBaseBean = gson.fromJson(resp, ImgBaseBean.class);
                        Message message = new Message();
                        message.what = 1;
                        // Handed to the main thread, where it replaces results with the adapter.
                        message.obj = imgBaseBean.getData();
                        messageHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showResults() {
        // A new adapter and listener are set for each result, so the list always reflects the
        // latest search.
        resultList.setAdapter(new ImgListAdapter(this, results));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LibrarySearchActivity.this, DetailsOfPlantActivity.class);
                // position indexes the same results list the adapter was given. The code extra is
                // what DetailsOfPlantActivity needs, or it finishes.
                intent.putExtra("code", results.get(position).getCode());
                startActivity(intent);
            }
        });
    }
}
