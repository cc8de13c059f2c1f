/*
 * Robolectric tests of history export. Rows are inserted directly through DBHelper,
 * HistoryActivity is launched to show the format dialog, a format image is clicked, and the
 * intents started by the activity are inspected. The text choice sends the history inline. The CSV
 * choice goes through HistoryRequestPermissionActivity, which asks for storage permission only
 * when SDK_INT is forced below 29, then shares the file through a FileProvider URI.
 */
package com.calderel.qrbarcodescanner.history;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calderel.qrbarcodescanner.dialog.selectFileFormatDialog;
import com.calderel.qrbarcodescanner.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryExportTest {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This is the output expected after addTwoScans: b, with timestamp 2, comes before a, with
     * timestamp 1, because the newest scan comes first.
     */
    private static final String HISTORY = "\"b\",\"QR_CODE\",\"2\"\n\"a\",\"EAN_13\",\"1\"\n";

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider caches its roots, but each test has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The timestamp decides the row order in the export, not the insertion order.
     */
    private static void addScan(String text, String format, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.TEXT_COL, text);
        values.put(DBHelper.FORMAT_COL, format);
        values.put(DBHelper.TIMESTAMP_COL, timestamp);
        // The helper is closed after the insert, so the activity under test opens the database on
        // its own.
        try (DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().insert(DBHelper.TABLE_NAME, null, values);
        }
    }

    private static void addTwoScans() {
        addScan("a", "EAN_13", 1);
        addScan("b", "QR_CODE", 2);
    }

    /**
     * Launches a fresh HistoryActivity each time, so its history reflects the rows inserted so
     * far, and checks that the click dismisses the dialog.
     */
    private static Activity pickFormat(int imageId) {
        Activity launcher = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(imageId).performClick();
        assertFalse(dialog.isShowing());
        return launcher;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next started
     * activity.
     */
    private static Intent sentIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.common_lang_send),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * The path segment history and the file name history.csv must match the FileProvider setup and
     * CommonDefine's file name. The content is read back through the content resolver and compared
     * exactly.
     */
    private static void assertSharedCsv(Activity activity) throws Exception {
        Intent send = sentIntent(activity);
        assertEquals("text/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://com.calderel.qrbarcodescanner.pro.fileprovider/history/history.csv", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(HISTORY, new String(in.readAllBytes(), UTF_8));
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * Passing no grant results models an interrupted permission request.
     */
    private static Activity answerStorageRequest(int... grantResults) {
        Activity activity = Robolectric.buildActivity(HistoryRequestPermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(528965, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The request is drained here so that later calls see only the share or settings intent.
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        activity.onRequestPermissionsResult(528965, PERMISSIONS, grantResults);
        return activity;
    }

    @Test
    public void launcherShowsBothFormats() {
        Robolectric.buildActivity(HistoryActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof selectFileFormatDialog && dialog.isShowing());
        for (int id : new int[]{R.id.csv_format_image, R.id.text_format_image}) {
            ImageView image = dialog.findViewById(id);
            assertTrue(image.isShown() && image.getDrawable() != null);
            ViewGroup row = (ViewGroup) image.getParent();
            // Each label is the sibling directly after its image in the same row.
            TextView word = (TextView) row.getChildAt(row.indexOfChild(image) + 1);
            assertEquals(id == R.id.csv_format_image ? "CSV" : "Text", word.getText().toString());
        }
    }

    @Test
    public void textOptionSendsHistoryAsPlainText() {
        // With no scans, buildHistory returns null, and the text choice starts nothing.
        assertNull(shadowOf(pickFormat(R.id.text_format_image)).getNextStartedActivity());

        addTwoScans();
        Activity launcher = pickFormat(R.id.text_format_image);
        Intent send = sentIntent(launcher);
        assertEquals("text/plain", send.getType());
        assertEquals(launcher.getString(R.string.history_email_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(HISTORY, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void csvOptionSharesHistoryFile() throws Exception {
        // The CSV choice does not share directly; it starts the permission activity.
        Intent started = shadowOf(pickFormat(R.id.csv_format_image)).getNextStartedActivity();
        assertEquals(HistoryRequestPermissionActivity.class.getName(), started.getComponent().getClassName());

        // With an empty history, this intent finishes the activity without starting anything.
        Activity empty = Robolectric.buildActivity(HistoryRequestPermissionActivity.class, started).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());

        addTwoScans();
        // The same intent shares the file once rows exist.
        assertSharedCsv(Robolectric.buildActivity(HistoryRequestPermissionActivity.class, started).setup().get());
    }

    @Test
    public void belowAndroid10AsksForStoragePermission() throws Exception {
        // Forcing SDK 28 selects the runtime storage permission path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        addTwoScans();
        assertSharedCsv(answerStorageRequest(0)); // PERMISSION_GRANTED

        // A denial shows a dialog, and its OK button opens this app's details screen in Settings.
        Activity denied = answerStorageRequest(-1); // PERMISSION_DENIED
        Window window = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        TextView body = window.findViewById(R.id.text_body);
        assertEquals(denied.getString(R.string.common_permissions_go_setting),
                body.getText().toString());
        window.findViewById(R.id.btn_permission_ok).performClick();
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calderel.qrbarcodescanner.pro", settings.getDataString());
        assertTrue(denied.isFinishing());

        // Cancelling that dialog finishes the activity without opening Settings.
        Activity interrupted = answerStorageRequest();
        ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(R.id.btn_permission_cancel).performClick();
        assertNull(shadowOf(interrupted).getNextStartedActivity());
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void buildHistoryQuotesFieldsNewestFirst() {
        // The rows are inserted out of timestamp order, so the expected output checks sorting by
        // timestamp as well as the quoting.
        addScan("a", "EAN_13", 1);
        addScan("say \"hi\", bye", "QR_CODE", 3);
        addScan("b", "CODE_128", 2);
        // The activity is not set up because it is only used as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("\"say \"\"hi\"\", bye\",\"QR_CODE\",\"3\"\n\"b\",\"CODE_128\",\"2\"\n\"a\",\"EAN_13\",\"1\"\n",
                new HistoryManager(activity).buildHistory().toString());
    }
}
