/*
 * renderContent encodes m_data with ZXing's QR encoder, keeps the module matrix in m_matrix and
 * sizes the item from it. drawContent then paints each dark module as a black square, placed by
 * both the horizontal and vertical alignment bits. A failed encoding leaves m_matrix null, and
 * nothing is drawn.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

/**
 * A QR code of m_data: m_ecc 0-3 = L/M/Q/H, each module m_unitWidth dots, m_version 0 the
 * smallest version that fits. m_mmw / m_mmh 0 mean its own size; a larger box places it by
 * m_qrcodeAlignment (1/2/4 and 0x10/0x20/0x40). Data that doesn't fit draws nothing.
 */
public class DSItemQrcodeV1 extends DSItemView {
    public String m_data = "";
    public int m_ecc = 0;
    public int m_unitWidth = 4;
    public int m_version = 0;
    public int m_qrcodeAlignment = 0x22;

    private ByteMatrix m_matrix;

    public DSItemQrcodeV1(Context context) {
        super(context);
    }

    @Override
    public int getItemType() {
        return 10;
    }

    @Override
    public void renderContent() {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            if (m_version > 0) {
                hints.put(EncodeHintType.QR_VERSION, m_version);
            }
            // m_ecc indexes ErrorCorrectionLevel in L, M, Q, H order; an index outside 0..3 throws
            // and is caught like data that doesn't fit.
            m_matrix = Encoder.encode(m_data == null ? "" : m_data, ErrorCorrectionLevel.values()[m_ecc], hints).getMatrix();
        } catch (Exception e) {
            m_matrix = null;
        }
        // Own side in mm: a 21-module matrix at 4 dots and 203 dpi is 84 / 203 × 25.4 ≈ 10.5 mm;
        // it is 10 mm when nothing was encoded.
        double own = m_matrix == null ? 10 : m_matrix.getWidth() * m_unitWidth / m_dpi * 25.4;
        // Width and height only grow to the square's side, so a larger box keeps its size and the
        // code is aligned inside it.
        m_mmw = Math.max(m_mmw, own);
        m_mmh = Math.max(m_mmh, own);
        super.renderContent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (m_matrix == null) {
            return;
        }
        double unit = m_unitWidth * m_scale;
        int n = m_matrix.getWidth();
        double x0 = alignOffset(m_qrcodeAlignment, false, getWidth(), n * unit);
        double y0 = alignOffset(m_qrcodeAlignment, true, getHeight(), n * unit);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (m_matrix.get(x, y) == 1) {
                    canvas.drawRect((float) (x0 + x * unit), (float) (y0 + y * unit), (float) (x0 + (x + 1) * unit), (float) (y0 + (y + 1) * unit), p);
                }
            }
        }
    }
}
