/*
 * Image item: renderContent fills any width or height left at 0 or less from the bitmap's pixel
 * size at m_dpi. drawContent scales the whole bitmap, with filtering, into the view's box and
 * stretches it if the proportions differ.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** m_bitmap drawn into the item's box; a size left 0 is the bitmap's own at the page dpi. */
public class DSItemBitmap extends DSItemView {
    public Bitmap m_bitmap = null;

    public DSItemBitmap(Context context) {
        super(context);
    }

    @Override
    public int getItemType() {
        return 7;
    }

    @Override
    public void renderContent() {
        if (m_bitmap != null && m_mmw <= 0) {
            // 406 pixels at 203 dpi give 50.8 mm.
            m_mmw = m_bitmap.getWidth() / m_dpi * 25.4;
        }
        if (m_bitmap != null && m_mmh <= 0) {
            m_mmh = m_bitmap.getHeight() / m_dpi * 25.4;
        }
        super.renderContent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (m_bitmap != null) {
            canvas.drawBitmap(m_bitmap, null, new Rect(0, 0, getWidth(), getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }
}
