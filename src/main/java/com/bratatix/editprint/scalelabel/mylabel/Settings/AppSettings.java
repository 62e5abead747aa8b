/*
 * Persists app settings in one private SharedPreferences file, storing each value under a
 * "section/name" key. The generic Save and Read methods for strings, string sets, ints and
 * booleans catch any Throwable and print it; on a failed read they return a default, so these
 * methods do not throw. The typed getter and setter pairs below build on them for the template
 * being created, the shared-template version stamp, the selected printer, print options and
 * general options, and most take their defaults from AppConfigs. A getter and its setter must use
 * the same section and name strings to reach the same key.
 */
package com.bratatix.editprint.scalelabel.mylabel.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.Set;

public class AppSettings {
    private static final String TAG = "AppSettings";
    /**
     * Name of the preferences file used by every read and write here; changing it makes all values
     * saved earlier unreachable through this class.
     */
    private final static String AppSettingsNameString = "AppSettings";

    /**
     * The key is section + "/" + name, so section "PrintOption" and name "PaperType" give
     * "PrintOption/PaperType". commit() writes synchronously, so the value is stored when the
     * method returns; a failure is only printed.
     */
    public static void SaveString(Context context, String section, String name, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(section+"/"+name, value);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the stored string, or default_value when the key is absent; default_value is also
     * returned if the read throws, for example when the key holds a value that is not a string.
     */
    public static String ReadString(Context context, String section, String name, String default_value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            return preferences.getString(section+"/"+name, default_value);
        } catch (Throwable t) {
            t.printStackTrace();
            return default_value;
        }
    }

    /**
     * Resolves the default from a string resource. Unlike the other overload, any failure,
     * including an unknown resource id, yields "" rather than the resource text.
     */
    public static String ReadString(Context context, String section, String name, int default_value_string_id) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            String default_value = context.getResources().getString(default_value_string_id);
            return preferences.getString(section+"/"+name, default_value);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    public static void SaveStringSet(Context context, String section, String name, Set<String> value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(section+"/"+name, value);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the stored set, or default_value itself when the key is absent or the read fails.
     */
    public static Set<String> ReadStringSet(Context context, String section, String name, Set<String> default_value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            return preferences.getStringSet(section+"/"+name, default_value);
        } catch (Throwable t) {
            t.printStackTrace();
            return default_value;
        }
    }

    public static void SaveInt(Context context, String section, String name, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(section+"/"+name, value);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Falls back to default_value both when the key is missing and when reading it throws, such as
     * when a non-int value is stored under that key.
     */
    public static int ReadInt(Context context, String section, String name, int default_value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            return preferences.getInt(section+"/"+name, default_value);
        } catch (Throwable t) {
            t.printStackTrace();
            return default_value;
        }
    }

    public static void SaveBoolean(Context context, String section, String name, boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(section + "/" + name, value);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean ReadBoolean(Context context, String section, String name, boolean default_value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(AppSettingsNameString, Context.MODE_PRIVATE);
            return preferences.getBoolean(section + "/" + name, default_value);
        } catch (Throwable t) {
            t.printStackTrace();
            return default_value;
        }
    }

    //----------------------- Create Template ---------------------//

    public static EPLPageLayout getCreateTemplatePageLayout(Context context){
        // Reads the JSON saved by setCreateTemplatePageLayout, passing "" when nothing was saved.
        // If fromJsonString returns null, a new 48.0 by 30.0 layout is used instead, so this
        // method never returns null.
        EPLPageLayout pageLayout = EPLPageLayout.fromJsonString(AppSettings.ReadString(context,"CreateTemplate","PageLayout",""));
        if(pageLayout == null ) {
            pageLayout = new EPLPageLayout(48.0,30.0); //just a default value
        }
        return pageLayout;
    }

    public static void setCreateTemplatePageLayout(Context context, EPLPageLayout pageLayout){
        // The "" + prefix turns a null result from toJsonString into the text "null" rather than
        // storing null.
        AppSettings.SaveString(context,"CreateTemplate","PageLayout",""+ EPLPageLayout.toJsonString(pageLayout));
    }

    public static String getCreateTemplateCategory(Context context){
        // Defaults to the R.string.templatecategory_Default text when no category has been saved.
        // That text is looked up on each call, so it follows the current resource configuration.
        return AppSettings.ReadString(context,"CreateTemplate","Category", R.string.templatecategory_Default);
    }

    public static void setCreateTemplateCategory(Context context,String category){
        AppSettings.SaveString(context,"CreateTemplate","Category",category);
    }

    //-------------------- Shared Templates / Printer -----------------------//

