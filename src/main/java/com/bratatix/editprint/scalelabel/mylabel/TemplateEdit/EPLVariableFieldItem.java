package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

/**
 * A variable that can be put into a field list: its name (V0, C0, TD, ...) and its prompt.
 */
public class EPLVariableFieldItem {
    public String m_name;
    public String m_prompt;

    public EPLVariableFieldItem(String name, String prompt) {
        m_name = name;
        m_prompt = prompt;
    }
}
