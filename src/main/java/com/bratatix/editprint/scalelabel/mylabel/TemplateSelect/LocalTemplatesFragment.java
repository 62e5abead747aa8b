package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

/**
 * The templates saved by the user (storage 0), where the editor and Create save.
 */
public class LocalTemplatesFragment extends TemplateListFragment {
    public LocalTemplatesFragment() {
        super(0, "LocalTemplates");
    }
}
