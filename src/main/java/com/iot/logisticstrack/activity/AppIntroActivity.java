/*
 * Shows a three-slide introduction. Whether the user skips it or finishes it, the activity opens
 * the login screen, stores false under "KEY_FIRST_LAUNCH" through PreferenceCacheUtils and closes
 * itself.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.github.paolorotolo.appintro.AppIntro2;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.fragment.SlideFragment;
import com.iot.logisticstrack.util.PreferenceCacheUtils;

/**
 * 应用介绍页面
 */
public class AppIntroActivity extends AppIntro2 {

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Slides appear in the order they are added.
        addSlide(SlideFragment.newInstance(R.layout.fragment_app_intro_one));
        addSlide(SlideFragment.newInstance(R.layout.fragment_app_intro_two));
        addSlide(SlideFragment.newInstance(R.layout.fragment_app_intro_three));
    }

    @Override
    public void onSkipPressed() {
        introductionCompleteHandle();
    }

    @Override
    public void onDonePressed() {
        introductionCompleteHandle();
    }

    /**
     * 引导页播放完毕处理
     */
    private void introductionCompleteHandle() {
        // Skip and done share this path, so both count as having seen the introduction.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Written after the login screen is started; the activity finishes either way.
        PreferenceCacheUtils.putBoolean(this, AppConstants.KEY_FIRST_LAUNCH, false);
        finish();
    }

}
