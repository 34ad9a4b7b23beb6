/*
 * Shows the logged-in user's record list. Each time the fragment becomes visible, through
 * unhiding, the ViewPager's visible hint or onResume, it checks login. If logged in, it posts a
 * form request for the first page of records; if not, it shows the empty layout instead. The
 * OkHttp callback runs off the main thread: it parses the reply, stores the bean in recordBean,
 * and signals the handler with what=1 for success or what=2 for failure. The handler then updates
 * the adapter or shows a toast on the main thread. recordBean is written before the message is
 * sent, so the handler always reads the bean from the reply that triggered it.
 */
package com.norvavik.recognitioncrops;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.MyRecordBean;
import com.norvavik.recognitioncrops.adapter.RecordAdapter;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordListFragment extends Fragment {
    private LinearLayout emptyLayout;
    private RecyclerView recordList;
    private RecordAdapter adapter;
    /**
     * Replaced as a whole on each successful load, not appended to.
     */
    private List<MyRecordBean.DataBean2> records=new ArrayList<>();
    private MyRecordBean recordBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_a_record,container,false);
        emptyLayout=view.findViewById(R.id.llNolist);
        // Hidden until a visibility check decides between the list and the empty state.
        emptyLayout.setVisibility(View.GONE);
        recordList=view.findViewById(R.id.cycMyREcordList);
        recordList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecordAdapter(getActivity());
        recordList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same branch as setUserVisibleHint, used when MainActivity shows this fragment's parent
        // again.
        if(!hidden){
            if(UserPrefs.getInstance().getLoginStatus(getActivity())){
                emptyLayout.setVisibility(View.GONE);
                recordList.setVisibility(View.VISIBLE);
                loadRecords();
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
                recordList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The ViewPager may call this before onCreateView; onResume calls it again with the view.
        if(isVisibleToUser && emptyLayout != null){
            if(UserPrefs.getInstance().getLoginStatus(getActivity())){
                emptyLayout.setVisibility(View.GONE);
                recordList.setVisibility(View.VISIBLE);
                loadRecords();
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
                recordList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible() is true only when the fragment is added, not hidden and its view is shown.
        // Otherwise this call does nothing, so no request is sent while the fragment is off
        // screen.
        setUserVisibleHint(isVisible());
    }

    private void loadRecords(){
        String userName=UserPrefs.getInstance().getAccount(getActivity());
        Map<String,String> map=new HashMap<>();
        // Always page 1, so only the first page of records is ever requested.
        map.put("pageNum",String.valueOf(1));
        map.put("userName",userName);
        map.put("validateToken","androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.recordListUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, so the UI is updated only through the handler.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and parsed twice: once as
                // JSON for the code, once by Gson.
                String result=response.body().string();
                try {
                    JSONObject object=new JSONObject(result);
                    String code=object.getString("code");
                    // code is compared as a string. Any other code sends what=2, as a failed
                    // request does. A JSONException, including a missing code, is only logged.
                    if("200".equals(code)){
                        // Throws JSONException when "data" is absent. In that case no message is
                        // sent and the list stays as it was.
                        object.getString("data");
                        Gson gson=new Gson();
                        // Written on the worker thread before sendMessage, so handleMessage case 1
                        // reads this bean.
                        recordBean=gson.fromJson(result,MyRecordBean.class);

                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);

                    } else {
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 刷新列表数据
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    emptyLayout.setVisibility(View.GONE);
                    recordList.setVisibility(View.VISIBLE);
                    // recordBean is set only on the path that sends what=1, so it is not null
                    // here.
                    records=recordBean.getData();
                    adapter.setRecords(records);
                    break;
                case 2:
                    Toast.makeText(getActivity(), "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
