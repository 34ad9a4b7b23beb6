/*
 * Main screen. It starts the map SDK, asks for fine-location permission and hosts three tab
 * fragments in one container, chosen through a BottomNavigationView. showFragment makes one
 * fragment visible and hides the rest in a single transaction. A missing network connection only
 * shows a toast; the tab still switches.
 */
package com.norvavik.recognitioncrops;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.norvavik.recognitioncrops.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView navigationView;
    private HomeTabFragment tabFragment;
    private FootprintMapFragment mapFragment;
    private LibraryFragment libraryFragment;
    /**
     * The index in this list is the tab position that showFragment receives.
     */
    private List<Fragment> fragments=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Given the application context and called before the layout is inflated, so the map SDK
        // is ready before any map view is created.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_main);
        navigationView=findViewById(R.id.navigation);

        //动态申请权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. Fragment setup below goes ahead without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 9);
        }

        initFragments();// 初始化Fragment,并添加在桢布局中

        navigationView.setOnNavigationItemSelectedListener(this);

    }
    /**
     * All three fragments go into the same container once and are then toggled with show/hide, so
     * each keeps its state across tab switches. List order must match the navigation indices 0 to
     * 2. When the activity is recreated, the fragment manager has already restored them, with the
     * tab that was shown.
     */
    private void initFragments() {
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        if (!fragmentManager.getFragments().isEmpty()) {
            fragments.addAll(fragmentManager.getFragments());
            return;
        }

        tabFragment=new HomeTabFragment();
        mapFragment=new FootprintMapFragment();
        libraryFragment=new LibraryFragment();

        fragments.add(tabFragment);
        fragments.add(mapFragment);
        fragments.add(libraryFragment);

        transaction.add(R.id.MenuFragment,tabFragment);
        transaction.add(R.id.MenuFragment,mapFragment);
        transaction.add(R.id.MenuFragment,libraryFragment);
        transaction.commit();

        // Runs as a second transaction after the add is committed, hiding the map and library
        // fragments so only the home tab is visible.
        showFragment(0);

    }

    public void showFragment(int i){
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        //添加切换动画
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Each fragment is shown or hidden. For i=1, the map is shown and home and library are
        // hidden. An index outside the list hides all of them.
        for (int j = 0; j < fragments.size(); j++) {
            if(i==j){
                transaction.show(fragments.get(i));
            }else {
                transaction.hide(fragments.get(j));
            }
        }
        transaction.commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Only a warning; the selected tab is still shown below.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }

        switch (item.getItemId()) {
            case R.id.navigation_a:
                showFragment(0);
                break;
            case R.id.navigation_b:
                showFragment(1);
                break;
            case R.id.navigation_c:
                showFragment(2);
                break;
        }


        // Returning true marks the item as selected, including ids not matched above.
        return true;
    }



}
