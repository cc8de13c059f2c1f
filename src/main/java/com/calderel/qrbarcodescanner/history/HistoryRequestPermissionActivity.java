/*
 * Exports scan history as a file and shares it, asking for write-storage permission first where
 * needed. onCreate calls checkAndRequestPermissions. Below Android Q it requests
 * WRITE_EXTERNAL_STORAGE if that permission is missing. On Android Q or later, or once the
 * permission is granted, doShareHistoryAsCsv builds the history text, writes it to a file, opens a
 * share chooser and finishes. A denial shows a dialog whose buttons open this app's system
 * settings or cancel. Both buttons finish the activity.
 */
package com.calderel.qrbarcodescanner.history;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calderel.commonlib.utils.Utils;
import com.calderel.qrbarcodescanner.CommonDefine;
import com.calderel.qrbarcodescanner.pro.R;

import java.io.File;

public class HistoryRequestPermissionActivity extends Activity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private final static int ACTIVITY_REQUEST_PERMISSION = 528965;

    private boolean mIsPermissionsGranted = false;

    private HistoryManager mHistoryManager;
    private Context mContext;

    private AlertDialog mPermissionDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_request_permission_activity);
        mContext = this;
        mHistoryManager = new HistoryManager(this);
        checkAndRequestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!mIsPermissionsGranted) {
            super.onPause();
        } else {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open settings dialog before the activity goes away, so its window is not left
        // on a destroyed activity.
        if (null != mPermissionDialog) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        super.onDestroy();
    }

    public void checkAndRequestPermissions() {
        // From Android Q onward no storage permission is requested, and the export runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mIsPermissionsGranted = true;
            doShareHistoryAsCsv();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ACTIVITY_REQUEST_PERMISSION);
        } else {
            permissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACTIVITY_REQUEST_PERMISSION:
                // An empty result array, as happens when the request is interrupted, counts as a
                // denial and leads to the settings dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();
                } else {
                    showPermissionSettingDialog();
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 权限已授予，执行分享
     */
    private void permissionGranted() {
        mIsPermissionsGranted = true;
        doShareHistoryAsCsv();
    }

    /**
     * 执行分享CSV操作
     */
    private void doShareHistoryAsCsv() {
        // If no history text is built, nothing is written or shared, but the activity still
        // finishes.
        CharSequence historyCharSeq = mHistoryManager.buildHistory();
        if (null != historyCharSeq) {
            // The returned path is null when writing fails, and then no share is attempted.
            String dataPath = CommonDefine.writeStringToFile(mContext, historyCharSeq.toString());
            if (null != dataPath) {
                shareFileCsv(dataPath);
            }
        }
        // Finishing right after starting the chooser leaves the chooser to run on its own; this
        // activity has no screen role beyond the export.
        finish();
    }

    /**
     * 分享文件，由系统选择器选择目标应用。
     *
     * @param filePath 文件路径
     */
    public void shareFileCsv(String filePath) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File file = new File(filePath);
            // A missing path, or one that names a directory, returns quietly without a chooser.
            if (!file.exists() || !file.isFile()) {
                return;
            }

            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.getFileUri(this.mContext.getApplicationContext(), file));
            // The flag lets the chooser start as a new task even though this activity finishes
            // right after.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(Intent.createChooser(shareIntent,
                    this.mContext.getResources().getString(com.calderel.commonlib.R.string.common_lang_send)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示跳转设置界面的对话框
     */
    private void showPermissionSettingDialog() {
        // Any earlier dialog is dismissed first, so at most one settings dialog is open.
        if (null != mPermissionDialog) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        mPermissionDialog = new AlertDialog.Builder(this).create();
        // Tapping outside does not close the dialog, so the user is led to one of its buttons.
        mPermissionDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window is changed, and the custom layout set below
        // replaces the dialog's own content.
        mPermissionDialog.show();

        Window window = mPermissionDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.CENTER;
        // Dims the activity behind the dialog to 45 percent, within the 0 to 1 range of dimAmount.
        wlp.dimAmount = 0.45f;

        window.setAttributes(wlp);
        window.setContentView(com.calderel.commonlib.R.layout.common_permissions_dialog);
        // A transparent window background leaves only the layout's own views visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView body = window.findViewById(com.calderel.commonlib.R.id.text_body);
        body.setText(com.calderel.commonlib.R.string.common_permissions_go_setting);
        Button btnGoSetting = window.findViewById(com.calderel.commonlib.R.id.btn_permission_ok);

        btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
                // 转到系统设置界面进行设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's name opens the details page of this app in
                // system settings.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                // The activity finishes at once, so returning from settings does not resume it;
                // the user starts the export again.
                finish();
            }
        });

        Button btnCancel = window.findViewById(com.calderel.commonlib.R.id.btn_permission_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
                // Cancelling ends the export without sharing anything.
                finish();
            }
        });
    }
}
