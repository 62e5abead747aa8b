package com.bratatix.editprint.scalelabel.mylabel.TemplateCreate;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import java.util.List;

public class TemplateCreateUtils {
    private static final String InvalidFileNameCharacters = "\\/:*?\"<>|";

    /**
     * A template name becomes a file (or folder) name, so it must not hold a character a file
     * name can't hold; otherwise a message is shown and false returned.
     */
    public static boolean ValidateTemplateName(Activity activity, String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || InvalidFileNameCharacters.indexOf(c) >= 0) {
                Toast.makeText(activity, R.string.templatecreate_template_name_invalid, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * The category folders of the local templates of this DPI, the default category first (also
     * when it has no folder yet).
     */
    public static List<String> GetLocalTemplatesCategoryList(Context context, int dpi) {
        String defaultCategory = context.getString(R.string.templatecategory_Default);
        List<String> categories = TemplateManager.getTemplateCategoryList(0, "LocalTemplates", "AllUser", TemplatePath.getTemplateDeviceFromDpi(dpi));
        categories.remove(defaultCategory);
        categories.add(0, defaultCategory);
        return categories;
    }

    public static String GetTemplateNamePrefix(Context context) {
        return context.getString(R.string.templatecreate_template_name_prefix);
    }

    /**
     * The prefix with the first number from 1 that names no template of that category yet.
     */
    public static String GenerateValidTemplateName(int storage, String root, String user, String device, String category, String prefix) {
        List<String> names = TemplateManager.getTemplateNameList(storage, root, user, device, category);
        int number = 1;
        while (names.contains(prefix + number)) {
            number++;
        }
        return prefix + number;
    }
}
