/*
 * Holds compile-time defaults for print options and the template DPI, which AppSettings returns
 * when nothing has been stored, plus a folder name built from that DPI.
 */
package com.bratatix.editprint.scalelabel.mylabel.Settings;

public class AppConfigs {
    protected static final int DefaultTemplateDPI = 203;

    public final static int PrintOptionPaperTypeDefault = 2;
    public final static int PrintOptionPrintAlignmentDefault = 1;
    public final static int PrintOptionImageCompressionLevelDefault = 2;
    public final static boolean PrintOptionMiddlePageWaitPrintFinishedDefault = false;
    public final static int PrintOptionMiddlePagePrintFinishedFeedDefault = 0;
    public final static int PrintOptionMiddlePagePrintFinishedCutDefault = 0;
    public final static boolean PrintOptionLastPageWaitPrintFinishedDefault = true;
    public final static int PrintOptionLastPagePrintFinishedFeedDefault = 0;
    public final static int PrintOptionLastPagePrintFinishedCutDefault = 0;

    /**
     * Built once when the class loads, from DefaultTemplateDPI, giving "EasyLabel-203dpi"; it is
     * not final, so code can reassign it at run time.
     */
    public static String main_dir_name = "EasyLabel-"+DefaultTemplateDPI+"dpi";
}
