/*
 * Decides at start whether to close, show the intro, open login, or build the main screen,
 * checking in that order. Only the last branch creates the four fragments and tabs, so every tab
 * callback finds the fragments array filled. A tab's fragment is added to main_content the first
 * time it is selected, then only shown or hidden, so each fragment is kept rather than recreated.
 */
package com.iot.logisticstrack.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.fragment.MainHomeFragment;
import com.iot.logisticstrack.fragment.MainMessageFragment;
import com.iot.logisticstrack.fragment.MainMineFragment;
import com.iot.logisticstrack.fragment.MainOrderFragment;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.PreferenceCacheUtils;

/**
 * 主页面：启动入口，底部四个标签切换设备、订单、消息、我的
 */
public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * The index of each title is both its tab position and the slot of its fragment in fragments.
     */
    private static final String[] TAB_TITLES = {"设备", "订单", "消息", "我的"};

    private final Fragment[] fragments = new Fragment[TAB_TITLES.length];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with the exit flag closes this activity before any layout is set.
        if (getIntent().getBooleanExtra(IntentExtra.EXTRA_KEY_EXIT_TAG, false)) {
            finish();
        } else if (PreferenceCacheUtils.getBoolean(this, AppConstants.KEY_FIRST_LAUNCH, true)) {
            startActivity(new Intent(this, AppIntroActivity.class));
            finish();
        } else if (AccountUtil.getUserInfoObj(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_main);
            fragments[0] = MainHomeFragment.newInstance();
            fragments[1] = MainOrderFragment.newInstance();
            fragments[2] = MainMessageFragment.newInstance();
            fragments[3] = MainMineFragment.newInstance();
            TabLayout tabLayout = findViewById(R.id.main_tab_layout);
            for (String title : TAB_TITLES) {
                // Tabs are added unselected so no selection event fires before the listener is
                // attached.
                tabLayout.addTab(tabLayout.newTab().setText(title), false);
            }
            tabLayout.addOnTabSelectedListener(this);
            // Selecting tab 0 after the listener is registered runs onTabSelected, which adds the
            // first fragment.
            tabLayout.getTabAt(0).select();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstants.PERMISSION_REQUEST_MAIN);
        }
    }

    /**
     * 单实例启动，退出应用时带 exit 参数回到这里
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is read from the new intent, because getIntent() still returns the one that
        // started the activity.
        if (intent.getBooleanExtra(IntentExtra.EXTRA_KEY_EXIT_TAG, false)) {
            finish();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment fragment = fragments[tab.getPosition()];
        // isAdded tells whether an earlier selection already attached this fragment, so it is
        // shown again instead of being added twice.
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        getSupportFragmentManager().beginTransaction().hide(fragments[tab.getPosition()]).commit();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
