package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

public class LocaleUtils {

    /** Whether the app's language is Chinese. */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
