package com.bratatix.editprint.common.epllabel;

import org.json.JSONObject;

/**
 * The paper a template prints on: paper size and paddings, a grid of rows x columns of labels
 * with their spacings, the template (one label) size and the order the labels are filled in.
 * All lengths are in millimetres.
 */
public class EPLPageLayout {

    public double m_paperWidth;
    public double m_paperHeight;
    public double m_paperLeftPadding;
    public double m_paperRightPadding;
    public double m_paperTopPadding;
    public double m_paperBottomPadding;

    public int m_labelRowCount = 1;
    public int m_labelColumnCount = 1;
    public double m_labelRowSpacing;
    public double m_labelColumnSpacing;

    public double m_templateWidth;
    public double m_templateHeight;

    // false: a row is filled left/right first, then the next row; true: a column first.
    public boolean m_layoutSequence_horizontalToVertical = false;
    public boolean m_layoutSequence_topToBottom = true;
    public boolean m_layoutSequence_leftToRight = true;

    public EPLPageLayout() {
        this(40.0, 30.0);
    }

    /** Paper and template of the given size, one label, no paddings or spacings. */
    public EPLPageLayout(double width, double height) {
        m_paperWidth = m_templateWidth = width;
        m_paperHeight = m_templateHeight = height;
    }

    /** Sets the template size from the paper, paddings, grid and spacings. */
    public void fixupTemplateSize() {
        m_templateWidth = (m_paperWidth - m_paperLeftPadding - m_paperRightPadding - (m_labelColumnCount - 1) * m_labelColumnSpacing) / m_labelColumnCount;
        m_templateHeight = (m_paperHeight - m_paperTopPadding - m_paperBottomPadding - (m_labelRowCount - 1) * m_labelRowSpacing) / m_labelRowCount;
    }

    public String saveToJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("paperWidth", m_paperWidth);
            json.put("paperHeight", m_paperHeight);
            json.put("paperLeftPadding", m_paperLeftPadding);
            json.put("paperRightPadding", m_paperRightPadding);
            json.put("paperTopPadding", m_paperTopPadding);
            json.put("paperBottomPadding", m_paperBottomPadding);
            json.put("labelRowCount", m_labelRowCount);
            json.put("labelColumnCount", m_labelColumnCount);
            json.put("labelRowSpacing", m_labelRowSpacing);
            json.put("labelColumnSpacing", m_labelColumnSpacing);
            json.put("templateWidth", m_templateWidth);
            json.put("templateHeight", m_templateHeight);
            json.put("layoutSequence_horizontalToVertical", m_layoutSequence_horizontalToVertical);
            json.put("layoutSequence_topToBottom", m_layoutSequence_topToBottom);
            json.put("layoutSequence_leftToRight", m_layoutSequence_leftToRight);
            return json.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns false, leaving this layout as it was, when the text is not a layout's JSON. */
    public boolean loadFromJsonString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            EPLPageLayout l = new EPLPageLayout();
            l.m_paperWidth = json.getDouble("paperWidth");
            l.m_paperHeight = json.getDouble("paperHeight");
            l.m_paperLeftPadding = json.getDouble("paperLeftPadding");
            l.m_paperRightPadding = json.getDouble("paperRightPadding");
            l.m_paperTopPadding = json.getDouble("paperTopPadding");
            l.m_paperBottomPadding = json.getDouble("paperBottomPadding");
            l.m_labelRowCount = json.getInt("labelRowCount");
            l.m_labelColumnCount = json.getInt("labelColumnCount");
            l.m_labelRowSpacing = json.getDouble("labelRowSpacing");
            l.m_labelColumnSpacing = json.getDouble("labelColumnSpacing");
            l.m_templateWidth = json.getDouble("templateWidth");
            l.m_templateHeight = json.getDouble("templateHeight");
            l.m_layoutSequence_horizontalToVertical = json.optBoolean("layoutSequence_horizontalToVertical", false);
            l.m_layoutSequence_topToBottom = json.optBoolean("layoutSequence_topToBottom", true);
            l.m_layoutSequence_leftToRight = json.optBoolean("layoutSequence_leftToRight", true);
            copyFrom(l);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void copyFrom(EPLPageLayout l) {
        m_paperWidth = l.m_paperWidth;
        m_paperHeight = l.m_paperHeight;
        m_paperLeftPadding = l.m_paperLeftPadding;
        m_paperRightPadding = l.m_paperRightPadding;
        m_paperTopPadding = l.m_paperTopPadding;
        m_paperBottomPadding = l.m_paperBottomPadding;
        m_labelRowCount = l.m_labelRowCount;
        m_labelColumnCount = l.m_labelColumnCount;
        m_labelRowSpacing = l.m_labelRowSpacing;
        m_labelColumnSpacing = l.m_labelColumnSpacing;
        m_templateWidth = l.m_templateWidth;
        m_templateHeight = l.m_templateHeight;
        m_layoutSequence_horizontalToVertical = l.m_layoutSequence_horizontalToVertical;
        m_layoutSequence_topToBottom = l.m_layoutSequence_topToBottom;
        m_layoutSequence_leftToRight = l.m_layoutSequence_leftToRight;
    }

    /** null for a null layout. */
    public static String toJsonString(EPLPageLayout pageLayout) {
        return pageLayout == null ? null : pageLayout.saveToJsonString();
    }

    /** null for null, "" or text that is not a layout's JSON. */
    public static EPLPageLayout fromJsonString(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) return null;
        EPLPageLayout pageLayout = new EPLPageLayout();
        return pageLayout.loadFromJsonString(jsonString) ? pageLayout : null;
    }
}
