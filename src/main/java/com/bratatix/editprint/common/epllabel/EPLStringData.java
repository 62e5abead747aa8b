package com.bratatix.editprint.common.epllabel;

import java.io.Serializable;

/**
 * The data of a text, barcode or QR item as an EPL data string, e.g. "No."V0" kg"C1TD.
 * EPLPageData.translate turns it into the text the item shows and prints.
 */
public class EPLStringData implements Serializable {

    public String m_str;

    public EPLStringData(String str) {
        m_str = str;
    }
}
