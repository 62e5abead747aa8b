package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * The logos that ship with the app, as images under assets/logo.
 */
public class LogoManager {
    public static final String LogoDirectory = "logo";

    /**
     * Reads an image from the app's assets, e.g. "logo/circle.png". Returns null when the file is
     * missing or is no image.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
