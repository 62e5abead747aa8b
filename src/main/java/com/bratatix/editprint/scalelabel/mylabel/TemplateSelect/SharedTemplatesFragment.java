package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Context;
import android.content.res.AssetManager;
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
        if (!AppSettings.isSharedTemplatesUpdated(context) && copySharedTemplatesFromAssets(context)) {
            AppSettings.setSharedTemplatesUpdated(context);
        }
    }

    private static boolean copySharedTemplatesFromAssets(Context context) {
        try {
            AssetManager assets = context.getAssets();
            for (String device : assets.list(AssetsDirectory)) {
                for (String category : assets.list(AssetsDirectory + "/" + device)) {
                    for (String file : assets.list(AssetsDirectory + "/" + device + "/" + category)) {
                        if (!file.endsWith(TemplateManager.TemplateFileEnding)) {
                            continue;
                        }
                        String name = file.substring(0, file.length() - TemplateManager.TemplateFileEnding.length());
                        String content = FileUtils.ReadTextFromAssetsInUtf8WithBoom(context, AssetsDirectory + "/" + device + "/" + category + "/" + file);
                        if (!TemplateManager.saveTemplateFormContentToPath(1, new TemplatePath("SharedTemplates", "AllUser", device, category, name), content)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
