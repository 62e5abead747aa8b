/*
 * Turns m_data into a row of bar and space modules and paints them as black rectangles, with an
 * optional line of the data as text. encode picks a ZXing one-dimensional writer by m_barcodeType
 * or builds Code 11 and MSI patterns itself, and returns null for data it can't take.
 * renderContent caches the modules in m_modules and sizes the item from them, so it must run
 * before drawContent, which reads that cache. When m_modules is null, no text band is reserved and
 * nothing is drawn.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCEWriter;

/**
 * A one-dimensional barcode. m_barcodeType is the position in the barcode type spinner: 0 UPC-A,
 * 1 UPC-E, 2 EAN-13, 3 EAN-8, 4 Code 39, 5 ITF, 6 Codabar, 7 Code 93, 8 Code 128, 9 Code 11,
 * 10 MSI; 0x1C is ITF-14. Each module is m_barcodeUnitWidth dots, the bars m_mmBarcodeHeight
 * high; m_barcodeTextPosition 0 shows no text, 1 the data below the bars, 2 above. m_mmw 0 means
 * the barcode's own width; a wider box places it by m_barcodeAlignment (1/2/4). Data the
 * symbology can't take draws nothing.
 */
public class DSItemBarcodeV1 extends DSItemView {
    public String m_data = "";
    public int m_barcodeType = 8;
    public int m_barcodeUnitWidth = 2;
    public double m_mmBarcodeHeight = 6;
    public int m_barcodeTextPosition = 1;
    public int m_barcodeAlignment = 0x22;

    private static final double TextMaxMM = 2.5;
    private boolean[] m_modules;

    public DSItemBarcodeV1(Context context) {
        super(context);
    }

    @Override
    public int getItemType() {
        return 9;
    }

    /** The modules (true = bar) of data in the given type, or null when it can't be encoded. */
    static boolean[] encode(int type, String data) {
        try {
            switch (type) {
                // UPC-A goes through EAN-13 with a leading 0.
                case 0: return new EAN13Writer().encode("0" + data);
                // Six digits get a leading 0; any other length goes to the writer as given.
                case 1: return new UPCEWriter().encode(data.length() == 6 ? "0" + data : data);
                case 2: return new EAN13Writer().encode(data);
                case 3: return new EAN8Writer().encode(data);
                case 4: return new Code39Writer().encode(data);
                case 5: return new ITFWriter().encode(data);
                case 6: return new CodaBarWriter().encode(data);
                case 7: return new Code93Writer().encode(data);
                case 8: return new Code128Writer().encode(data);
                case 9: return code11(data);
                case 10: return msi(data);
                // ITF-14: 13 digits get their check digit, 14 are taken as they are
                case 0x1C: return data.length() == 13 || data.length() == 14 ? new ITFWriter().encode(data.length() == 13 ? data + gs1CheckDigit(data) : data) : null;
            }
        } catch (RuntimeException e) {
            // data the symbology can't take
        }
        // Reached for unknown types and for data a writer rejected with a runtime exception.
        return null;
    }

