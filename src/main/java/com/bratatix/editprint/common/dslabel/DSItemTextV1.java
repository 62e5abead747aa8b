package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text wrapped into a box m_mmw wide (0: as wide as its longest line), at least as high as its
 * lines (m_mmh 0: just that high). m_textAlignment holds 1/2/4 (left, centre, right) and 0x10/0x20/0x40 (top, middle,
 * bottom); m_lineSpacing adds dots between lines; m_alpha 0..1 makes the text that much
 * transparent.
 */
public class DSItemTextV1 extends DSItemView {
    public String m_data = "";
    public int m_fontType = 1;
    public String m_fontName = "";
    public int m_fontSize = 12;
    public int m_lineSpacing = 0;
    public int m_widthScale = 1;
    public int m_heightScale = 1;
    public int m_textAlignment = 0x11;
    public boolean m_bold = false;
    public boolean m_inverse = false;
    public boolean m_underline = false;
    public double m_alpha = 0;

    private StaticLayout m_layout;

    public DSItemTextV1(Context context) {
        super(context);
    }

    @Override
    public int getItemType() {
        return 8;
    }

    @Override
    public void renderContent() {
        double k = pxPerMm();
        int width = m_mmw > 0 ? (int) Math.round(m_mmw * k) : (int) Math.ceil(Layout.getDesiredWidth(data(), paint()));
        m_layout = layout(width);
        if (m_mmw <= 0) {
            m_mmw = width / k;
        }
        // the box is at least as high as its lines, measured as printed (scale 1) so that the zoom
        // doesn't change the height
        double scale = m_scale;
        m_scale = 1;
        m_mmh = Math.max(m_mmh, layout((int) Math.round(m_mmw * pxPerMm())).getHeight() / pxPerMm());
        m_scale = scale;
        super.renderContent();
    }

    private String data() {
        return m_data == null ? "" : m_data;
    }

    private TextPaint paint() {
        TextPaint p = DSItemText.textPaint(this, m_fontSize, m_widthScale, m_heightScale, m_bold, m_inverse);
        p.setUnderlineText(m_underline);
        p.setAlpha((int) Math.round(255 * Math.max(0, Math.min(1, 1 - m_alpha))));
        return p;
    }

    private StaticLayout layout(int width) {
        int h = m_textAlignment & 7;
        Layout.Alignment alignment = h == 2 ? Layout.Alignment.ALIGN_CENTER : (h == 4 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL);
        return new StaticLayout(data(), paint(), Math.max(1, width), alignment, 1, (float) (m_lineSpacing * m_scale), false);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (m_layout == null) {
            return;
        }
        if (m_inverse) {
            fill(canvas, Color.BLACK);
        }
        canvas.save();
        canvas.translate(0, (float) alignOffset(m_textAlignment, true, getHeight(), m_layout.getHeight()));
        m_layout.draw(canvas);
        canvas.restore();
    }
}
