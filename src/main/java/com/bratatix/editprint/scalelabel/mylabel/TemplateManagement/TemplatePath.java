/*
 * Names a template's place inside its storage by five folder and file parts. It is Serializable so
 * it can travel inside a TemplateItem in an Intent.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;

/**
 * Where a template lives inside its storage: root/user/device/category/name.
 */
public class TemplatePath implements Serializable {
    public String m_templateRoot;
    public String m_templateUser;
    public String m_templateDevice;
    public String m_templateCategory;
    public String m_templateName;

    public TemplatePath(String templateRoot, String templateUser, String templateDevice, String templateCategory, String templateName) {
        m_templateRoot = templateRoot;
        m_templateUser = templateUser;
        m_templateDevice = templateDevice;
        m_templateCategory = templateCategory;
        m_templateName = templateName;
    }

    /**
     * One device folder per rounded DPI, e.g. 203.0 gives "203dpi".
     */
    public static String getTemplateDeviceFromDpi(double dpi) {
        // Math.round gives the nearest whole number, with halves rounding up: 203.5 gives "204dpi"
        // and 203.4 gives "203dpi".
        return Math.round(dpi) + "dpi";
    }
}
