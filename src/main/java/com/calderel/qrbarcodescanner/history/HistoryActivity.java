package com.calderel.qrbarcodescanner.history;

import android.app.Activity;
import android.os.Bundle;

import com.calderel.qrbarcodescanner.dialog.selectFileFormatDialog;

/**
 * 启动界面：显示导出格式选择对话框
 */
public class HistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new selectFileFormatDialog(this, new HistoryManager(this).buildHistory()).show();
    }
}