    public static boolean isSharedTemplatesUpdated(Context context){
        try {
            // The version string recorded by setSharedTemplatesUpdated, or "" if that method has
            // never run.
            String sharedTemplatesVersion = AppSettings.ReadString(context,"SharedTemplates","Version","");

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns true only when the installed app's versionName exactly equals the recorded
            // one. After an update that changes the version name, this returns false until
            // setSharedTemplatesUpdated runs again. A failed package lookup also gives false.
            if(pi.versionName.compareTo(sharedTemplatesVersion) == 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the installed app's versionName under SharedTemplates/Version, the value that
     * isSharedTemplatesUpdated compares against.
     */
    public static void setSharedTemplatesUpdated(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            AppSettings.SaveString(context,"SharedTemplates","Version",pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setConnectActivitySelectedPrinter(Context context, CAPrinterDevice caPrinterDevice){
        // Stores the printer as the string from CAPrinterDevice.toUidString;
        // getConnectActivitySelectedPrinter turns it back with fromUidString.
        AppSettings.SaveString(context,"ConnectActivity","SelectedPrinter",CAPrinterDevice.toUidString(caPrinterDevice));
    }

    public static CAPrinterDevice getConnectActivitySelectedPrinter(Context context){
        // When nothing has been saved, fromUidString receives "", and how it handles that decides
        // what is returned.
        return CAPrinterDevice.fromUidString(AppSettings.ReadString(context,"ConnectActivity","SelectedPrinter",""));
    }

    //-------------------- Print Options Values -----------------------//

    public static void setPrintOptionPrintAlignment(Context context, int value) {
        // The print-option accessors below all use the "PrintOption" section. They store raw
        // values with no range checks; only getPrintOptionPaperType clamps what it returns.
        AppSettings.SaveInt(context, "PrintOption", "PrintAlignment", value);
    }

    public static int getPrintOptionPrintAlignment(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "PrintAlignment", AppConfigs.PrintOptionPrintAlignmentDefault);
    }

    public static void setPrintOptionImageCompressionLevel(Context context, int value) {
        AppSettings.SaveInt(context, "PrintOption", "ImageCompressionLevel", value);
    }

    public static int getPrintOptionImageCompressionLevel(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "ImageCompressionLevel", AppConfigs.PrintOptionImageCompressionLevelDefault);
    }

    public static void setPrintOptionPaperType(Context context, int value){
        AppSettings.SaveInt(context,"PrintOption","PaperType",value);
    }

    public static int getPrintOptionPaperType(Context context){
        // When nothing is stored, this yields AppConfigs.PrintOptionPaperTypeDefault (2). A stored
        // value outside 1 to 3 is returned as 1, so a stored 5 gives 1 while a stored 3 gives 3;
        // the stored value itself is not changed.
        int paper = AppSettings.ReadInt(context,"PrintOption","PaperType",AppConfigs.PrintOptionPaperTypeDefault);
        if(paper == 1 || paper ==2 || paper == 3) {
            return paper;
        }else {
            return 1;
        }
    }

    public static void setPrintOptionMiddlePagePrintFinishedFeed(Context context, int value) {
        AppSettings.SaveInt(context, "PrintOption", "MiddlePagePrintFinishedFeed", value);
    }

    public static int getPrintOptionMiddlePagePrintFinishedFeed(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "MiddlePagePrintFinishedFeed", AppConfigs.PrintOptionMiddlePagePrintFinishedFeedDefault);
    }

    public static void setPrintOptionMiddlePagePrintFinishedCut(Context context, int value) {
        AppSettings.SaveInt(context, "PrintOption", "MiddlePagePrintFinishedCut", value);
    }

    public static int getPrintOptionMiddlePagePrintFinishedCut(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "MiddlePagePrintFinishedCut", AppConfigs.PrintOptionMiddlePagePrintFinishedCutDefault);
    }

    public static void setPrintOptionMiddlePageWaitPrintFinished(Context context, boolean value) {
        AppSettings.SaveBoolean(context, "PrintOption", "MiddlePageWaitPrintFinished", value);
    }

    /**
     * Middle-page waiting defaults to false, while last-page waiting below defaults to true, per
     * AppConfigs.
     */
    public static boolean getPrintOptionMiddlePageWaitPrintFinished(Context context) {
        return AppSettings.ReadBoolean(context, "PrintOption", "MiddlePageWaitPrintFinished", AppConfigs.PrintOptionMiddlePageWaitPrintFinishedDefault);
    }

    public static void setPrintOptionLastPagePrintFinishedFeed(Context context, int value) {
        AppSettings.SaveInt(context, "PrintOption", "LastPagePrintFinishedFeed", value);
    }

    public static int getPrintOptionLastPagePrintFinishedFeed(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "LastPagePrintFinishedFeed", AppConfigs.PrintOptionLastPagePrintFinishedFeedDefault);
    }

    public static void setPrintOptionLastPagePrintFinishedCut(Context context, int value) {
        AppSettings.SaveInt(context, "PrintOption", "LastPagePrintFinishedCut", value);
    }

    public static int getPrintOptionLastPagePrintFinishedCut(Context context) {
        return AppSettings.ReadInt(context, "PrintOption", "LastPagePrintFinishedCut", AppConfigs.PrintOptionLastPagePrintFinishedCutDefault);
    }

    public static void setPrintOptionLastPageWaitPrintFinished(Context context, boolean value) {
        AppSettings.SaveBoolean(context, "PrintOption", "LastPageWaitPrintFinished", value);
    }

    public static boolean getPrintOptionLastPageWaitPrintFinished(Context context) {
        return AppSettings.ReadBoolean(context, "PrintOption", "LastPageWaitPrintFinished", AppConfigs.PrintOptionLastPageWaitPrintFinishedDefault);
    }

    //-------------------- Option Values -----------------------//
    public static void setOptionDefaultTemplateDPI(Context context, int value) {
        // These options use the "Option" section, which is separate from the "PrintOption" keys
        // above.
        AppSettings.SaveInt(context, "Option", "DefaultTemplateDPI", value);
    }

    public static int getOptionDefaultTemplateDPI(Context context) {
        // Falls back to AppConfigs.DefaultTemplateDPI (203), which this class can read because the
        // field is protected and both classes share a package.
        return AppSettings.ReadInt(context, "Option", "DefaultTemplateDPI", AppConfigs.DefaultTemplateDPI);
    }

    public static void setOptionUiShowTemplateDPI(Context context, boolean value) {
        AppSettings.SaveBoolean(context, "Option", "UiShowTemplateDPI", value);
    }

    public static boolean getOptionUiShowTemplateDPI(Context context) {
        // Defaults to false when never set.
        return AppSettings.ReadBoolean(context, "Option", "UiShowTemplateDPI", false);
    }

}
