/*
 * Writes text as UTF-8 into a fixed-name CSV file in the app's external files folder, replacing
 * any earlier export, and returns where the file was written.
 */
package com.calderel.qrbarcodescanner;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class CommonDefine {

    private static final String HISTORY_FILE_NAME = "history.csv";

    /**
     * 把文本写入应用外部文件目录下的CSV文件
     *
     * @return 文件的绝对路径，写入失败时返回null
     */
    public static String writeStringToFile(Context context, String text) {
        // This is null when shared storage is unavailable, and then nothing is written.
        File dir = context.getExternalFilesDir(null);
        if (null == dir) {
            return null;
        }
        File file = new File(dir, HISTORY_FILE_NAME);
        // FileOutputStream without append truncates the file; closing the writer flushes the text.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            // A write failure is logged and reported as null, the same as missing storage.
            MLog.d(e.toString());
            return null;
        }
        return file.getAbsolutePath();
    }
}
