/*
 * Shows the app version and, when the button is pressed, asks the server for the latest build. If
 * the server's versionCode is above the local one, a dialog offers the update. Accepting it checks
 * storage permission, downloads the APK through the shared downloader, renames the file and checks
 * its package name and signing certificates against the installed app before handing it to the
 * installer. Install-permission results come back through onActivityResult, and finish discards a
 * download that is still running.
 */
package com.iot.logisticstrack.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.ZhaoChaChaApp;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.dialog.AppUpdateDialog;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.AppUpdateEntity;
import com.iot.logisticstrack.util.AppUtils;
import com.iot.logisticstrack.util.FileUtil;
import com.iot.logisticstrack.util.InstallApkUtil;
import com.iot.logisticstrack.util.Permission;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class AboutActivity extends ToolBaseActivity implements View.OnClickListener {
    //相关网络请求的tag
    private String REQUESTS_APP_CHECK_UPDATE_TAG = "requestsAppCheckUpdate";
    private AppUpdateDialog appUpdateDialog;
    private FileDownloader.DownloadController downloadController;

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    public String getToolBarTitleText() {
        return "关于找查查";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView appVer = findViewById(R.id.about_app_ver_tv);
        String name = getResources().getString(R.string.app_name);
        appVer.setText(name + " " + AppUtils.getAppVersionName(this));
        findViewById(R.id.about_app_check_update_bt).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the user returns from the install-permission screen, the install is retried from
        // the path InstallApkUtil kept. Other request codes go to the superclass.
        if (requestCode == InstallApkUtil.REQUEST_CODE_INSTALL_PERMISSION) {
            if (resultCode == RESULT_OK) {
                InstallApkUtil.installApk(this, InstallApkUtil.tempApkInstallPath);
            } else {
                ToastUtils.show("你已取消安装权限");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_app_check_update_bt:
                appCheckUpdateHandle();
                break;
            default:
                break;
        }
    }

    /**
     * 检查app更新逻辑
     */
    private void appCheckUpdateHandle() {
        final int localVersionCode = AppUtils.getAppVersionCode(this);
        // A code of 0 or less means the local version could not be read, so no request is sent.
        if (localVersionCode <= 0) {
            ToastUtils.show("获取本地APP版本错误");
        } else {
            RequestQueue requestQueue = getRequestQueue();
            CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_APP_CHECK_UPDATE_TAG, true, "更新检查...") {
                @Override
                public void onSuccess(String response) {
                    // The reply can arrive after the screen has closed, and isFinishing stops any
                    // UI work in that case.
                    if (!isFinishing()) {
                        AppUpdateEntity update = JSON.parseObject(response, AppUpdateEntity.class);
                        if (update == null) {
                            ToastUtils.show("版本更新解析失败");
                        } else {
                            int appVersionCode = update.getVersionCode();
                            // Only the numbers are compared. For example, server 12 against local
                            // 11 shows the prompt, while server 11 or lower reports the app is up
                            // to date.
                            if (appVersionCode > localVersionCode) {//需要更新版本
                                showAppUpdateTip(update);
                            } else {
                                ToastUtils.show("已经是最新版本");
                            }
                        }
                    }
                }
            };
            HttpHelper.postRequest(requestQueue, LogisticsConstant.getAppCheckUpdateUrl(), null, customListener, REQUESTS_APP_CHECK_UPDATE_TAG);
        }
    }

    /**
     * 展示app更新提示
     */
    private void showAppUpdateTip(final AppUpdateEntity update) {
        AlertDialog.Builder updateTipDialog = new AlertDialog.Builder(this);
        updateTipDialog.setIcon(R.mipmap.ic_app_update);
        updateTipDialog.setTitle("新版本更新");
        updateTipDialog.setMessage(update.getUpdateContent());
        // Only the positive button starts the download; cancel just closes the dialog.
        updateTipDialog.setPositiveButton("更新", (d, w) -> downloadApkFile(update));
        updateTipDialog.setNegativeButton("取消", null);
        updateTipDialog.show();
    }

    private void downloadApkFile(final AppUpdateEntity update) {
        boolean unauthorized = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        // Without write access the method only requests the permission and shows a hint, and
        // nothing is downloaded on this tap.
        if (unauthorized) {
            ActivityCompat.requestPermissions(this, Permission.STORAGE, AppConstants.PERMISSION_REQUEST_EXTERNAL_STORAGE);
            ToastUtils.show("您之前拒绝了找查查的存储应用权限，导致无法下载更新，请到应用设置开启后再操作");
        } else {
            String directory = FileUtil.getAppDownloadDirectory(this);
            // The file name carries the version, so versionCode 12 gives app_12.apk. Any existing
            // file with that name is deleted, so the download starts from empty.
            final File downloadFile = new File(directory + "/app_" + update.getVersionCode() + ".apk");
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            downloadController = ZhaoChaChaApp.getInstance().addFileDownload(downloadFile.getPath(), update.getUpdateUrl(), new Listener<Void>() {
                @Override
                public void onPreExecute() {
                    showAppUpdateDialog();
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    if (appUpdateDialog.isShowing()) {
                        // The progress is a whole percentage. For example, 5,000,000 of 20,000,000
                        // bytes gives 100*5,000,000/20,000,000 = 25. Multiplying before dividing
                        // keeps integer division from turning every partial value into 0.
                        long progress = (100 * downloadedSize) / fileSize;
                        appUpdateDialog.setProgress((int) progress);
                    }
                }

                @Override
                public void onFinish() {
                    appUpdateDialog.dismiss();
                }

                @Override
                public void onSuccess(Void response) {
                    // The file is moved to a separate app_install_ name, apart from the download
                    // name that the next download of the same version deletes. Any old copy under
                    // the install name is removed first.
                    File installFile = new File(directory + "/app_install_" + update.getVersionCode() + ".apk");
                    if (installFile.exists()) {
                        installFile.delete();
                    }
                    downloadFile.renameTo(installFile);
                    // A package that fails the signature check is deleted and is never passed to
                    // the installer.
                    if (!isSignedLikeInstalledApp(installFile)) {
                        installFile.delete();
                        ToastUtils.show("安装包校验失败");
                        return;
                    }
                    InstallApkUtil.installApk(AboutActivity.this, installFile.getAbsolutePath());
                }

                @Override
                public void onError(NetroidError error) {

                }
            });
        }
    }

    /**
     * Returns true only when the archive can be read, has at least one signature, carries this
     * app's package name and has a signature set equal to the installed app's. Both sides are
     * turned into HashSets, so the order and duplicates of signatures do not matter. A failed
     * lookup returns false.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showAppUpdateDialog() {
        // The dialog is created once and made non-cancelable, so the user cannot dismiss it while
        // the download runs. Later downloads reuse it.
        if (appUpdateDialog == null) {
            appUpdateDialog = new AppUpdateDialog(AboutActivity.this);
            appUpdateDialog.setCancelable(false);
        }
        appUpdateDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving the screen stops an unfinished download so it does not keep running after the
        // activity is gone.
        if (downloadController != null && downloadController.isDownloading()) {//如果还在下载
            downloadController.discard();
        }
    }
}
