package com.calderel.qrbarcodescanner.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.qrbarcodescanner.dialog.selectFileFormatDialog;
import com.calderel.qrbarcodescanner.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryExportTest {

    @Test
    public void launcherShowsBothFormats() {
        Robolectric.buildActivity(HistoryActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof selectFileFormatDialog && dialog.isShowing());
        assertOption(dialog, R.id.csv_format_image, "CSV");
        assertOption(dialog, R.id.text_format_image, "Text");
    }

    private static void assertOption(Dialog dialog, int imageId, String word) {
        ImageView image = dialog.findViewById(imageId);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        ViewGroup row = (ViewGroup) image.getParent();
        TextView label = (TextView) row.getChildAt(row.indexOfChild(image) + 1);
        assertEquals(word, label.getText().toString());
    }
}
