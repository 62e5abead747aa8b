/*
 * Robolectric tests that drive a DSPageView the way the editor does and check item sizing,
 * drawing, touch selection and dragging, alignment and ordering, line and page rotation, label
 * scaling and the undo history. The add helper fills an item's position and size, runs
 * renderContent so self-sizing items measure themselves, then updateView, and only then puts the
 * item on the page. The touch helpers turn millimetres into pixels with m_dpi / 25.4 and dispatch
 * to the page, so the page's own hit testing picks the item. What an item draws is judged by
 * counting dark pixels inside its bounds.
 */
package com.bratatix.editprint.common.dslabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The label canvas as the editor drives it: items added, touched, arranged, undone. */
@RunWith(RobolectricTestRunner.class)
public class DSLabelTest {
    /**
     * Gives the undo test a stage directory of its own, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so every test starts from a fresh page; the
     * tests' numbers show it is 48 x 30 mm at 203 dpi by default.
     */
    private final DSPageView page = new DSPageView(ctx);

    /** Sets up an item the way the editor's add dialogs do. */
    private <T extends DSItemView> T add(T item, double x, double y, double w, double h) {
        // Copying the page's dpi and scale makes the item's pixel size agree with the page it
        // joins.
        item.m_dpi = page.m_dpi;
        item.m_scale = page.m_scale;
        item.m_mmx = x;
        item.m_mmy = y;
        item.m_mmw = w;
        item.m_mmh = h;
        // renderContent is what sets the size of self-sizing items (a text added at 0 x 0 comes
        // out about 4 mm high), so it has to come before updateView lays the item out.
        item.renderContent();
        item.updateView();
        page.addChildItemView(item);
        return item;
    }

