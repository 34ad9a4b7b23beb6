/*
 * Lists knowledge-base entries in a pull-to-refresh RecyclerView, paged by pageNo and filtered by
 * type. initViews triggers the first load; each of the three floating buttons resets to page 1
 * with type 0, 1 or 2; and the load-more gesture moves pageNo forward and fetches the next page.
 * loadData posts a form request and reads the reply on OkHttp's callback thread, then passes the
 * list or a failure code to handler. On page 1 the handler rebuilds the adapter, and on later
 * pages it appends. pageNo and type are shared by the buttons, the load-more listener and the
 * handler.
 */
package com.norvavik.recognitioncrops;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.ImgBaseBean;
import com.norvavik.recognitioncrops.GalleryActivity.LibrarySearchActivity;
import com.norvavik.recognitioncrops.adapter.KnowledgeBaseAdapter;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.norvavik.recognitioncrops.View.RefreshAndLoad.PullRefreshRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment extends Fragment implements View.OnClickListener {

    private TextView titleText;
    private ImageView searchButton;
    private View floatButton1, floatButton2, floatButton3;
    private FloatingActionsMenu actionsMenu;
    private PullRefreshRecyclerView recyclerView;
    private KnowledgeBaseAdapter adapter;
    private List<ImgBaseBean.DataBean> dataList = new ArrayList<>();
    /**
     * pageNo starts at 1, so the first reply takes the rebuild path. Type 0 means no type field is
     * sent.
     */
    private int pageNo = 1, type = 0;

    /**
     * Page 1 rebuilds the list, and later pages are appended. An empty later page rolls pageNo
     * back: if page 3 comes back empty, pageNo returns to 2 and the next load-more asks for 3
     * again. A later page that fails (what 2: another status; what 3: no answer or an unreadable
     * one) rolls it back too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dataList = (List<ImgBaseBean.DataBean>) msg.obj;
                    if (pageNo == 1) {
                        // Any page-1 reply, whether from the first load or from a filter button,
                        // goes through setupRecyclerView again rather than appending.
                        setupRecyclerView();
                    } else {
                        if (dataList.size() > 0) {
                            adapter.addData(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            //没有数据了，将请求页码还原。
                            pageNo = pageNo -1;
                            Toast.makeText(getActivity(), "没有新的内容了。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dataList.clear();
                    break;
                case 2:
                case 3:
                    // A failure on page 1 leaves pageNo at 1, so it never drops below the first
                    // page.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    // what 2 means the server answered with a status other than "200"; what 3
                    // means no answer came back or the answer could not be parsed.
                    Toast.makeText(getActivity(), msg.what == 2 ? "没有内容了。" : "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive only from the three floating buttons registered in initViews.
        dataList.clear();
        switch (v.getId()) {
            case R.id.floatc1:
                type = 0;
                // Every filter button resets to page 1, so its reply replaces the list instead of
                // being appended to the other filter's items.
                pageNo = 1;
                break;
            case R.id.floatc2:
                type = 1;
                pageNo = 1;
                break;
            case R.id.floatc3:
                type = 2;
                pageNo = 1;
                break;
        }
        loadData(pageNo, type);
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.tootlbar_title);
        titleText.setText(R.string.title_c);
        searchButton = view.findViewById(R.id.tootlbar_right);
        searchButton.setImageResource(R.drawable.ic_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LibrarySearchActivity.class));
            }
        });
        actionsMenu = view.findViewById(R.id.multiple_actions_c);

        floatButton1 = view.findViewById(R.id.floatc1);
        floatButton2 = view.findViewById(R.id.floatc2);
        floatButton3 = view.findViewById(R.id.floatc3);
        floatButton1.setOnClickListener(this);
        floatButton2.setOnClickListener(this);
        floatButton3.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.pullRefresh_article_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new KnowledgeBaseAdapter(getActivity());
        // The first load uses the field defaults: page 1, type 0.
        loadData(pageNo, type);
    }

    private void loadData(int pageNo, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        // With type 0 the request carries only pageNo.
        if (type != 0) {
            params.put("type", String.valueOf(type));
        }
        HttpClientManager.getInstance().postForm(AppConfig.libraryAllUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so nothing here touches views; results go
                // through handler.
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // status is compared as the string "200". Unparsable JSON is told as a failed
                    // request.
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        //数据正常
                        Gson gson = new Gson();
                        ImgBaseBean bean = gson.fromJson(json, ImgBaseBean.class);
                        Message msg = new Message();
                        msg.what = 1;
                        // Handed to the main thread, where the handler sets dataList from it.
                        msg.obj = bean.getData();
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        // Hands the freshly received page-1 list to the adapter.
        adapter.setData(dataList);
        // The listener is registered again on each page-1 reply. Pull-to-refresh does nothing,
        // because onRefresh is empty.
        recyclerView.setOnRefreshListener(new PullRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // pageNo is raised before the reply is known; handler lowers it again if that page
                // is empty or fails, so the next gesture retries the same number.
                pageNo = pageNo + 1;
                loadData(pageNo, type);
                // This local Handler hides the handler field. It stops the load-more indicator
                // after 1000 ms whether or not the reply has arrived.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }
}
