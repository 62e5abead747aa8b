package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;

/**
 * The content of a template: the page view serialized by EPLUtils.serializePageViewToJsonString.
 */
public class TemplateForm implements Serializable {
    public String m_templateFormJsonString;

    public TemplateForm(String templateFormJsonString) {
        m_templateFormJsonString = templateFormJsonString;
    }
}
