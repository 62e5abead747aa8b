package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;

/**
 * A template handed to the editor: m_templateStorage is 0 for the app's local templates (the
 * editor saves there) and 1 for the shared templates that ship with the app.
 */
public class TemplateItem implements Serializable {
    public int m_templateStorage;
    public TemplatePath m_templatePath;
    public TemplateForm m_templateForm;

    public TemplateItem(int templateStorage, TemplatePath templatePath, TemplateForm templateForm) {
        m_templateStorage = templateStorage;
        m_templatePath = templatePath;
        m_templateForm = templateForm;
    }
}
