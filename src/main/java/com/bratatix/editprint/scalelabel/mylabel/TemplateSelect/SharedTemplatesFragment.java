/*
 * Fills the shared storage from the templates bundled in the assets before listing them.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Context;
import android.os.Bundle;

import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;

/**
 * The templates that ship with the app (storage 1). They are copied from the assets,
 * templates/&lt;device&gt;/&lt;category&gt;/&lt;name&gt;.json, once for each app version.
 */
public class SharedTemplatesFragment extends TemplateListFragment {
    private static final String AssetsDirectory = "templates";

    public SharedTemplatesFragment() {
        super(1, "SharedTemplates");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // The flag is set only after a copy that went through completely, so a failed copy is
        // tried again the next time the fragment is created.
        if (!AppSettings.isSharedTemplatesUpdated(context) && copySharedTemplatesFromAssets(context, AssetsDirectory)) {
            AppSettings.setSharedTemplatesUpdated(context);
        }
    }

    /**
     * Copies every template file under the assets folder dir, replacing one of the same path.
     */
    private static boolean copySharedTemplatesFromAssets(Context context, String dir) {
        try {
            for (String entry : context.getAssets().list(dir)) {
                String path = dir + "/" + entry;
                // An entry without the .json ending is taken to be a folder and walked into; a
                // failure inside it stops the whole copy.
                if (!entry.endsWith(TemplateManager.TemplateFileEnding)) {
                    if (!copySharedTemplatesFromAssets(context, path)) {
                        return false;
                    }
                    continue;
                }
                // templates/<device>/<category>/<name>.json
                String[] parts = path.split("/");
                // For templates/203dpi/Food/Label.json, parts[1] is the device 203dpi, parts[2]
                // the category Food and parts[3] the file name; this relies on each template
                // sitting exactly three levels deep.
                String name = parts[3].substring(0, parts[3].length() - TemplateManager.TemplateFileEnding.length());
                String content = FileUtils.ReadTextFromAssetsInUtf8WithBom(context, path);
                // Root SharedTemplates and user AllUser match the folders this fragment's list
                // reads, so the copies show up there.
                if (!TemplateManager.saveTemplateFormContentToPath(1, new TemplatePath("SharedTemplates", "AllUser", parts[1], parts[2], name), content)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
