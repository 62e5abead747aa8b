package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of every item on a DSPageView. Position and size are millimetres on the page; the view is
 * m_mmw x m_mmh turned m_rotation degrees clockwise about its centre. On screen one millimetre is
 * m_dpi / 25.4 * m_scale pixels. The selected state is the View's own (setSelected/isSelected).
 */
public abstract class DSItemView extends View {
    public double m_mmx = 0;
    public double m_mmy = 0;
    public double m_mmw = 0;
    public double m_mmh = 0;
    public double m_rotation = 0;
    public double m_dpi = 203;
    public double m_scale = 1;
    public boolean m_locked = false;
    /** Data of the layer above (EPLStringData for text, barcode and QR code items). */
    public Object m_itemData = null;

    public DSItemView(Context context) {
        super(context);
    }

    /** 1 text, 4 rect, 6 box, 7 bitmap, 8 wrapping text, 9 barcode, 10 QR code, 11 line. */
    public abstract int getItemType();

    /** Draws the content into a canvas of getWidth() x getHeight() pixels. */
    protected abstract void drawContent(Canvas canvas);

    /** Prepares the content for the current dpi and scale and works out the size it sets itself. */
    public void renderContent() {
        invalidate();
    }

    /** Places the item on its page at the current dpi and scale, turned about its centre. */
    public void updateView() {
        double k = pxPerMm();
        int l = (int) Math.round(m_mmx * k);
        int t = (int) Math.round(m_mmy * k);
        int w = Math.max(1, (int) Math.round(m_mmw * k));
        int h = Math.max(1, (int) Math.round(m_mmh * k));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = l;
        lp.topMargin = t;
        setLayoutParams(lp);
        // laid out at once too, so a page that is not on screen can be drawn (printing)
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        layout(l, t, l + w, t + h);
        setRotation((float) m_rotation);
        invalidate();
        if (getParent() instanceof DSPageView) {
            ((DSPageView) getParent()).updateStretchButtons();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (isSelected()) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
            p.setColor(m_locked ? Color.RED : Color.BLUE);
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, p);
        }
    }

    /** Fills the item's own box (not the whole canvas, which may be a page's). */
    void fill(Canvas canvas, int color) {
        Paint p = new Paint();
        p.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), p);
    }

    double pxPerMm() {
        return m_dpi / 25.4 * m_scale;
    }

    /** Offset of content of size content inside size box for alignment bits 1/2/4 (or 0x10/0x20/0x40 with vertical). */
    static double alignOffset(int alignment, boolean vertical, double box, double content) {
        int a = vertical ? (alignment & 0x70) >> 4 : alignment & 7;
        return a == 2 ? (box - content) / 2 : (a == 4 ? box - content : 0);
    }

    /** Axis-aligned bounds of the turned item on the page. */
    DSUtils.DSMathUtils.QRectF bounds() {
        double r = Math.toRadians(m_rotation);
        double c = Math.abs(Math.cos(r)), s = Math.abs(Math.sin(r));
        double ex = (m_mmw * c + m_mmh * s) / 2, ey = (m_mmw * s + m_mmh * c) / 2;
        double cx = m_mmx + m_mmw / 2, cy = m_mmy + m_mmh / 2;
        return new DSUtils.DSMathUtils.QRectF(cx - ex, cy - ey, ex * 2, ey * 2);
    }
}