    private Bitmap draw() {
        // updateLayout sets the page's pixel size first; without it getWidth and getHeight would
        // not match m_mmw and m_mmh.
        page.updateLayout();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Dark pixels of the bitmap inside the item's bounds. */
    private int dark(Bitmap bitmap, DSItemView item) {
        // k turns millimetres into drawn pixels: at 203 dpi and scale 1 it is about 7.99, so a 10
        // mm item spans about 80 pixels.
        double k = page.m_dpi / 25.4 * page.m_scale;
        DSUtils.DSMathUtils.QRectF rc = item.bounds();
        int n = 0;
        // The bounds are clamped to the bitmap, so an item partly off the page is only counted
        // where it is drawn.
        for (int y = (int) Math.max(0, rc.y * k); y < Math.min(bitmap.getHeight(), rc.bottom() * k); y++) {
            for (int x = (int) Math.max(0, rc.x * k); x < Math.min(bitmap.getWidth(), rc.right() * k); x++) {
                // A pixel whose red channel is under 128 counts as dark, which fits black ink on a
                // white page.
                n += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    private void touch(int action, DSItemView item, double dxmm, double dymm) {
        // The point is the item's centre plus an offset in millimetres, converted with m_dpi only;
        // m_scale is left out, so it lands on the item only at the scale these tests keep.
        touchAt(action, (float) ((item.m_mmx + item.m_mmw / 2 + dxmm) / 25.4 * page.m_dpi), (float) ((item.m_mmy + item.m_mmh / 2 + dymm) / 25.4 * page.m_dpi));
    }

    private void touchAt(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        page.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at one point with no move in between is what the page treats as a tap.
     */
    private void tap(DSItemView item) {
        touch(MotionEvent.ACTION_DOWN, item, 0, 0);
        touch(MotionEvent.ACTION_UP, item, 0, 0);
    }

    private List<DSItemView> selected() {
        return DSUtils.getPageViewSelectedChildItemViews(page);
    }

    @Test
    public void everyItemTypeDrawsInItsBoxAndSizesItselfWhereAsked() {
        // The page is enlarged to 120 x 120 mm so the barcode grid further down, which reaches y =
        // 86 mm, fits on it.
        page.m_mmw = 120;
        page.m_mmh = 120;
        DSItemText text = new DSItemText(ctx);
        text.m_data = "Hello";
        text.m_fontSize = 12;
        add(text, 1, 1, 0, 0);
        // 12 pt is 4.23 mm: one line of text about that high
        assertTrue(text.m_mmh > 3.5 && text.m_mmh < 6 && text.m_mmw > 6);
        // A width scale of 2 should double the rendered width, within 0.5 mm, once renderContent
        // and updateView run again.
        text.m_widthScale = 2;
        double width1 = text.m_mmw;
        text.renderContent();
        text.updateView();
        assertEquals(width1 * 2, text.m_mmw, 0.5);

        // Given a fixed 15 mm width and no height, DSItemTextV1 keeps the width and grows in
        // height to hold the wrapped lines.
        DSItemTextV1 wrapped = new DSItemTextV1(ctx);
        wrapped.m_data = "one two three four five six seven";
        add(wrapped, 1, 10, 15, 0);
        assertEquals(15, wrapped.m_mmw, 1e-9);
        assertTrue("wraps onto lines and fits them", wrapped.m_mmh > 2.5 * text.m_mmh);

        DSItemQrcodeV1 qr = new DSItemQrcodeV1(ctx);
        qr.m_data = "Welcome";
        qr.m_unitWidth = 4;
        add(qr, 30, 1, 0, 0);
        // version 1 is 21 modules of 4 dots
        assertEquals(21 * 4 / 203.0 * 25.4, qr.m_mmw, 1e-9);
        assertEquals(qr.m_mmw, qr.m_mmh, 1e-9);
        DSItemQrcodeV1 qr5 = new DSItemQrcodeV1(ctx);
        qr5.m_data = "Welcome";
        // A fixed version 5 is 37 modules across (21 + 4 per version step), so at 4 dots the side
        // is 148 dots, about 18.52 mm.
        qr5.m_version = 5;
        qr5.m_ecc = 3;
        add(qr5, 45, 1, 0, 0);
        assertEquals(37 * 4 / 203.0 * 25.4, qr5.m_mmw, 1e-9);

        DSItemRect rect = add(new DSItemRect(ctx), 70, 1, 10, 5);
        DSItemBox box = add(new DSItemBox(ctx), 85, 1, 10, 5);
        box.m_mmBoxBorderWidth = 1;
        DSItemLineV1 line = new DSItemLineV1(ctx);
        // Start (100, 1), length 15, thickness 1 and 90 degrees give a line running down from its
        // start; add then reuses the box the setter computed.
        DSUtils.setLine_StartPos_Length_Thickness_Degree(line, 100, 1, 15, 1, 90);
        add(line, line.m_mmx, line.m_mmy, line.m_mmw, line.m_mmh);
        DSItemBitmap image = new DSItemBitmap(ctx);
        image.m_bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        image.m_bitmap.eraseColor(Color.BLACK);
        add(image, 70, 10, 0, 0);
        // 20 bitmap pixels at 203 dpi is about 2.50 mm, one pixel per printer dot.
        assertEquals(20 / 203.0 * 25.4, image.m_mmw, 1e-9);

        // the editor's sample data for each position of the type spinner, then ITF-14
        String[] data = {"12345678901", "123456", "123456789012", "1234567", "39", "25", "A123456A", "93", "No.123456", "11", "123456", "12345678901234"};
        // Indices 0 to 10 are the spinner positions and the twelfth entry uses type 0x1C; items
        // sit three to a row, 38 mm apart, in rows 12 mm apart from y = 50.
        List<DSItemBarcodeV1> barcodes = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            DSItemBarcodeV1 barcode = new DSItemBarcodeV1(ctx);
            barcode.m_data = data[i];
            barcode.m_barcodeType = i < 11 ? i : 0x1C;
            barcode.m_mmBarcodeHeight = 6;
            barcodes.add(add(barcode, 1 + (i % 3) * 38, 50 + (i / 3) * 12, 0, 0));
        }
        // UPC-A is 95 modules of 2 dots; text below adds to the bars' height
        assertEquals(95 * 2 / 203.0 * 25.4, barcodes.get(0).m_mmw, 1e-9);
        // A UPC-A of 95 modules at 2 dots is 190 dots, about 23.77 mm wide; its height goes past
        // the 6 mm bars because of the text below.
        assertTrue(barcodes.get(0).m_mmh > 6);
        // Letters given to type 2, whose sample is all digits: the item must keep its position yet
        // draw nothing.
        DSItemBarcodeV1 bad = new DSItemBarcodeV1(ctx);
        bad.m_data = "ABC";
        bad.m_barcodeType = 2;
        add(bad, 1, 100, 0, 0);
        assertEquals(1, bad.m_mmx, 0);

        Bitmap bitmap = draw();
        for (DSItemView item : DSUtils.getPageViewAllChildItemViews(page)) {
            int n = dark(bitmap, item);
            // Every item except the unencodable barcode must leave more than 20 dark pixels in its
            // bounds; that barcode must leave none.
            assertTrue(item.getClass().getSimpleName() + " " + item.m_mmy + " draws", item == bad ? n == 0 : n > 20);
        }
        // a box is a frame: its middle stays white; a rect is filled
        int boxMiddle = bitmap.getPixel((int) (90 / 25.4 * 203), (int) (3.5 / 25.4 * 203));
        int rectMiddle = bitmap.getPixel((int) (75 / 25.4 * 203), (int) (3.5 / 25.4 * 203));
        assertEquals(Color.WHITE, boxMiddle);
        assertEquals(Color.BLACK, rectMiddle);
        // the vertical line stands below its start point
        assertEquals(Color.BLACK, bitmap.getPixel((int) (100 / 25.4 * 203), (int) (14 / 25.4 * 203)));
    }

    @Test
    public void tapsSelectDragsMoveUnlockedItemsAndButtonsStretch() {
        // events[0] counts selection-change callbacks and events[1] counts ACTION_UP events that
        // reach an item.
        final int[] events = {0, 0};
        page.registerSelectionChangedListener(new DSPageView.DSPageViewSelectionChangedListener() {
            @Override
            public void selectionChanged(DSPageView pageView) {
                events[0]++;
            }
        });
        page.registerTouchEventListener(new DSPageView.DSPageViewTouchEventListener() {
            public void onPageViewTouchEvent(DSPageView pageView, MotionEvent event) {
            }
            public void onItemViewTouchEvent(DSItemView itemView, MotionEvent event) {
                events[1] += event.getAction() == MotionEvent.ACTION_UP ? 1 : 0;
            }
            public void onStretchButtonTouchEvent(View stretchButton, MotionEvent event) {
            }
        });
        // The stretch buttons are 40 x 40 px, so translation plus 20 is each button's centre.
        View right = new View(ctx), bottom = new View(ctx);
        right.setLayoutParams(new FrameLayout.LayoutParams(40, 40));
        bottom.setLayoutParams(new FrameLayout.LayoutParams(40, 40));
        page.setStretchButtons(right, bottom);
        DSItemRect a = add(new DSItemRect(ctx), 2, 2, 10, 5);
        DSItemRect b = add(new DSItemRect(ctx), 20, 10, 10, 5);

        tap(a);
        assertEquals(Arrays.asList(a), selected());
        assertEquals(1, events[1]);
        assertTrue(events[0] > 0);
        // Mode 1 makes a tap toggle an item in or out of the selection; mode 0 replaces the
        // selection with the tapped item.
        page.m_selectionMode = 1;
        tap(b);
        assertEquals(Arrays.asList(a, b), selected());
        // With two items selected the stretch buttons are hidden.
        assertEquals(View.GONE, right.getVisibility());
        tap(a);
        assertEquals(Arrays.asList(b), selected());
        // (350, 200) px is about (43.8, 25.0) mm, outside both rects, so the tap lands on the
        // empty page.
        touchAt(MotionEvent.ACTION_DOWN, 350, 200);
        touchAt(MotionEvent.ACTION_UP, 350, 200);
        assertTrue("a tap on the empty page clears", selected().isEmpty());

        page.m_selectionMode = 0;
        DSUtils.setItemViewsSelected(Arrays.<DSItemView>asList(a, b), true);
        // b is selected but locked, so the drag below has to move only a.
        DSUtils.setItemViewsLocked(Arrays.<DSItemView>asList(b), true);
        touch(MotionEvent.ACTION_DOWN, a, 0, 0);
        touch(MotionEvent.ACTION_MOVE, a, 5, 3);
        touch(MotionEvent.ACTION_UP, a, 5, 3);
        // A drag of (5, 3) mm moves a from (2, 2) to (7, 5).
        assertEquals(7, a.m_mmx, 0.01);
        assertEquals(5, a.m_mmy, 0.01);
        assertEquals("locked stays", 20, b.m_mmx, 0);
        assertEquals("a drag keeps the selection", 2, selected().size());

        tap(a);
        assertEquals(Arrays.asList(a), selected());
        assertEquals(View.VISIBLE, right.getVisibility());
        float rx = right.getTranslationX() + 20, ry = right.getTranslationY() + 20;
        float by = bottom.getTranslationY() + 20;
        // The right button's centre sits 20 px right of a's right edge at 17 mm, which is about
        // 135.9 px.
        assertEquals((7 + 10) / 25.4 * 203 + 20, rx, 1);
        touchAt(MotionEvent.ACTION_DOWN, rx, ry);
        touchAt(MotionEvent.ACTION_MOVE, rx + 40, ry + 40);
        touchAt(MotionEvent.ACTION_UP, rx + 40, ry + 40);
        // Dragging the right button 40 px right and 40 px down adds 40 px, about 5.00 mm, to the
        // width only; height and x stay put.
        assertEquals(10 + 40 / 203.0 * 25.4, a.m_mmw, 0.01);
        assertEquals(5, a.m_mmh, 0);
        assertEquals(7, a.m_mmx, 0.01);
        float bx = bottom.getTranslationX() + 20;
        touchAt(MotionEvent.ACTION_DOWN, bx, by);
        touchAt(MotionEvent.ACTION_MOVE, bx, by + 80);
        touchAt(MotionEvent.ACTION_UP, bx, by + 80);
        // The bottom button adds 80 px, about 10.01 mm, to the height.
        assertEquals(5 + 80 / 203.0 * 25.4, a.m_mmh, 0.01);
        DSUtils.setItemViewsLocked(Arrays.<DSItemView>asList(a), true);
        // Locking the only selected item hides the stretch buttons.
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void alignLayoutDistributeAndOrderKeepLockedItems() {
        DSItemRect a = add(new DSItemRect(ctx), 1, 1, 4, 2);
        DSItemRect b = add(new DSItemRect(ctx), 10, 8, 6, 3);
        DSItemRect c = add(new DSItemRect(ctx), 30, 20, 2, 2);
        List<DSItemView> all = Arrays.<DSItemView>asList(a, b, c);
        // An empty list gives an all-zero bounding rect.
        DSUtils.DSMathUtils.QRectF empty = DSUtils.getItemViewsBoundingRect(new ArrayList<DSItemView>());
        assertEquals(0, empty.x + empty.y + empty.w + empty.h, 0);

        // Flags 2 | 32 centre b (6 x 3 mm) on the 48 x 30 mm page: x = 21, y = 13.5.
        DSUtils.layoutPageViewChildItemViews(page, Arrays.<DSItemView>asList(b), 2 | 32);
        assertEquals((48 - 6) / 2.0, b.m_mmx, 1e-9);
        assertEquals((30 - 3) / 2.0, b.m_mmy, 1e-9);
        // Flags 4 | 64 put each item's right and bottom edges on the page's edges, so c (2 x 2 mm)
        // moves to (46, 28).
        DSUtils.layoutPageViewChildItemViews(page, all, 4 | 64);
        assertEquals(48, c.m_mmx + c.m_mmw, 1e-9);
        assertEquals(30, c.m_mmy + c.m_mmh, 1e-9);

        DSUtils.setItemViewsLocked(Arrays.<DSItemView>asList(c), true);
        DSUtils.alignItemViewsAuto(all, 1);
        assertEquals(a.m_mmx, b.m_mmx, 1e-9);
        assertEquals("locked stays", 46, c.m_mmx, 1e-9);
        // a's bottom lands at 30, the bottom of locked c, so a locked item still sets the target
        // even though it does not move.
        DSUtils.alignItemViewsAuto(all, 64);
        assertEquals(30, a.m_mmy + a.m_mmh, 1e-9);
        DSUtils.setItemViewsLocked(Arrays.<DSItemView>asList(c), false);

        // a turned item aligns by its turned bounds
        b.m_rotation = 90;
        b.updateView();
        a.m_mmx = 0;
        c.m_mmx = 40;
        // With a ending at 4 and c starting at 40, flag 8 spreads b out horizontally: (36 - 3) / 2
        // leaves a 16.5 mm gap on each side, so b's bounds start at 20.5.
        DSUtils.distributeItemViewsAuto(all, 8);
        double gap1 = b.bounds().x - (a.m_mmx + a.m_mmw), gap2 = c.m_mmx - b.bounds().right();
        assertEquals(gap1, gap2, 1e-9);
        assertEquals(3, b.bounds().w, 1e-9);
        assertEquals("the outer two stay", 40, c.m_mmx, 0);
        double bx = b.m_mmx;
        // With only two items there is nothing between the outer ones, so b does not move.
        DSUtils.distributeItemViewsAuto(Arrays.<DSItemView>asList(a, b), 8);
        assertEquals(bx, b.m_mmx, 0);

        DSUtils.moveItemViewsToPageViewBottom(page, Arrays.<DSItemView>asList(c));
        DSUtils.moveItemViewsToPageViewTop(page, Arrays.<DSItemView>asList(a));
        // The child list runs from the bottom of the stack to the top, so c comes first and a
        // last.
        assertEquals(Arrays.asList(c, b, a), DSUtils.getPageViewAllChildItemViews(page));

        DSItemText text = new DSItemText(ctx);
        text.m_data = "copy me";
        text.m_itemData = new ArrayList<>(Arrays.asList("field"));
        add(text, 3, 3, 0, 0);
        // The copy is added after the four existing items, with an equal but separate m_itemData
        // list.
        List<DSItemView> copies = DSUtils.pasteItemViewsToPageView(page, Arrays.<DSItemView>asList(text));
        DSItemText copy = (DSItemText) copies.get(0);
        assertEquals("copy me", copy.m_data);
        assertEquals(text.m_mmw, copy.m_mmw, 0);
        assertEquals(text.m_itemData, copy.m_itemData);
        assertNotSame(text.m_itemData, copy.m_itemData);
        assertSame(copy, DSUtils.getPageViewAllChildItemViews(page).get(4));
        DSUtils.removePageViewChildItemViews(page, copies);
        assertEquals(4, DSUtils.getPageViewAllChildItemViews(page).size());
    }

    @Test
    public void lineStartLengthAngleRoundTripAndPageRotation() {
        DSItemLineV1 line = new DSItemLineV1(ctx);
        // At 45 degrees each axis gets 20 x sqrt(0.5), about 14.14 mm, of the 20 mm length.
        DSUtils.setLine_StartPos_Length_Thickness_Degree(line, 5, 6, 20, 0.5, 45);
        DSUtils.DSMathUtils.QPointF start = new DSUtils.DSMathUtils.QPointF(), end = new DSUtils.DSMathUtils.QPointF();
        DSUtils.getLine_StartPos_EndPos(line, start, end);
        assertEquals(5, start.x, 1e-9);
        assertEquals(6, start.y, 1e-9);
        assertEquals(5 + 20 * Math.sqrt(0.5), end.x, 1e-9);
        assertEquals(6 + 20 * Math.sqrt(0.5), end.y, 1e-9);
        // the editor's angle buttons keep start, length and thickness
        DSUtils.setLine_StartPos_Length_Thickness_Degree(line, start.x, start.y, line.m_mmLineLength, line.m_mmLineThickness, 90);
        line.renderContent();
        DSUtils.getLine_StartPos_EndPos(line, start, end);
        assertEquals(5, start.x, 1e-9);
        assertEquals(6, start.y, 1e-9);
        assertEquals(26, end.y, 1e-9);
        assertEquals(0.5, line.m_mmLineThickness, 1e-9);

        DSItemRect rect = add(new DSItemRect(ctx), 1, 2, 10, 5);
        add(line, line.m_mmx, line.m_mmy, line.m_mmw, line.m_mmh);
        // A clockwise turn swaps the page's size to 30 x 48 mm (round(30 / 25.4 x 203) = 240 px
        // wide) and maps each point (x, y) to (30 - y, x).
        DSUtils.clockwiseRotatePageView(page);
        assertEquals(30, page.m_mmw, 0);
        assertEquals(48, page.m_mmh, 0);
        assertEquals(Math.round(30 / 25.4 * 203), page.getWidth());
        DSUtils.DSMathUtils.QRectF rc = rect.bounds();
        // the rect's top-left corner (1, 2) is now at (30 - 2, 1), its right end points down
        assertEquals(30 - 2 - 5, rc.x, 1e-9);
        // The rect's 10 x 5 mm box becomes 5 wide and 10 high, spanning x from 23 to 28.
        assertEquals(1, rc.y, 1e-9);
        assertEquals(5, rc.w, 1e-9);
        assertEquals(10, rc.h, 1e-9);
        assertEquals(90, rect.m_rotation, 0);
        DSUtils.getLine_StartPos_EndPos(line, start, end);
        // The line's start (5, 6) maps to (24, 5) and its end (5, 26) to (4, 5).
        assertEquals(30 - 6, start.x, 1e-9);
        assertEquals(5, start.y, 1e-9);
        assertEquals(30 - 26, end.x, 1e-9);
        // Three more turns make a full circle, which brings the rect back to (1, 2) with its
        // rotation back at 0.
        for (int i = 0; i < 3; i++) {
            DSUtils.clockwiseRotatePageView(page);
        }
        assertEquals(1, rect.m_mmx, 1e-9);
        assertEquals(2, rect.m_mmy, 1e-9);
        assertEquals(0, rect.m_rotation, 0);
    }

    @Test
    public void labelViewFitsThePageToItsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DSLabelView labelView = new DSLabelView(activity);
        activity.setContentView(labelView);
        DSPageView pageView = labelView.getPageView();
        DSItemRect rect = new DSItemRect(activity);
        pageView.addChildItemView(rect);
        // Measure and layout give the label view its 600 x 800 px size before the page is fitted
        // to the width.
        labelView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        labelView.layout(0, 0, 600, 800);
        labelView.setPageScaleToFitWidth();
        double fitted = pageView.m_scale;
        // A second measure and layout is needed before the page view's width reflects the fitted
        // scale.
        labelView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        labelView.layout(0, 0, 600, 800);
        // the page fills the width less a 16 dp margin each side
        assertEquals(600 - 2 * 16 * activity.getResources().getDisplayMetrics().density, pageView.getWidth(), 1);
        // setPageScale passes the scale on to the items, so the new rect's 10 mm default width is
        // redrawn at the larger scale.
        labelView.setPageScale(fitted * 1.2);
        assertEquals(fitted * 1.2, rect.m_scale, 0);
        assertEquals(Math.round(10 / 25.4 * 203 * fitted * 1.2), rect.getWidth(), 1);
    }

    @Test
    public void undoRedoWalksTheStagedStates() throws Exception {
        // state[0] is the document the manager saves and restores; restored records each state it
        // hands back.
        final String[] state = {"0"};
        final List<String> restored = new ArrayList<>();
        final DSUtils.DSUndoRedoManager manager = new DSUtils.DSUndoRedoManager();
        manager.m_stageDirectory = tmp.getRoot().getPath() + "/stage";
        manager.m_listener = new DSUtils.DSUndoRedoManager.DSUndoRedoListener() {
            public byte[] onGetCurrentState() {
                return state[0].getBytes();
            }
            public void onCurrentStateChanged(byte[] data) {
                state[0] = new String(data);
                restored.add(state[0]);
            }
            public void onUndoRedoListChanged() {
            }
        };
        // Reset stages the current "0" as the base, then "1", "2" and "3" are staged after it.
        manager.Reset();
        for (String s : new String[]{"1", "2", "3"}) {
            state[0] = s;
            manager.Stage();
        }
        manager.Undo();
        manager.Undo();
        manager.Redo();
        assertEquals(Arrays.asList("2", "1", "2"), restored);
        // Staging "4" after an undo drops the redo step to "3", so the Redo that follows restores
        // nothing.
        state[0] = "4";
        manager.Stage();
        manager.Redo();
        assertEquals("a new step drops redo", 3, restored.size());
        // From "4" the undos restore "2", "1" and "0"; the three extra undos find nothing left and
        // change nothing.
        for (int i = 0; i < 6; i++) {
            manager.Undo();
        }
        assertEquals("0", state[0]);
        assertEquals(Arrays.asList("2", "1", "2", "2", "1", "0"), restored);
        assertEquals(3, manager.m_redoFileList.size());
        // Four files remain, one for each state still reachable: 0, 1, 2 and 4.
        assertEquals(4, new java.io.File(manager.m_stageDirectory).list().length);
        manager.Reset();
        // Reset leaves a single staged file and an undo list that is not empty, so it stages the
        // current state as a new base.
        assertEquals(1, new java.io.File(manager.m_stageDirectory).list().length);
        assertFalse(manager.m_undoFileList.isEmpty());
    }
}
