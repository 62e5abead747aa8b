/*
 * Single-line text item whose box is always recomputed from its text. renderContent builds the
 * paint with textPaint and turns the measured width and ascent-to-descent height into millimetres.
 * drawContent then draws with that paint; DSItemTextV1 uses textPaint too.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A single line of text in the system font, m_fontSize points at the page dpi, stretched by
 * m_widthScale and m_heightScale. Its size is always the size of its text.
 */
public class DSItemText extends DSItemView {
    public String m_data = "";
    public int m_fontType = 1;
    public String m_fontName = "";
    public int m_fontSize = 12;
    public int m_widthScale = 1;
    public int m_heightScale = 1;
    public boolean m_bold = false;
    public boolean m_inverse = false;

    private TextPaint m_paint;

    public DSItemText(Context context) {
        super(context);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    static TextPaint textPaint(DSItemView item, int fontSize, int widthScale, int heightScale, boolean bold, boolean inverse) {
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int hs = Math.max(1, heightScale);
        // Points to pixels: 12 pt at 203 dpi and scale 1 is 12 / 72 × 203 ≈ 33.8 px, doubled for
        // height scale 2.
        p.setTextSize((float) (fontSize / 72.0 * item.m_dpi * item.m_scale * hs));
        // Dividing by the height scale undoes its widening, so width 2 with height 2 keeps normal
        // proportions at twice the size; scales below 1 count as 1.
        p.setTextScaleX((float) Math.max(1, widthScale) / hs);
        p.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        p.setColor(inverse ? Color.WHITE : Color.BLACK);
        return p;
    }

    @Override
    public void renderContent() {
        String data = m_data == null ? "" : m_data;
        m_paint = textPaint(this, m_fontSize, m_widthScale, m_heightScale, m_bold, m_inverse);
        Paint.FontMetrics fm = m_paint.getFontMetrics();
        m_mmw = m_paint.measureText(data) / pxPerMm();
        m_mmh = (fm.descent - fm.ascent) / pxPerMm();
        super.renderContent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (m_paint == null) {
            return;
        }
        if (m_inverse) {
            fill(canvas, Color.BLACK);
        }
        // A baseline at -ascent puts the top of the text at the view's top; with m_inverse the
        // text is white on the black fill.
        canvas.drawText(m_data == null ? "" : m_data, 0, -m_paint.getFontMetrics().ascent, m_paint);
    }
}
