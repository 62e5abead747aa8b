package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A straight line: a box m_mmLineLength long and m_mmLineThickness thick, turned m_rotation
 * degrees about its centre. DSUtils.setLine_StartPos_Length_Thickness_Degree places it by its
 * start point. Stretching the box changes length and thickness.
 */
public class DSItemLineV1 extends DSItemView {
    public int m_lineColor = Color.BLACK;
    public double m_mmLineLength = 20;
    public double m_mmLineThickness = 0.25;

    public DSItemLineV1(Context context) {
        super(context);
        m_mmw = m_mmLineLength;
        m_mmh = m_mmLineThickness;
    }

    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public void renderContent() {
        if (m_mmw <= 0) {
            m_mmw = m_mmLineLength;
        }
        if (m_mmh <= 0) {
            m_mmh = m_mmLineThickness;
        }
        m_mmLineLength = m_mmw;
        m_mmLineThickness = m_mmh;
        super.renderContent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        fill(canvas, m_lineColor);
    }
}
