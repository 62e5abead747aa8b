package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Reads a UTF-8 text file from the assets; a leading byte order mark is dropped. A file that
     * cannot be read gives "".
     */
    public static String ReadTextFromAssetsInUtf8WithBom(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }
}
