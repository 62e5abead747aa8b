package com.bratatix.editprint.common.epllabel;

/**
 * One field of an EPL data string: constant text (type 0) or a variable name (type 1) such as
 * V0, C1 or TD.
 */
public class EPLStringDataField {

    public int m_fieldType;
    public String m_fieldContent;

    public EPLStringDataField(int type, String content) {
        m_fieldType = type;
        m_fieldContent = content;
    }
}
