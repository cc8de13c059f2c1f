/*
 * Builds the history text as soon as the activity is created and hands it to a dialog for choosing
 * an export format; the text is null when there are no scans.
 */
package com.calderel.qrbarcodescanner.history;

import android.app.Activity;
import android.os.Bundle;

import com.calderel.qrbarcodescanner.dialog.selectFileFormatDialog;

public class HistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new selectFileFormatDialog(this, new HistoryManager(this).buildHistory()).show();
    }
}
