/*
 * Base for activities: it hides the soft keyboard on every resume and lazily holds one network
 * request queue per activity instance, which it stops when the activity finishes or is destroyed.
 */
package com.iot.logisticstrack.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.duowan.mobile.netroid.RequestQueue;
import com.iot.logisticstrack.http.Netroid;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private RequestQueue requestQueue;

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftKeyboard();
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context rather than the activity itself; later
        // calls return the same queue.
        if (requestQueue == null) {
            requestQueue = Netroid.newDefaultRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    protected void hideSoftKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only a queue that was actually created is stopped; activities that never made a request
        // skip this step.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers a destroy without finish, such as a rotation.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

}