    private static int gs1CheckDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Weights run 3, 1, 3 and so on from the rightmost digit; for "123" the sum is 3·3 +
            // 2·1 + 1·3 = 14, so the check digit is (10 − 4) % 10 = 6.
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return (10 - sum % 10) % 10;
    }

    /** Modules of a pattern of '1' (bar) and '0' (space). */
    private static boolean[] modules(CharSequence pattern) {
        boolean[] r = new boolean[pattern.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = pattern.charAt(i) == '1';
        }
        return r;
    }

    /** Code 11: digits and '-', check digit C, and K for 10 or more characters; wide = 2 modules. */
    private static boolean[] code11(String data) {
        final String chars = "0123456789-";
        final String[] widths = {"00001", "10001", "01001", "11000", "00101", "10100", "01100", "00011", "10010", "10000", "00100"};
        if (data.isEmpty()) {
            return null;
        }
        StringBuilder values = new StringBuilder(data);
        // One check character C, plus a second one K when the data has 10 or more characters; K is
        // computed over the data plus C.
        for (int check = 0; check < (data.length() >= 10 ? 2 : 1); check++) {
            int sum = 0;
            for (int i = 0; i < values.length(); i++) {
                // Characters are read from the right; any character other than a digit or '-'
                // makes code11 return null.
                int v = chars.indexOf(values.charAt(values.length() - 1 - i));
                if (v < 0) {
                    return null;
                }
                // C weights run 1..10 and K weights 1..9, repeating; a remainder of 10 is written
                // as '-'.
                sum += v * (i % (check == 0 ? 10 : 9) + 1);
            }
            values.append(chars.charAt(sum % 11));
        }
        StringBuilder sb = new StringBuilder();
        String all = "*" + values + "*";
        for (int i = 0; i < all.length(); i++) {
            String w = all.charAt(i) == '*' ? "00110" : widths[chars.indexOf(all.charAt(i))];
            // Five elements alternate bar, space, bar, space, bar, and a '1' doubles its element,
            // so '0' ("00001") gives 101011.
            for (int e = 0; e < 5; e++) {
                sb.append(e % 2 == 0 ? "1" : "0");
                if (w.charAt(e) == '1') {
                    sb.append(e % 2 == 0 ? "1" : "0");
                }
            }
            if (i < all.length() - 1) {
                sb.append('0');
            }
        }
        return modules(sb);
    }

    /** MSI (modified Plessey): digits with a mod 10 check digit; bit 0 = 100, bit 1 = 110. */
    private static boolean[] msi(String data) {
        if (data.isEmpty() || !data.matches("[0-9]+")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            // From the right, every other digit, starting with the last, is doubled and its digits
            // summed; "1234" gives 8+3+4+1 = 16 and check digit 4.
            int d = (data.charAt(data.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        String digits = data + (10 - sum % 10) % 10;
        // Start "110", then four bits per digit with the highest first, then stop "1001", so each
        // digit adds 12 modules.
        StringBuilder sb = new StringBuilder("110");
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            for (int b = 3; b >= 0; b--) {
                sb.append((d >> b & 1) == 1 ? "110" : "100");
            }
        }
        return modules(sb.append("1001"));
    }

    private double textMM() {
        // The text band is 3 mm above or below the bars, or 0 with no text or no modules.
        return m_barcodeTextPosition == 0 || m_modules == null ? 0 : TextMaxMM * 1.2;
    }

    @Override
    public void renderContent() {
        m_modules = encode(m_barcodeType, m_data == null ? "" : m_data);
        // Own width in mm is modules × dots per module / dpi; 100 modules at 2 dots and 203 dpi
        // give 200 / 203 × 25.4 ≈ 25.0 mm.
        double own = m_modules == null ? 0 : m_modules.length * m_barcodeUnitWidth / m_dpi * 25.4;
        // The width is only raised to fit the barcode, so a wider box stays and alignment places
        // the bars in it.
        if (m_mmw < own) {
            m_mmw = own;
        }
        if (m_mmw <= 0) {
            // With nothing encoded and no width set, the view still gets a 10 mm width.
            m_mmw = 10;
        }
        // The height is always recomputed, so a stretched height is replaced by the bars plus the
        // text band.
        m_mmh = m_mmBarcodeHeight + textMM();
        super.renderContent();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (m_modules == null) {
            return;
        }
        double k = pxPerMm();
        double unit = m_barcodeUnitWidth * m_scale;
        double x0 = alignOffset(m_barcodeAlignment, false, getWidth(), m_modules.length * unit);
        float top = (float) (m_barcodeTextPosition == 2 ? textMM() * k : 0);
        float bottom = top + (float) (m_mmBarcodeHeight * k);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        for (int i = 0; i < m_modules.length; i++) {
            if (m_modules[i]) {
                canvas.drawRect((float) (x0 + i * unit), top, (float) (x0 + (i + 1) * unit), bottom, p);
            }
        }
        if (m_barcodeTextPosition != 0) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            // The text is at most 2.5 mm, and smaller when its characters, each taken as 0.6 of
            // the size wide, wouldn't fit the barcode width; Math.max avoids dividing by zero.
            p.setTextSize((float) Math.min(TextMaxMM * k, m_modules.length * unit / Math.max(1, m_data.length()) / 0.6));
            // The baseline sits 2.5 mm into the 3 mm band above, or 2.75 mm below the bars.
            float y = m_barcodeTextPosition == 2 ? (float) (TextMaxMM * k) : bottom + (float) (TextMaxMM * 1.1 * k);
            canvas.drawText(m_data, (float) (x0 + m_modules.length * unit / 2), y, p);
        }
    }
}
