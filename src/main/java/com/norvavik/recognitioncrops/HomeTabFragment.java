/*
 * Home tab. It holds a two-page ViewPager, crop selection then record list, under two tab buttons,
 * with a cursor image that slides beneath them. It also has a toolbar icon that shows the login
 * state and opens either the user screen or the login screen. onCreateView sizes the cursor,
 * builds the pager and wires the listeners. CursorPageListener moves the cursor while pages scroll
 * and records currentPage, which it reads to tell which way a scroll is going. The login icon is
 * redrawn in onResume and whenever MainActivity shows this fragment again.
 */
package com.norvavik.recognitioncrops;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavik.recognitioncrops.UserActivity.LoginActivity;
import com.norvavik.recognitioncrops.UserActivity.UserInformationActivity;
import com.norvavik.recognitioncrops.adapter.FragmentListAdapter;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends Fragment implements View.OnClickListener{
    private TextView titleView;
    private ImageView loginIcon;

    private ViewPager viewPager;

    /**
     * Page index follows list order: 0 is CropSelectFragment and 1 is RecordListFragment. This
     * matches leftTab, rightTab and the cases in onPageSelected.
     */
    private List<Fragment> fragments;
    private FragmentListAdapter pagerAdapter;
    private Fragment firstFragment=null;
    private Fragment secondFragment=null;

    private Button leftTab;
    private Button rightTab;
    /**
     * Moved by changing its leftMargin, so its parent must use LinearLayout.LayoutParams;
     * onPageScrolled casts to that type.
     */
    private ImageView cursor;

    //动画图片偏移量
    private int cursorWidth;
    //当前页卡编号
    private int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_a,container,false);
        //标题
        titleView=view.findViewById(R.id.tootlbar_title);
        titleView.setText(R.string.title_a);

        loginIcon=view.findViewById(R.id.tootlbar_right);
        loginIcon.setImageResource(R.drawable.login);
        loginIcon.setOnClickListener( this);

        viewPager=view.findViewById(R.id.vPager);
        leftTab=view.findViewById(R.id.btnTableft);
        rightTab=view.findViewById(R.id.btnTabright);
        cursor = view.findViewById(R.id.cursor);

        // Must run before any scroll event, because onPageScrolled multiplies by cursorWidth. At
        // zero width the cursor would never move.
        setupCursor();//设置滑动图片
        setupPager();//设置适配器
        //设置监听
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new CursorPageListener());

        // When logged in, this plain icon lasts only until onResume, which runs after onCreateView
        // and swaps in the male or female version.
        if(UserPrefs.getInstance().getLoginStatus(getActivity())){
            loginIcon.setImageResource(R.drawable.logined);
        }else {
            loginIcon.setImageResource(R.drawable.login);
        }
        return view;
    }

    //设置切换标签的动画
    private void setupCursor() {
        Display currDisplay = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        currDisplay.getMetrics(metrics);
        // Each tab takes half the screen. For example, a 1080 px wide display gives cursorWidth
        // 540, which is both the cursor width and the margin for page 1.
        cursorWidth = (metrics.widthPixels) / 2;
        //设置图片宽度
        ViewGroup.LayoutParams cursorParams = cursor.getLayoutParams();
        cursorParams.width = cursorWidth;
        cursor.setLayoutParams(cursorParams);
    }

    //设置适配器将两个界面添加进去
    private void setupPager() {
        fragments = new ArrayList<Fragment>();
        firstFragment=new CropSelectFragment();
        secondFragment=new RecordListFragment();

        fragments.add(firstFragment);
        fragments.add(secondFragment);
        // Uses the child fragment manager, so the two pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTableft:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnTabright:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tootlbar_right:
                if(UserPrefs.getInstance().getLoginStatus(getActivity())){
                    Intent intent = new Intent(getActivity(), UserInformationActivity.class);
                    // Both branches use request code 9. When the started activity finishes,
                    // onResume redraws the icon.
                    startActivityForResult(intent,9);
                }else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,9);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(UserPrefs.getInstance().getLoginStatus(getActivity())){
                // Calling equals on the literal is null-safe, so any other stored value, including
                // none, gives the female icon.
                if("男".equals(UserPrefs.getInstance().getUserSex(getActivity()))) {
                    loginIcon.setImageResource(R.drawable.logined_male);
                }else {
                    loginIcon.setImageResource(R.drawable.logined_female);
                }
            }else {
                loginIcon.setImageResource(R.drawable.login);
            }
        }
    }

    @Override
    public void onResume() {
        // Redraws the icon after returning from the login or user-information screen.
        refreshLoginIcon();
        super.onResume();
    }

    public void refreshLoginIcon(){
        if(UserPrefs.getInstance().getLoginStatus(getActivity())){
            if("男".equals(UserPrefs.getInstance().getUserSex(getActivity()))) {
                loginIcon.setImageResource(R.drawable.logined_male);
            }else {
                loginIcon.setImageResource(R.drawable.logined_female);
            }
        }else {
            loginIcon.setImageResource(R.drawable.login);
        }
    }


    public class CursorPageListener implements ViewPager.OnPageChangeListener {
        // 页卡滑动时的监听
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            LinearLayout.LayoutParams cursorParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
            // Only scrolls reported with position 0 move the cursor. From page 0 with offset 0.5:
            // 0*540 + 0.5*540 = 270. From page 1 with offset 0.3: 540 + (0.3-1)*540 = 162. Any
            // other combination keeps the previous margin.
            if (currentPage == 0 && position == 0) { //1->2

                cursorParams.leftMargin = (int) (currentPage * cursorWidth + positionOffset
                        * cursorWidth);

            } else if (currentPage == 1 && position == 0) {//2->1

                cursorParams.leftMargin = (int) (currentPage * cursorWidth + (positionOffset - 1)
                        * cursorWidth);
            }
            cursor.setLayoutParams(cursorParams);

        }

        // 页卡切换 对应位置字体颜色改变
        @Override
        public void onPageSelected(int position) {
            // The selected tab is opaque white. The other tab gets the same white with alpha 0xB3,
            // which makes it translucent.
            switch (position) {
                case 0:
                    leftTab.setTextColor(Color.parseColor("#FFFFFF"));
                    rightTab.setTextColor(Color.parseColor("#B3FFFFFF"));
                    break;
                case 1:
                    rightTab.setTextColor(Color.parseColor("#FFFFFF"));
                    leftTab.setTextColor(Color.parseColor("#B3FFFFFF"));
                    break;
                default:
                    break;
            }

            // Updated last. onPageScrolled reads it to choose between the forward and backward
            // margin formulas.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


}
