/*
 * Robolectric tests that launch EditTemplateActivity on a template serialized from a page built in
 * code, then drive it as a user would and assert on the fields of the editor's own page and item
 * views. Clicks, dialog entries and touch events each idle the main looper afterwards, so work
 * posted by one step has run before the next step or assertion. The fields a and page are replaced
 * by every open call. Most helpers read the latest dialog and the last item, so each test depends
 * on the order of its steps.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static com.bratatix.editprint.scalelabel.mylabel.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bratatix.editprint.common.dslabel.*;
import com.bratatix.editprint.common.epllabel.*;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.*;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.util.*;

/** Jobs 6-16: a template opened in the editor as Create opens one, edited through its tools and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EditTemplateActivityTest {
    /**
     * The Robolectric application, used to build views and intents before any activity exists.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every open call, so a test that opens several editors only acts on the newest.
     */
    private EditTemplateActivity a;
    private DSPageView page;
    /**
     * Passed as the first argument of TemplateItem and so chooses the template's storage. JUnit
     * builds a new instance for each test, so it is 0 again in every test except where job15 sets
     * it.
     */
    private int storage = 0;

    private void open() {
        open(new EPLPageData());
    }

    /** A 48 x 30 mm template at 203 dpi holding the items. */
    private void open(EPLPageData data, DSItemView... items) {
        DSPageView p = new DSPageView(ctx);
        p.m_pageData = data;
        p.m_pageLayout = new EPLPageLayout(48, 30);
        p.m_mmw = 48;
        p.m_mmh = 30;
        for (DSItemView item : items) p.addChildItemView(item);
        TemplateItem t = new TemplateItem(storage, new TemplatePath("LocalTemplates", "AllUser", TemplatePath.getTemplateDeviceFromDpi(203), "Default", "T1"),
                new TemplateForm(EPLUtils.serializePageViewToJsonString(p)));
        a = Robolectric.buildActivity(EditTemplateActivity.class, new Intent(ctx, EditTemplateActivity.class).putExtra("Extra_TemplateItem", t)).setup().get();
        page = ((DSLabelView) ((ViewGroup) a.findViewById(layoutLabel)).getChildAt(0)).getPageView();
    }

    /**
     * Compares doubles to within 1e-9, so values that the editor rounds have to be checked with
     * assertEquals and a wider delta.
     */
    private static void eq(double expected, double actual) {
        assertEquals(expected, actual, 1e-9);
    }

    /**
     * Runs everything queued on the main looper. Dialog shows, spinner selections and other posted
     * callbacks only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Always the most recently shown AlertDialog. Once a nested dialog opens, an outer one has to
     * be held in a variable, as pickField and editRow do.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The first idle lets a dialog created by the previous step finish showing before its positive
     * button is pressed. The second idle lets the click's callbacks and the dismissal run.
     */
    private static void ok(AlertDialog d) {
        idle();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets views of the latest dialog: id, then text, spinner position or checked state. */
    private static void set(Object... idValue) {
        for (int i = 0; i < idValue.length; i += 2) {
            View v = dialog().findViewById((Integer) idValue[i]);
            if (v instanceof Spinner) ((Spinner) v).setSelection((Integer) idValue[i + 1]);
            else if (v instanceof CheckBox) ((CheckBox) v).setChecked((Boolean) idValue[i + 1]);
            else ((EditText) v).setText((String) idValue[i + 1]);
            idle();
        }
    }

    private List<DSItemView> items() {
        return DSUtils.getPageViewAllChildItemViews(page);
    }

    private List<DSItemView> selected() {
        return DSUtils.getPageViewSelectedChildItemViews(page);
    }

    /**
     * An unchecked cast: the caller's variable type chooses T. A wrong type fails with
     * ClassCastException at the assignment, not here.
     */
    private <T extends DSItemView> T last() {
        return (T) items().get(items().size() - 1);
    }

    /** Adds an item through its tool's dialog. */
    private <T extends DSItemView> T add(int tool, Object... idValue) {
        click(tool);
        set(idValue);
        ok(dialog());
        return last();
    }

    /**
     * The editor asks for an image with ACTION_GET_CONTENT. A blank w x h PNG is registered under
     * a content URI ending in w, so images of different widths get different URIs. The PNG is
     * handed back as a RESULT_OK result, and the item the editor adds is returned.
     */
    private DSItemBitmap pickImage(int w, int h) {
        click(llImage);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/" + w);
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return last();
    }

    /** Drags on the screen from x, y on the page, as it lies at the start, by dx, dy millimetres; no move is a tap. */
    private void drag(double x, double y, double dx, double dy) {
        // k is screen pixels per millimetre. At 203 dpi and a scale of 1 it is 203 / 25.4 ≈ 7.99,
        // so 6 mm is about 48 px.
        double k = page.m_dpi / 25.4 * page.m_scale;
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The action codes are MotionEvent's: 0 down, 2 move, 1 up. A tap sends only down and up
        // at x, y. A drag puts the down at x, y and both the move and the up at x + dx, y + dy.
        for (int action : dx != 0 || dy != 0 ? new int[]{0, 2, 1} : new int[]{0, 1}) { // down, move, up
            MotionEvent e = MotionEvent.obtain(0, 0, action, (float) (at[0] + (action == 0 ? x : x + dx) * k), (float) (at[1] + (action == 0 ? y : y + dy) * k), 0);
            // Sent to the decor view, so the event passes through the whole hierarchy to whichever
            // view would receive a real touch there, including the resize handles.
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
            idle();
        }
    }

    private void tap(DSItemView item) {
        // Touches the centre of the item's unrotated box.
        drag(item.m_mmx + item.m_mmw / 2, item.m_mmy + item.m_mmh / 2, 0, 0);
    }

    private void select(DSItemView item) {
        // Selects through DSUtils without any touch, so the selection mode and touch handling are
        // not involved.
        DSUtils.selectOnlyOneItemViewInPageView(page, item);
    }

    private static String str(DSItemView item) {
        // The item's stored expression. Literal text is kept in double quotes, so "Hello" is
        // stored as "\"Hello\"", while m_data holds what is shown.
        return ((EPLStringData) item.m_itemData).m_str;
    }

    @Test
    public void job6_addTextBarcodesQrRectLineBox() throws Exception {
        open();
        // Typing Hello becomes the item's shown data.
        DSItemText text = add(llText, editTextTextData, "Hello");
        assertEquals("Hello", text.m_data);
        // With line wrap checked the editor creates a DSItemTextV1, which the assignment checks.
        // The item is 20 mm wide, and its height grows past one line to fit the words.
        DSItemTextV1 wrapped = add(llText, editTextTextData, "one two three four five six", checkBoxTextLineWrap, true);
        eq(20, wrapped.m_mmw);
        assertTrue("grows to its lines", wrapped.m_mmh > 6);

        String[] types = a.getResources().getStringArray(R.array.edit_barcode_types);
        String[] samples = {"12345678901", "123456", "123456789012", "1234567", "39", "25", "A123456A", "93", "No.123456", "11", "123456", "12345678901234"};
        // One barcode is added for each spinner position, and samples is indexed by that same
        // position, so the string array resource and samples must have the same length. Positions
        // 0 to 10 are stored as the same type number; the twelfth is stored as 0x1C.
        for (int i = 0; i < types.length; i++) {
            DSItemBarcodeV1 barcode = add(llBarcode, spinnerBarcodeType, i);
            assertEquals(types[i], samples[i], barcode.m_data);
            assertEquals(i < 11 ? i : 0x1C, barcode.m_barcodeType);
            assertTrue(barcode.m_mmw > 5 && barcode.m_mmh >= 6);
        }
        DSItemQrcodeV1 qr = add(llQrcode);
        assertTrue(qr.m_data.equals("Welcome") && qr.m_mmw > 5);
        // Spinner position 1 of the rectangle colour is stored as Color.WHITE.
        DSItemRect rect = add(llRect, spinnerRectColor, 1);
        assertEquals(Color.WHITE, rect.m_rectColor);
        DSItemLineV1 line = add(llLine, editTextLineLength, "15");
        eq(15, line.m_mmLineLength);
        DSItemBox box = add(llBox, editTextBoxBorderThickness, "0.5");
        eq(0.5, box.m_mmBoxBorderWidth);
        // After each add, only the newly added item is selected.
        assertEquals(asList(box), selected());

        // Draws the whole window into a bitmap and writes it to target/screenshots/editor.png,
        // relative to the working directory. Nothing is asserted on the image.
        View v = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/editor.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void job7_pickedImageAndLogo() {
        open();
        DSItemBitmap image = pickImage(400, 100);
        // scaled into the page's 383 x 239 dots, then to half the page's width
        assertEquals(383, image.m_bitmap.getWidth());
        eq(24, image.m_mmw);
        // The millimetre height follows the scaled bitmap's pixel height at 24 mm per 383 px, so
        // the picture keeps its aspect ratio.
        eq(24.0 * image.m_bitmap.getHeight() / 383, image.m_mmh);

        click(llLogo);
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The logo picker is built by hand from the intent the editor started. Clicking grid
        // position 1 sets its result, which is then delivered back to the editor.
        SelectLogoActivity logos = Robolectric.buildActivity(SelectLogoActivity.class, pick).setup().get();
        GridView grid = logos.findViewById(gridViewLogos);
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(pick, shadowOf(logos).getResultCode(), shadowOf(logos).getResultIntent());
        DSItemBitmap logo = last();
        // A logo keeps its pixel size at 203 dpi: a 203 px wide logo becomes 25.4 mm.
        eq(logo.m_bitmap.getWidth() / 203.0 * 25.4, logo.m_mmw);
        assertEquals(asList(logo), selected());
    }

    @Test
    public void job8_selectMoveStretchArrangeLockAngleAndTextSize() {
        open();
        DSItemRect rect = add(llRect);
        DSItemText text = add(llText, editTextTextData, "Hello");
        tap(text);
        assertEquals(asList(text), selected());
        click(llMultiSelection);
        tap(rect);
        // Rect was tapped second but is listed first, so the selection follows the page's item
        // order, not the tap order.
        assertEquals(asList(rect, text), selected());
        // 40, 25 is on the page but clear of both items. Tapping there clears the selection and
        // hides the edit bar.
        drag(40, 25, 0, 0);
        assertTrue(selected().isEmpty());
        assertEquals(View.INVISIBLE, a.findViewById(svEditBar).getVisibility());
        click(llSelectAll);
        assertEquals(2, selected().size());
        click(llSingleSelection);
        drag(-2, -2, 0, 0); // beside the page
        assertTrue(selected().isEmpty());

        double y0 = rect.m_mmy;
        // Later results (21 here, 14 after the stretch, 1 in job14) show that a new rect starts at
        // x 1 mm and is 10 mm wide, so 6 mm lies inside it. Dragging the unselected rect selects
        // it and moves it 20 mm, to about 21. The 0.2 delta absorbs rounding to pixels.
        drag(6, 3.5, 20, 5);
        assertEquals(asList(rect), selected());
        assertEquals(21, rect.m_mmx, 0.2);
        assertEquals(y0 + 5, rect.m_mmy, 0.2);
        View right = null; // the right handle is right of the item, the bottom one below it
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // The handles are the page's ImageView children, positioned by translation. The one
            // furthest to the right is the handle that widens the item.
            if (v instanceof ImageView && (right == null || v.getTranslationX() > right.getTranslationX())) right = v;
        }
        double k = page.m_dpi / 25.4 * page.m_scale;
        // Converts the handle's centre from page pixels back to millimetres so that drag can grab
        // it. Pulling it 4 mm widens the rect from 10 to 14.
        drag((right.getTranslationX() + right.getWidth() / 2.0) / k, (right.getTranslationY() + right.getHeight() / 2.0) / k, 4, 0);
        assertEquals(14, rect.m_mmw, 0.3);

        double x = rect.m_mmx, y = rect.m_mmy;
        click(llMoveRight);
        click(llMoveDown);
        // Each arrow button moves the item 0.5 mm. The values are compared as strings, so they
        // must match exactly.
        assertEquals((x + 0.5) + " " + (y + 0.5), rect.m_mmx + " " + rect.m_mmy);
        click(llMoveLeft);
        click(llMoveToTop);
        // Move to top puts the item last in the page's order, and move to bottom puts it first.
        assertSame(rect, last());
        click(llMoveToBottom);
        assertSame(rect, items().get(0));
        click(llLock);
        // While locked, move up has no effect: y stays at the +0.5 from move down.
        click(llMoveUp);
        eq(x, rect.m_mmx);
        eq(y + 0.5, rect.m_mmy);
        click(llUnlock);
        assertFalse(rect.m_locked);

        // a copy is an item of its own: editing its text leaves the original alone
        select(text);
        // The copy is placed 3 mm to the right of the original and becomes the selection, so the
        // inline text box then edits it.
        click(llCopy);
        DSItemText copy = last();
        eq(text.m_mmx + 3, copy.m_mmx);
        ((EditText) a.findViewById(etText)).setText("World");
        assertEquals("World", copy.m_data);
        assertEquals("\"Hello\"", str(text));
        click(llDelete);
        // Delete removes the selected copy. Rect comes first because it was moved to the bottom.
        assertEquals(asList(rect, text), items());

        select(text);
        int[] tools = {llLineDegree45, llLineDegree90, llLineDegree135, llLineDegree0};
        // Each angle button sets an absolute rotation; it does not add to the current one, since
        // the last button returns to 0.
        for (int i = 0; i < 4; i++) {
            click(tools[i]);
            eq(new int[]{45, 90, 135, 0}[i], text.m_rotation);
        }
        click(llTextSizePlus);
        // The size buttons change the font size from the text's default; the assertions fix the
        // results at 12 after one plus and 9 after two minus.
        assertEquals(12, text.m_fontSize);
        click(llTextSizeMinus);
        click(llTextSizeMinus);
        assertEquals(9, text.m_fontSize);
    }

    @Test
    public void job9_alignDistributeCentreRotateZoom() {
        open();
        DSItemRect r1 = add(llRect, editTextRectLeft, "2", editTextRectTop, "1");
        DSItemRect r2 = add(llRect, editTextRectLeft, "20", editTextRectTop, "8");
        DSItemRect r3 = add(llRect, editTextRectLeft, "30", editTextRectTop, "20");
        click(llSelectAll);
        // The distribute tools are visible only while several items are selected.
        assertEquals(View.VISIBLE, a.findViewById(llDistribute).getVisibility());
        click(llDistributeHorizontalSpacing);
        // With 10 mm wide rects, r1 spans 2 to 12 and r3 spans 30 to 40. The 18 mm between them
        // less r2's 10 mm leaves 8 mm, split as 4 and 4, so r2 moves to 12 + 4 = 16.
        eq(16, r2.m_mmx);
        click(llAlignTop);
        // Top alignment moves every item to the smallest top, 1. Right alignment moves r1's right
        // edge to 40, so r1 is at x 30.
        eq(1, r3.m_mmy);
        click(llAlignRight);
        eq(30, r1.m_mmx);

        select(r1);
        click(llLayoutHorizontalCenter);
        click(llLayoutVerticalCenter);
        // On the 48 x 30 page: x = (48 - 10) / 2 = 19, and y = (30 - 5) / 2 = 12.5, which shows a
        // new rect is 5 mm high.
        assertEquals("19.0 12.5", r1.m_mmx + " " + r1.m_mmy);

        click(llRotate);
        // Rotating the page swaps its width and height and turns the item by 90 degrees.
        assertEquals("30.0 48.0 90.0", page.m_mmw + " " + page.m_mmh + " " + r1.m_rotation);
        double fit = page.m_scale;
        click(llZoomIn);
        eq(fit * 1.2, page.m_scale);
        click(llZoomOut);
        // 0.96 is 1.2 × 0.8, so zoom out multiplies the current scale by 0.8. Zoom fit returns to
        // the scale chosen on opening.
        eq(fit * 0.96, page.m_scale);
        click(llZoomFit);
        eq(fit, page.m_scale);
    }

    /**
     * Opens the properties dialog for a single item, selected without a touch, then fills the
     * dialog and confirms it.
     */
    private void properties(DSItemView item, Object... idValue) {
        select(item);
        click(llProperties);
        set(idValue);
        ok(dialog());
    }

    @Test
    public void job10_eachPropertiesDialogApplies() {
        open();
        DSItemText text = add(llText);
        properties(text, editTextTextLeft, "5", spinnerTextRotation, 1, checkBoxTextBold, true);
        // Spinner positions map to stored values that differ from the position: rotation 1 gives
        // 90, alpha 3 gives 0.3, horizontal alignment 2 gives 20, and barcode unit width 2 gives
        // 3.
        assertEquals("5.0 90.0 true", text.m_mmx + " " + text.m_rotation + " " + text.m_bold);
        DSItemTextV1 wrapped = add(llText, checkBoxTextLineWrap, true);
        properties(wrapped, editTextTextWidth, "30", spinnerTextAlpha, 3, spinnerTextHorizontalAlignment, 2);
        assertEquals("30.0 0.3 20", wrapped.m_mmw + " " + wrapped.m_alpha + " " + wrapped.m_textAlignment);
        DSItemBarcodeV1 barcode = add(llBarcode);
        properties(barcode, editTextBarcodeHeight, "8", spinnerBarcodeUnitWidth, 2, spinnerBarcodeReadableTextPosition, 0);
        assertEquals("8.0 3 0", barcode.m_mmBarcodeHeight + " " + barcode.m_barcodeUnitWidth + " " + barcode.m_barcodeTextPosition);
        DSItemQrcodeV1 qr = add(llQrcode);
        properties(qr, editTextQrcodeLeft, "7", spinnerQrcodeErrorCorrection, 3);
        assertEquals("7.0 3", qr.m_mmx + " " + qr.m_ecc);
        DSItemRect rect = add(llRect);
        properties(rect, editTextRectHeight, "4", spinnerRectColor, 1);
        assertEquals("4.0 " + Color.WHITE, rect.m_mmh + " " + rect.m_rectColor);
        DSItemLineV1 line = add(llLine);
        properties(line, editTextLineLength, "30", editTextLineThickness, "1");
        assertEquals("30.0 1.0", line.m_mmLineLength + " " + line.m_mmLineThickness);
        DSItemBox box = add(llBox);
        properties(box, editTextBoxBorderThickness, "1");
        eq(1, box.m_mmBoxBorderWidth);
        DSItemBitmap image = pickImage(40, 20);
        properties(image, editTextBitmapWidth, "10", editTextBitmapHeight, "5");
        assertEquals("10.0 5.0", image.m_mmw + " " + image.m_mmh);
    }

    /** Adds the variable field at the position of the picker. */
    private static void pickField(AlertDialog fields, int position) {
        fields.findViewById(buttonAddVariableDataField).performClick();
        idle();
        ListView picker = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(11, picker.getCount()); // V0, C0, then the nine date/time fields
        picker.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void job11_fieldListInlineTextAndScan() {
        // One variable with the value kg and one counter, so the fields V0 and C0 have values to
        // show.
        EPLPageData data = new EPLPageData();
        data.m_variableMap.put(0, new EPLPageData.EPLVariable());
        data.m_variableMap.get(0).m_variableValue = "kg";
        data.m_counterMap.put(0, new EPLPageData.EPLCounter());
        open(data);
        DSItemText text = add(llText, editTextTextData, "Hello");
        EditText input = a.findViewById(etText);
        assertEquals("Hello", input.getText().toString());
        // The inline text box writes straight into the selected item's data.
        input.setText("Hi");
        assertEquals("Hi", text.m_data);

        click(llScan); // asks for the camera first
        String[] camera = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(asList(Manifest.permission.CAMERA), asList(camera));
        assertTrue(shadowOf(a).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Granting the permission is not enough on its own: the result callback is called by hand,
        // with 0 as the grant result, before the scanner starts.
        shadowOf(a.getApplication()).grantPermissions(camera);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, camera, new int[]{0});
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The cursor is at the end of Hi, so the scanned 123 is inserted there and gives Hi123.
        input.setSelection(input.length());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123"));
        assertEquals("Hi123", text.m_data);

        click(llEditField);
        AlertDialog fields = dialog();
        ListView list = fields.findViewById(listViewDataFields);
        // The text starts as a single field: the Hi123 literal.
        assertEquals(1, list.getCount());
        fields.findViewById(buttonAddConstantDataField).performClick();
        idle();
        ((EditText) list.getChildAt(1).findViewById(etFieldContent)).setText(" ");
        pickField(fields, 0);
        pickField(fields, 1);
        pickField(fields, 4); // TY
        ok(fields);
        // Literals stay quoted, while V0, C0 and TY are written bare one after another. They show
        // as kg, the new counter's 1, and the current year.
        assertEquals("\"Hi123\"\" \"V0C0TY", str(text));
        assertEquals("Hi123 kg1" + Calendar.getInstance().get(Calendar.YEAR), text.m_data);
        // Once the text holds more than one field, the inline text box is hidden and the text is
        // edited through the field list instead.
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void job12_pageSizeAndSetup() {
        open();
        click(llPage);
        AlertDialog d = dialog();
        set(editTextPaperWidth, "104", editTextLabelColumnCount, "2", editTextLabelColumnSpacing, "4");
        // The total count is updated while typing: 2 columns give 2 labels.
        assertEquals("2", ((TextView) d.findViewById(editTextLabelTotalCount)).getText().toString());
        d.findViewById(buttonOk).performClick();
        idle();
        assertFalse(d.isShowing());
        // The page dialog closes through its own buttonOk. Each label is (104 - 4) / 2 = 50 mm
        // wide, so the page takes that width.
        eq(50, page.m_mmw);
        assertEquals(2, ((EPLPageLayout) page.m_pageLayout).m_labelColumnCount);

        click(llSetup);
        assertEquals("50.0", ((TextView) dialog().findViewById(editTextPageWidth)).getText().toString());
        set(spinnerPageDpi, 1, spinnerPagePrintSpeed, 6, spinnerPagePrintDensity, 3, spinnerPageUpsideDownPrint, 1,
                spinnerPageDateFormat, 1, spinnerPageTimeFormat, 1, editTextPagePrintCopies, "3", spinnerPageCutAfterPrint, 1);
        ok(dialog());
        EPLPageData d2 = (EPLPageData) page.m_pageData;
        // As elsewhere, spinner positions are stored as mapped values: dpi position 1 gives 300
        // and density position 3 gives 2.
        assertEquals("300.0 6 2 true yyyy/MM/dd HH:mm 3 true", page.m_dpi + " " + d2.m_printSpeed_inchPerSecond + " " + d2.m_printDensity + " "
                + d2.m_upsideDownPrint + " " + d2.m_dateVariableValueFormat + " " + d2.m_timeVariableValueFormat + " " + d2.m_printCopies + " " + d2.m_cutPaper);
    }

    /** Edits the first row of a variables or counters list. */
    private static void editRow(ListView list, Object... idValue) {
        list.performItemClick(null, 0, 0);
        idle();
        set(idValue);
        ok(dialog());
    }

    @Test
    public void job13_variablesAndCountersShowInItems() {
        DSItemText t = new DSItemText(ctx);
        // Variable V0, then the literal /, then counter C0.
        t.m_itemData = new EPLStringData("V0\"/\"C0");
        open(new EPLPageData(), t);
        DSItemText text = (DSItemText) items().get(0);
        click(llVariables);
        AlertDialog d = dialog();
        ListView list = d.findViewById(listViewVariables);
        d.findViewById(buttonAddVariable).performClick();
        d.findViewById(buttonAddVariable).performClick();
        d.findViewById(buttonDelVariable).performClick();
        idle();
        // Two adds and one delete leave a single row.
        assertEquals(1, list.getCount());
        editRow(list, etVariableValue, "ABC");
        assertEquals("ABC", ((TextView) list.getChildAt(0).findViewById(tvVariableValue)).getText().toString());
        ok(d);
        // No counter exists yet, so C0 shows as nothing and the text reads ABC/.
        assertEquals("ABC/", text.m_data);

        click(llCounters);
        d = dialog();
        d.findViewById(buttonAddCounter).performClick();
        idle();
        editRow(d.findViewById(listViewCounters), etCounterValue, "7");
        ok(d);
        assertEquals("ABC/7", text.m_data);

        click(llVariables);
        d = dialog();
        editRow(d.findViewById(listViewVariables), etVariableValue, "XY", etFieldMaximumLength, "4",
                spinnerFieldJustification, 3, etFieldFillChar, "0");
        ok(d);
        // XY is filled to the maximum length of 4 with the character 0 on its left, giving 00XY.
        assertEquals("00XY/7", text.m_data);
    }

    @Test
    public void job14_undoRedoEveryCommittedChange() {
        open();
        // The steps are: the add (rect at x 1), a 0.5 mm move, a 10 mm drag, then the page
        // rotation.
        add(llRect);
        click(llMoveRight);
        drag(6, 3.5, 10, 0);
        click(llRotate);
        click(llUndo);
        eq(48, page.m_mmw);
        assertEquals(11.5, items().get(0).m_mmx, 0.2);
        click(llUndo);
        eq(1.5, items().get(0).m_mmx);
        click(llUndo);
        eq(1, items().get(0).m_mmx);
        click(llUndo);
        click(llUndo);
        // The undos take back, in turn, the rotation, the drag (x back to 1.5), the move (x back
        // to 1) and the add. The two redos then bring back the add and then the move, which leaves
        // x at 1.5.
        assertTrue(items().isEmpty());
        click(llRedo);
        click(llRedo);
        eq(1.5, items().get(0).m_mmx);
    }

    @Test
    public void job15_saveAndReturn() {
        DSItemTextV1 wrapped = new DSItemTextV1(ctx);
        wrapped.m_itemData = new EPLStringData("\"a wrapped text of several lines\"");
        wrapped.m_data = "a wrapped text of several lines";
        wrapped.m_mmw = 20;
        wrapped.renderContent();
        open(new EPLPageData(), wrapped);
        // An editor that has only been opened closes on Return without asking, even after it has
        // zoomed to fit.
        click(llReturn);
        assertTrue("opened, zoomed to fit, unchanged: closes", a.isFinishing());
        open();
        add(llRect);
        click(llReturn);
        AlertDialog ask = dialog();
        // Choosing save on the question opens a second dialog for the template's name.
        ok(ask); // save: opens the save dialog
        assertNotSame(ask, dialog());
        set(editTextTemplateName, "T2");
        ok(dialog());
        // The template is saved under T2 in storage 0, and the file holds exactly the page's
        // serialized JSON.
        String saved = TemplateManager.readTemplateFormContentFromPath(0, new TemplatePath("LocalTemplates", "AllUser", TemplatePath.getTemplateDeviceFromDpi(203), "Default", "T2"));
        assertEquals(EPLUtils.serializePageViewToJsonString(page), saved);
        assertFalse(a.isFinishing());
        AlertDialog before = dialog();
        click(llReturn);
        // After saving, Return shows no new dialog and closes.
        assertSame(before, dialog());
        assertTrue("unchanged since saved: closes", a.isFinishing());
        open();
        add(llBox);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The negative answer closes the editor without saving.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("changed, not saved: closes", a.isFinishing());
        // Storage 1 must make the comparison be against the saved form, since a changed template
        // there still asks before Return closes.
        storage = 1; // a shared template
        open();
        add(llBox);
        click(llReturn);
        assertFalse("changed: asks first", a.isFinishing());
    }

    @Test
    public void job16_printWithNoPrinterSelectedOffersTheConnectScreen() {
        open();
        click(llPrint);
        // No printer has been chosen in this test, so the print confirmation's OK starts the
        // connect screen.
        ok(dialog());
        assertEquals(ConnectPrinterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
