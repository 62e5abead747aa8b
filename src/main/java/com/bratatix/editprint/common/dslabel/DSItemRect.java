/*
 * Solid item: fill paints the whole view box in m_rectColor. It starts at 10 x 5 mm and sets no
 * size of its own.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/** A filled rectangle of m_rectColor. */
public class DSItemRect extends DSItemView {
    public int m_rectColor = Color.BLACK;

    public DSItemRect(Context context) {
        super(context);
        m_mmw = 10;
        m_mmh = 5;
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        fill(canvas, m_rectColor);
    }
}
