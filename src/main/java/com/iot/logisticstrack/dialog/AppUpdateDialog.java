/*
 * A dialog styled update_dialog that shows only a NumberProgressBar, whose value callers set
 * through setProgress.
 */
package com.iot.logisticstrack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iot.logisticstrack.R;

public class AppUpdateDialog extends Dialog {

    private NumberProgressBar progressBar;

    public AppUpdateDialog(Context context) {
        super(context, R.style.update_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_app);

        progressBar = findViewById(R.id.update_progress);
    }

    /**
     * Valid only after onCreate, because progressBar is looked up there and is null before that.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
