/*
 * Outline item: a stroked rectangle kept inside the view, starting at 10 x 5 mm with no size of
 * its own.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A frame of m_mmBoxBorderWidth millimetres in m_boxBorderColor, inside the item's bounds. */
public class DSItemBox extends DSItemView {
    public int m_boxBorderColor = Color.BLACK;
    public double m_mmBoxBorderWidth = 0.25;

    public DSItemBox(Context context) {
        super(context);
        m_mmw = 10;
        m_mmh = 5;
    }

    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The border is at least 1 pixel; 0.25 mm at 203 dpi and scale 1 is about 2 pixels.
        float b = (float) Math.max(1, m_mmBoxBorderWidth * pxPerMm());
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(b);
        p.setColor(m_boxBorderColor);
        // The stroke is centred on its path, so insetting by half its width keeps all of it
        // inside.
        canvas.drawRect(b / 2, b / 2, getWidth() - b / 2, getHeight() - b / 2, p);
    }
}
