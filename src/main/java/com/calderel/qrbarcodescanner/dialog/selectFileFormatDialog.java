/*
 * Lets the user pick how to export scan history from two image choices. Tapping the CSV image
 * starts HistoryRequestPermissionActivity, which handles storage permission and file sharing.
 * Tapping the text image sends the history text passed to the constructor through a chooser.
 * Either choice then dismisses the dialog.
 */
package com.calderel.qrbarcodescanner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calderel.qrbarcodescanner.MLog;
import com.calderel.qrbarcodescanner.history.HistoryRequestPermissionActivity;
import com.calderel.qrbarcodescanner.pro.R;

/**
 * 文件格式选择对话框
 */
public class selectFileFormatDialog extends Dialog {

    private Context mContext;
    /**
     * History text supplied by the caller; it is sent only by the text option and may be null.
     */
    private CharSequence mHistoryCharSeq;

    private ImageView mCsvFormatImage = null;
    private ImageView mTextFormatImage = null;

    public selectFileFormatDialog(Context context, CharSequence charSeq) {
        super(context);
        mContext = context;
        mHistoryCharSeq = charSeq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_file_format_dialog);
        mCsvFormatImage = findViewById(R.id.csv_format_image);
        mTextFormatImage = findViewById(R.id.text_format_image);

        mCsvFormatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Setting the class name makes this an explicit intent, so the ACTION_VIEW action
                // does not decide which component opens.
                intent.setClassName(mContext, HistoryRequestPermissionActivity.class.getName());
                mContext.startActivity(intent);
                dismiss();
            }
        });

        mTextFormatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no history text nothing is sent, but the dialog is still dismissed below.
                if (null != mHistoryCharSeq) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND,
                            Uri.parse("mailto:"));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().
                            getString(R.string.history_email_title));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mHistoryCharSeq.toString());
                    emailIntent.setType("text/plain");
                    // A failure to start the chooser, for example when no app accepts the intent,
                    // is only logged and the dialog still closes.
                    try {
                        mContext.startActivity(Intent.createChooser(emailIntent,
                                mContext.getResources().getString(com.calderel.commonlib.R.string.common_lang_send)));
                    } catch (Exception e) {
                        MLog.d(e.toString());
                    }
                }

                dismiss();
            }
        });

    }
}
