/*
 * Robolectric tests that save an EPL label page as JSON and read it back, and that render print
 * papers from it. Items carry their EPL field strings in m_itemData;
 * translatePageViewAllChildItemViewsItemData turns these into the text they show before the page
 * is serialized. A round trip counts as loss-free when serializing, reading back and serializing
 * again gives the same string. Papers of a 2 x 3 label sheet are rendered, and ZXing reads back
 * the QR code in each slot to check the order of the labels and how their counters step.
 */
package com.bratatix.editprint.common.epllabel;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bratatix.editprint.common.dslabel.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPLUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A fixed fractional position (1.5, 2.25) checks that millimetre values survive JSON; items
     * without data, the shapes and the bitmap, get no m_itemData.
     */
    private static <T extends DSItemView> T add(DSPageView page, T item, String data) {
        item.m_dpi = page.m_dpi;
        item.m_mmx = 1.5;
        item.m_mmy = 2.25;
        if (data != null) item.m_itemData = new EPLStringData(data);
        page.addChildItemView(item);
        return item;
    }

    /**
     * A page carrying EPL data and a layout whose paper is the page's own size.
     */
    private DSPageView page(double w, double h, double dpi) {
        DSPageView page = new DSPageView(ctx);
        page.m_mmw = w;
        page.m_mmh = h;
        page.m_dpi = dpi;
        page.m_pageData = new EPLPageData();
        page.m_pageLayout = new EPLPageLayout(w, h);
        return page;
    }

    @Test
    public void jsonRoundTripOfEveryItemTypeIsStringEqual() {
        DSPageView page = page(48.5, 30, 203);
        EPLPageData pd = (EPLPageData) page.m_pageData;
        // Fields are set away from their defaults, including quotes and a non-ASCII letter in the
        // variable value, so the round trip has to carry each of them.
        pd.m_upsideDownPrint = true;
        pd.m_printCopies = 3;
        pd.m_dateVariableValueFormat = "dd/MM/yyyy";
        EPLPageData.EPLVariable v = new EPLPageData.EPLVariable();
        v.m_variableValue = "kg \"ü\"";
        v.m_fieldJustification = 'R';
        v.m_fieldFillChar = '*';
        pd.m_variableMap.put(0, v);
        EPLPageData.EPLCounter c = new EPLPageData.EPLCounter();
        c.m_counterValue = "007";
        c.m_counterIncrement = -2;
        pd.m_counterMap.put(0, c);
        ((EPLPageLayout) page.m_pageLayout).m_labelColumnCount = 2;

        add(page, new DSItemText(ctx), "\"No.\"V0TD").m_bold = true;
        add(page, new DSItemTextV1(ctx), "\"a\\\\b\"C0").m_alpha = 0.3;
        add(page, new DSItemBarcodeV1(ctx), "\"12345678\"").m_barcodeType = 3;
        add(page, new DSItemQrcodeV1(ctx), "C0").m_ecc = 2;
        add(page, new DSItemRect(ctx), null).m_rectColor = Color.WHITE;
        add(page, new DSItemBox(ctx), null).m_mmBoxBorderWidth = 0.7;
        DSItemLineV1 line = add(page, new DSItemLineV1(ctx), null);
        DSUtils.setLine_StartPos_Length_Thickness_Degree(line, 3.1, 4.2, 17.3, 0.4, 45);
        Bitmap bitmap = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(2, 3, Color.BLUE);
        add(page, new DSItemBitmap(ctx), null).m_bitmap = bitmap;
        line.m_locked = true;
        // Item text is filled in from the field strings, and the items are updated, before the
        // page is serialized.
        EPLUtils.translatePageViewAllChildItemViewsItemData(page);
        page.updateChilds();
        String json = EPLUtils.serializePageViewToJsonString(page);
        DSPageView copy = new DSPageView(ctx);
        EPLUtils.deserializePageViewFromJsonString(copy, json);
        assertEquals(json, EPLUtils.serializePageViewToJsonString(copy));
        // reading into a page that already holds items replaces them, keeping its data objects
        EPLPageData ownData = (EPLPageData) page.m_pageData;
        EPLUtils.deserializePageViewFromJsonString(page, json);
        assertSame(ownData, page.m_pageData);
        assertEquals(json, EPLUtils.serializePageViewToJsonString(page));

        List<DSItemView> items = DSUtils.getPageViewAllChildItemViews(copy);
        // All eight items come back in order, so index 6 is the locked line and 7 is the bitmap.
        assertEquals(8, items.size());
        assertTrue(items.get(6).m_locked);
        // The literal a\\b is unescaped to a\b and C0 adds the counter value 007.
        assertEquals("a\\b007", ((DSItemTextV1) items.get(1)).m_data);
        assertEquals(-2, ((EPLPageData) copy.m_pageData).m_counterMap.get(0).m_counterIncrement);
        Bitmap read = ((DSItemBitmap) items.get(7)).m_bitmap;
        assertEquals(Color.BLUE, read.getPixel(2, 3));
        // Single pixels survive exactly, so the bitmap's encoding loses nothing.
        assertEquals(Color.RED, read.getPixel(9, 5));
    }

    /** The QR code in a label slot of a 2 x 3 sheet at 10 dots/mm, or "" when the slot is blank. */
    private static String slot(Bitmap paper, int row, int column) throws Exception {
        // At 10 dots per mm a slot starts 2 mm in plus 11 mm per column and 1 mm down plus 10 mm
        // per row; 100 x 80 px is one 10 x 8 mm label, so row 1, column 2 starts at (240, 110).
        int x = (2 + column * 11) * 10, y = (1 + row * 10) * 10, w = 100, h = 80;
        int[] px = new int[w * h];
        paper.getPixels(px, 0, w, x, y, w, h);
        boolean blank = true;
        // A slot that is white throughout holds no label.
        for (int p : px) blank &= p == Color.WHITE;
        return blank ? "" : new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private static String sheet(Bitmap paper) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Slots are joined with commas, and each row of three ends with "/".
        for (int r = 0; r < 2; r++) for (int c = 0; c < 3; c++) sb.append(slot(paper, r, c)).append(c < 2 ? "," : "/");
        return sb.toString();
    }

    @Test
    public void papersOfA2x3SheetFromStartSlotWithSteppingCounters() throws Exception {
        // 10 x 8 mm labels at 254 dpi, which is 10 dots per mm; the 36 x 20 mm paper gives (36 - 4
        // - 2) / 3 = 10 by (20 - 2 - 2) / 2 = 8 mm per slot.
        DSPageView page = page(10, 8, 254);
        EPLPageLayout layout = (EPLPageLayout) page.m_pageLayout;
        layout.m_paperWidth = 36;
        layout.m_paperHeight = 20;
        layout.m_paperLeftPadding = layout.m_paperRightPadding = 2;
        layout.m_paperTopPadding = layout.m_paperBottomPadding = 1;
        layout.m_labelRowCount = 2;
        layout.m_labelColumnCount = 3;
        layout.m_labelColumnSpacing = 1;
        layout.m_labelRowSpacing = 2;
        layout.fixupTemplateSize();
        EPLPageData pd = (EPLPageData) page.m_pageData;
        pd.m_printCopies = 2;
        pd.m_variableMap.put(0, new EPLPageData.EPLVariable());
        EPLPageData.EPLCounter c = new EPLPageData.EPLCounter();
        c.m_counterIncrement = 3;
        pd.m_counterMap.put(0, c);
        // The QR code holds variable V0 followed by counter C0, which steps by 3 from one label to
        // the next.
        DSItemQrcodeV1 qr = add(page, new DSItemQrcodeV1(ctx), "V0C0");
        qr.m_unitWidth = 2;
        qr.m_mmx = 2;
        qr.m_mmy = 1.5;
        EPLUtils.translatePageViewAllChildItemViewsItemData(page);
        String page0 = EPLUtils.serializePageViewToJsonString(page);

        // The map keyed by field name supplies the printed values, so V0 prints as N and C0 starts
        // at 008.
        java.util.Map<String, String> values = EPLUtils.getKeyValueMapFromEPLPageData(pd);
        values.put("V0", "N");
        values.put("C0", "008");
        // 3 labels x 2 copies from the third slot: 2 + 6 slots, two papers
        assertEquals(2, EPLUtils.getPaperCount(page, 3, 3));
        // The first two slots stay blank, then each counter value fills two slots as two copies:
        // 008, 008, 011, 011, and 014, 014 go on to the second paper.
        Bitmap paper = EPLUtils.getPaperBitmap(page, values, 3, 3, 0);
        assertEquals(",,N008/N008,N011,N011/", sheet(paper));
        assertEquals("N014,N014,/,,/", sheet(EPLUtils.getPaperBitmap(page, values, 3, 3, 1)));
        // Rendering papers leaves the page's own data and items as they were.
        assertEquals(page0, EPLUtils.serializePageViewToJsonString(page));
        // With two copies each, the blank start slots and the labels fill more than two 6-slot
        // papers, so a third is needed.
        assertEquals(3, EPLUtils.getPaperCount(page, 7, 5));

        // a column first, right to left
        layout.m_layoutSequence_horizontalToVertical = true;
        // Column first from the right: slots 1 and 2 are the right column, left blank, then the
        // middle column gets 008 and the left column 011.
        layout.m_layoutSequence_leftToRight = false;
        assertEquals("N011,N008,/N011,N008,/", sheet(EPLUtils.getPaperBitmap(page, values, 3, 3, 0)));

        // upside down: the same paper turned 180 degrees
        layout.m_layoutSequence_horizontalToVertical = false;
        // Only the upside-down flag changes, so every pixel must match the normal paper turned 180
        // degrees.
        layout.m_layoutSequence_leftToRight = true;
        pd.m_upsideDownPrint = true;
        Bitmap turned = EPLUtils.getPaperBitmap(page, values, 3, 3, 0);
        // The paper is 360 x 200 px, so pixel (x, y) must equal (359 - x, 199 - y) of the turned
        // paper; every third pixel on each axis is checked.
        for (int y = 0; y < 200; y += 3)
            for (int x = 0; x < 360; x += 3) assertEquals(paper.getPixel(x, y), turned.getPixel(359 - x, 199 - y));
    }
}
