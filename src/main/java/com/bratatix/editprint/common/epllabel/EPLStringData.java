package com.bratatix.editprint.common.epllabel;

/**
 * The data of a text, barcode or QR item as an EPL data string, e.g. "No."V0" kg"C1TD.
 * EPLPageData.translate turns it into the text the item shows and prints. Serializable, so a
 * copied item gets its own data.
 */
public class EPLStringData implements java.io.Serializable {

    public String m_str;

    public EPLStringData(String str) {
        m_str = str;
    }
}
