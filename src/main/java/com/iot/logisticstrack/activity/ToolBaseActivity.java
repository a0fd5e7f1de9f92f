/*
 * Base for screens with a toolbar. `onCreate` inflates the subclass's `getLayout()`, finds
 * `R.id.toolbar`, titles it with `getToolBarTitleText()`, and makes the navigation button close
 * the screen. Subclasses must call `super.onCreate` before using `toolbar`.
 */
package com.iot.logisticstrack.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.iot.logisticstrack.R;

public abstract class ToolBaseActivity extends BaseActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getToolBarTitleText());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract int getLayout();
    public abstract String getToolBarTitleText();

    /**
     * Before `super.onCreate` has run, `toolbar` is null and the new title is silently dropped.
     */
    public void resetTitle(String title){
        if(toolbar != null){
            toolbar.setTitle(title);
        }
    }
}
