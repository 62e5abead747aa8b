package com.bratatix.editprint.scalelabel.mylabel;

import android.app.Application;

import com.bratatix.editprint.scalelabel.mylabel.Settings.AppConfigs;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;

import java.io.File;

/**
 * Sets the templates directory before any activity runs, so TemplateManager's static calls work
 * from everywhere.
 */
public class MyLabelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TemplateManager.setTemplatesDirectory(new File(getFilesDir(), AppConfigs.main_dir_name));
    }
}
