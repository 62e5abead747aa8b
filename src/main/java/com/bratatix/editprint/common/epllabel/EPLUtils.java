/*
 * Copies a page view, its page data, layout and items into one JSON object and back, and draws
 * print papers from it. Each private helper takes a save flag and runs the same list of jsonValue
 * calls in both directions, so one field list serves writing and reading alike. Loading ends with
 * render, which turns each item's EPL data string into its shown text through the page data.
 * getPaperBitmap reuses the page view itself for every label: it saves the template as JSON,
 * reloads and refills it for each slot, draws it, and reloads the template once more at the end.
 */
package com.bratatix.editprint.common.epllabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import com.bratatix.editprint.common.dslabel.DSItemBarcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemBox;
import com.bratatix.editprint.common.dslabel.DSItemLineV1;
import com.bratatix.editprint.common.dslabel.DSItemQrcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * A template (a DSPageView with its EPLPageData and EPLPageLayout) as JSON, the text its items
 * show, and the papers a print job prints. The JSON of a page read back and written again is the
 * same string, so templates are compared by their JSON.
 */
public class EPLUtils {
    // the base64 PNG each bitmap was read from or written as: encoded once, read back the same
    private static final Map<Bitmap, String> s_pngs = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());

    /**
     * Writes the page fields first, then one object per item in the order
     * getPageViewAllChildItemViews gives, each tagged with getItemType so newItemView can rebuild
     * the same class; returns null when the JSON library throws.
     */
    public static String serializePageViewToJsonString(DSPageView pageView) {
        try {
            JSONObject json = new JSONObject();
            page(pageView, json, true);
            JSONArray items = new JSONArray();
            for (DSItemView item : DSUtils.getPageViewAllChildItemViews(pageView)) {
                JSONObject j = new JSONObject();
                j.put("type", item.getItemType());
                item(item, j, true);
                items.put(j);
            }
            json.put("items", items);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the page's size, dpi, data, layout and items with the JSON's and renders them. */
    public static void deserializePageViewFromJsonString(DSPageView pageView, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Page size, dpi, data and layout are read first, so render below translates the new
            // items against the new page data.
            page(pageView, json, false);
            // Every current item is removed before loading; without this the loaded items would be
            // added beside the old ones.
            DSUtils.removePageViewChildItemViews(pageView, DSUtils.getPageViewAllChildItemViews(pageView));
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject j = items.getJSONObject(i);
                // optInt gives 0 when "type" is missing, and 0, like any code newItemView has no
                // case for, yields null, so such an item is skipped without an error.
                DSItemView item = newItemView(pageView.getContext(), j.optInt("type"));
                if (item != null) {
                    item(item, j, false);
                    pageView.addChildItemView(item);
                }
            }
            // Texts are set only once all items and the page data are in place; then listeners are
            // told the selection changed, since the old items are gone.
            render(pageView);
            pageView.triggerSelectionChangedEvent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the type codes that serializePageViewToJsonString writes back to item classes; a code
     * with no case returns null.
     */
    private static DSItemView newItemView(Context c, int type) {
        switch (type) {
            case 1: return new DSItemText(c);
            case 4: return new DSItemRect(c);
            case 6: return new DSItemBox(c);
            case 7: return new DSItemBitmap(c);
            case 8: return new DSItemTextV1(c);
            case 9: return new DSItemBarcodeV1(c);
            case 10: return new DSItemQrcodeV1(c);
            case 11: return new DSItemLineV1(c);
        }
        return null;
    }

    // each of these writes the fields into the JSON (save) or reads them from it

    private static void page(DSPageView pageView, JSONObject json, boolean save) throws JSONException {
        // When saving, jsonValue returns the field unchanged, so these assignments only matter on
        // load, where a key missing from the JSON keeps the current value.
        pageView.m_mmw = jsonValue(json, save, "width", pageView.m_mmw);
        pageView.m_mmh = jsonValue(json, save, "height", pageView.m_mmh);
        pageView.m_dpi = jsonValue(json, save, "dpi", pageView.m_dpi);
        // read into the page's own data and layout objects, which the editor holds on to
        EPLPageData pageData = pageData(pageView);
        // On load a missing "pageData" is replaced by an empty object: the scalar fields keep
        // their values, but the variable and counter maps are still reset to empty.
        JSONObject jsonPageData = save ? new JSONObject() : json.optJSONObject("pageData");
        pageData(pageData, jsonPageData == null ? new JSONObject() : jsonPageData, save);
        if (save) {
            json.put("pageData", jsonPageData);
            if (pageView.m_pageLayout instanceof EPLPageLayout) {
                // The layout writes itself as a JSON string, parsed here so it nests as an object
                // rather than as an escaped string; a page whose layout is not an EPLPageLayout
                // writes no "pageLayout".
                json.put("pageLayout", new JSONObject(((EPLPageLayout) pageView.m_pageLayout).saveToJsonString()));
            }
        } else {
            // Needed when the page had no EPLPageData: the fresh object filled above must replace
            // whatever was there.
            pageView.m_pageData = pageData;
            if (json.has("pageLayout")) {
                // A layout is created only when the JSON has one; without "pageLayout" the page
                // keeps its current layout.
                if (!(pageView.m_pageLayout instanceof EPLPageLayout)) {
                    pageView.m_pageLayout = new EPLPageLayout();
                }
                ((EPLPageLayout) pageView.m_pageLayout).loadFromJsonString(json.getJSONObject("pageLayout").toString());
            }
        }
    }

    private static void pageData(EPLPageData pd, JSONObject j, boolean save) throws JSONException {
        pd.m_printSpeed_inchPerSecond = jsonValue(j, save, "printSpeed", pd.m_printSpeed_inchPerSecond);
        pd.m_printDensity = jsonValue(j, save, "printDensity", pd.m_printDensity);
        pd.m_upsideDownPrint = jsonValue(j, save, "upsideDownPrint", pd.m_upsideDownPrint);
        pd.m_cutPaper = jsonValue(j, save, "cutPaper", pd.m_cutPaper);
        pd.m_dateVariableValueFormat = jsonValue(j, save, "dateFormat", pd.m_dateVariableValueFormat);
        pd.m_timeVariableValueFormat = jsonValue(j, save, "timeFormat", pd.m_timeVariableValueFormat);
        pd.m_printCopies = jsonValue(j, save, "printCopies", pd.m_printCopies);
        if (save) {
            JSONArray variables = new JSONArray(), counters = new JSONArray();
            // Copying into a TreeMap orders the entries by map key, so the same data always writes
            // the arrays in the same order and the JSON string stays comparable.
            for (EPLPageData.EPLVariable v : new TreeMap<>(pd.m_variableMap).values()) {
                variables.put(variable(v, new JSONObject(), true));
            }
            for (EPLPageData.EPLCounter c : new TreeMap<>(pd.m_counterMap).values()) {
                counters.put(counter(c, new JSONObject(), true));
            }
            j.put("variables", variables);
            j.put("counters", counters);
            return;
        }
        JSONArray variables = j.optJSONArray("variables"), counters = j.optJSONArray("counters");
        // On load the maps are replaced, not merged: entries absent from the JSON disappear.
        pd.m_variableMap = new HashMap<>();
        for (int k = 0; variables != null && k < variables.length(); k++) {
            EPLPageData.EPLVariable v = new EPLPageData.EPLVariable();
            // The key is the "number" read from the JSON, 0 when absent; two entries with the same
            // number leave only the later one.
            pd.m_variableMap.put(variable(v, variables.getJSONObject(k), false).optInt("number"), v);
        }
        pd.m_counterMap = new HashMap<>();
        for (int k = 0; counters != null && k < counters.length(); k++) {
            EPLPageData.EPLCounter c = new EPLPageData.EPLCounter();
            pd.m_counterMap.put(counter(c, counters.getJSONObject(k), false).optInt("number"), c);
        }
    }

    /**
     * Returns j so the callers can put it into the array when saving or read its "number" when
     * loading.
     */
    private static JSONObject variable(EPLPageData.EPLVariable v, JSONObject j, boolean save) throws JSONException {
        v.m_variableNumber = jsonValue(j, save, "number", v.m_variableNumber);
        v.m_variablePrompt = jsonValue(j, save, "prompt", v.m_variablePrompt);
        v.m_variableValue = jsonValue(j, save, "value", v.m_variableValue);
        v.m_fieldMaximumLength = jsonValue(j, save, "maximumLength", v.m_fieldMaximumLength);
        v.m_fieldJustification = jsonValue(j, save, "justification", v.m_fieldJustification);
        v.m_fieldFillChar = jsonValue(j, save, "fillChar", v.m_fieldFillChar);
        return j;
    }

    private static JSONObject counter(EPLPageData.EPLCounter v, JSONObject j, boolean save) throws JSONException {
        v.m_counterNumber = jsonValue(j, save, "number", v.m_counterNumber);
        v.m_counterPrompt = jsonValue(j, save, "prompt", v.m_counterPrompt);
        v.m_counterValue = jsonValue(j, save, "value", v.m_counterValue);
        v.m_counterIncrement = jsonValue(j, save, "increment", v.m_counterIncrement);
        v.m_fieldMaximumLength = jsonValue(j, save, "maximumLength", v.m_fieldMaximumLength);
        v.m_fieldJustification = jsonValue(j, save, "justification", v.m_fieldJustification);
        v.m_fieldFillChar = jsonValue(j, save, "fillChar", v.m_fieldFillChar);
        return j;
    }

    /**
     * x, y, rotation and locked apply to every item; the type-specific fields below sit in one
     * else-if chain, so an item goes through at most one branch.
     */
    private static void item(DSItemView item, JSONObject j, boolean save) throws JSONException {
        item.m_mmx = jsonValue(j, save, "x", item.m_mmx);
        item.m_mmy = jsonValue(j, save, "y", item.m_mmy);
        if (!(item instanceof DSItemText)) {
            // a text line's size is the size of its text at the current scale: not kept
            item.m_mmw = jsonValue(j, save, "w", item.m_mmw);
            item.m_mmh = jsonValue(j, save, "h", item.m_mmh);
        }
        item.m_rotation = jsonValue(j, save, "rotation", item.m_rotation);
        item.m_locked = jsonValue(j, save, "locked", item.m_locked);
        // Only EPLStringData is written; on load an item without "data" keeps its current
        // m_itemData.
        if (save && item.m_itemData instanceof EPLStringData) {
            j.put("data", ((EPLStringData) item.m_itemData).m_str);
        } else if (!save && j.has("data")) {
            item.m_itemData = new EPLStringData(j.getString("data"));
        }
        if (item instanceof DSItemText) {
            DSItemText t = (DSItemText) item;
            t.m_fontType = jsonValue(j, save, "fontType", t.m_fontType);
            t.m_fontName = jsonValue(j, save, "fontName", t.m_fontName);
            t.m_fontSize = jsonValue(j, save, "fontSize", t.m_fontSize);
            t.m_widthScale = jsonValue(j, save, "widthScale", t.m_widthScale);
            t.m_heightScale = jsonValue(j, save, "heightScale", t.m_heightScale);
            t.m_bold = jsonValue(j, save, "bold", t.m_bold);
            t.m_inverse = jsonValue(j, save, "inverse", t.m_inverse);
        } else if (item instanceof DSItemTextV1) {
            DSItemTextV1 t = (DSItemTextV1) item;
            t.m_fontType = jsonValue(j, save, "fontType", t.m_fontType);
            t.m_fontName = jsonValue(j, save, "fontName", t.m_fontName);
            t.m_fontSize = jsonValue(j, save, "fontSize", t.m_fontSize);
            t.m_lineSpacing = jsonValue(j, save, "lineSpacing", t.m_lineSpacing);
            t.m_widthScale = jsonValue(j, save, "widthScale", t.m_widthScale);
            t.m_heightScale = jsonValue(j, save, "heightScale", t.m_heightScale);
            t.m_textAlignment = jsonValue(j, save, "textAlignment", t.m_textAlignment);
            t.m_bold = jsonValue(j, save, "bold", t.m_bold);
            t.m_inverse = jsonValue(j, save, "inverse", t.m_inverse);
            t.m_underline = jsonValue(j, save, "underline", t.m_underline);
            t.m_alpha = jsonValue(j, save, "alpha", t.m_alpha);
        } else if (item instanceof DSItemBarcodeV1) {
            DSItemBarcodeV1 t = (DSItemBarcodeV1) item;
            t.m_barcodeType = jsonValue(j, save, "barcodeType", t.m_barcodeType);
            t.m_barcodeUnitWidth = jsonValue(j, save, "unitWidth", t.m_barcodeUnitWidth);
            t.m_mmBarcodeHeight = jsonValue(j, save, "barcodeHeight", t.m_mmBarcodeHeight);
            t.m_barcodeTextPosition = jsonValue(j, save, "textPosition", t.m_barcodeTextPosition);
            t.m_barcodeAlignment = jsonValue(j, save, "alignment", t.m_barcodeAlignment);
        } else if (item instanceof DSItemQrcodeV1) {
            DSItemQrcodeV1 t = (DSItemQrcodeV1) item;
            t.m_ecc = jsonValue(j, save, "ecc", t.m_ecc);
            t.m_unitWidth = jsonValue(j, save, "unitWidth", t.m_unitWidth);
            t.m_version = jsonValue(j, save, "version", t.m_version);
            t.m_qrcodeAlignment = jsonValue(j, save, "alignment", t.m_qrcodeAlignment);
        } else if (item instanceof DSItemRect) {
            ((DSItemRect) item).m_rectColor = jsonValue(j, save, "color", ((DSItemRect) item).m_rectColor);
        } else if (item instanceof DSItemBox) {
            DSItemBox t = (DSItemBox) item;
            t.m_boxBorderColor = jsonValue(j, save, "color", t.m_boxBorderColor);
            t.m_mmBoxBorderWidth = jsonValue(j, save, "borderWidth", t.m_mmBoxBorderWidth);
        } else if (item instanceof DSItemLineV1) {
            ((DSItemLineV1) item).m_lineColor = jsonValue(j, save, "color", ((DSItemLineV1) item).m_lineColor);
        } else if (item instanceof DSItemBitmap) {
            DSItemBitmap t = (DSItemBitmap) item;
            // The cache is checked first, so a bitmap already encoded, or decoded from JSON, is
            // not compressed again and writes exactly the same text as before.
            if (save && t.m_bitmap != null) {
                String png = s_pngs.get(t.m_bitmap);
                if (png == null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    t.m_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // NO_WRAP keeps the base64 free of line breaks inside the JSON string.
                    png = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                    s_pngs.put(t.m_bitmap, png);
                }
                j.put("bitmap", png);
            } else if (!save && j.has("bitmap")) {
                byte[] png = Base64.decode(j.getString("bitmap"), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image; the item then has
                // no bitmap and nothing is cached.
                t.m_bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (t.m_bitmap != null) {
                    // The string that was read is cached under the new bitmap, so saving it again
                    // writes that same string rather than a fresh encoding that could differ byte
                    // for byte.
                    s_pngs.put(t.m_bitmap, j.getString("bitmap"));
                }
            }
        }
    }

    /** Puts v under key (save) or returns the value under key as v's type, v when there is none. */
    @SuppressWarnings("unchecked")
    private static <T> T jsonValue(JSONObject j, boolean save, String key, T v) throws JSONException {
        // In save mode v is written and returned unchanged; org.json drops a key whose value is
        // null, so a null field writes nothing and on load keeps whatever the field holds.
        if (save) j.put(key, v);
        if (save || !j.has(key)) return v;
        Object o = j.get(key);
        // A parsed number's class depends on its text, so it is converted to v's class: Android
        // writes a double 2.0 as 2, which parses back as an Integer and becomes 2.0 here. A char
        // is written as a one-character string and read back as its first char; other values, such
        // as strings and booleans, are returned as parsed.
        return (T) (v instanceof Double ? (Object) ((Number) o).doubleValue() : v instanceof Integer ? (Object) ((Number) o).intValue()
                : v instanceof Character ? (Object) o.toString().charAt(0) : o);
    }

    /** Sets a text, barcode or QR item's m_data from its m_itemData through the page data and renders it. */
    public static void translatePageViewChildItemViewItemData(DSPageView pageView, DSItemView itemView) {
        // Items that setText leaves alone are neither re-rendered nor redrawn.
        if (setText(pageView, itemView)) {
            itemView.renderContent();
            itemView.updateView();
        }
    }

    public static void translatePageViewAllChildItemViewsItemData(DSPageView pageView) {
        for (DSItemView item : DSUtils.getPageViewAllChildItemViews(pageView)) {
            translatePageViewChildItemViewItemData(pageView, item);
        }
    }

    private static boolean setText(DSPageView pageView, DSItemView item) {
        // Anything but an EPL page together with an EPL data string is left untouched and reported
        // as not set.
        if (!(pageView.m_pageData instanceof EPLPageData) || !(item.m_itemData instanceof EPLStringData)) {
            return false;
        }
        String text = ((EPLPageData) pageView.m_pageData).translate(item.m_itemData);
        // Only these four item classes take a translated m_data; every other item falls through to
        // false.
        if (item instanceof DSItemText) ((DSItemText) item).m_data = text;
        else if (item instanceof DSItemTextV1) ((DSItemTextV1) item).m_data = text;
        else if (item instanceof DSItemBarcodeV1) ((DSItemBarcodeV1) item).m_data = text;
        else if (item instanceof DSItemQrcodeV1) ((DSItemQrcodeV1) item).m_data = text;
        else return false;
        return true;
    }

    /** Translates every item's data and renders the page and its items at the page's dpi and scale. */
    private static void render(DSPageView pageView) {
        // setText's result is ignored here because the page-wide updates below redraw every item
        // anyway.
        for (DSItemView item : DSUtils.getPageViewAllChildItemViews(pageView)) {
            setText(pageView, item);
        }
        pageView.updateLayout();
        pageView.updateChilds();
    }

    /** The current variable and counter values by name: "V0", "C0", ... */
    public static Map<String, String> getKeyValueMapFromEPLPageData(EPLPageData pageData) {
        // A new mutable map on each call, keyed with a V or C prefix so a variable and a counter
        // with the same number don't collide; getPaperBitmap adds the caller's values on top of
        // it.
        Map<String, String> values = new HashMap<>();
        for (EPLPageData.EPLVariable v : pageData.m_variableMap.values()) {
            values.put("V" + v.m_variableNumber, v.m_variableValue);
        }
        for (EPLPageData.EPLCounter c : pageData.m_counterMap.values()) {
            values.put("C" + c.m_counterNumber, c.m_counterValue);
        }
        return values;
    }

    private static EPLPageData pageData(DSPageView pageView) {
        // The fallback is not stored in the page, so changes made to it are not kept by the page.
        return pageView.m_pageData instanceof EPLPageData ? (EPLPageData) pageView.m_pageData : new EPLPageData();
    }

    private static EPLPageLayout pageLayout(DSPageView pageView) {
        // The fallback layout is built from the page's own width and height and is not stored in
        // the page.
        return pageView.m_pageLayout instanceof EPLPageLayout ? (EPLPageLayout) pageView.m_pageLayout : new EPLPageLayout(pageView.m_mmw, pageView.m_mmh);
    }

    /** Papers for copies labels, each printed m_printCopies times, from label slot initial_count (1 = the first) on. */
    public static int getPaperCount(DSPageView pageView, int copies, int initial_count) {
        EPLPageLayout layout = pageLayout(pageView);
        int perPaper = layout.m_labelRowCount * layout.m_labelColumnCount;
        // Ceiling division of the used slots by the slots per paper. Example: 2 rows by 3 columns,
        // initial_count 3, copies 5 and m_printCopies 2 give 10 labels after 2 skipped slots, so
        // (2 + 10 + 5) / 6 = 2 papers.
        return (initial_count - 1 + copies * pageData(pageView).m_printCopies + perPaper - 1) / perPaper;
    }

    /**
     * The paper paper_index of the job getPaperCount counts: white, at the page dpi, each label the
     * page drawn at scale 1 into its slot. values override the variables and counters by name, and
     * each next label steps the counters by their increment. The page is left as it was.
     */
    public static Bitmap getPaperBitmap(DSPageView pageView, Map<String, String> values, int copies, int initial_count, int paper_index) {
        EPLPageLayout layout = pageLayout(pageView);
        EPLPageData pageData = pageData(pageView);
        // Pixels per millimetre: at 203 dpi k is about 7.99, so a 100 mm wide paper becomes
        // round(799.2) = 799 px.
        double k = pageView.m_dpi / 25.4;
        // Math.max keeps each side at least 1 px, since createBitmap rejects a zero size.
        Bitmap paper = Bitmap.createBitmap(Math.max(1, (int) Math.round(layout.m_paperWidth * k)), Math.max(1, (int) Math.round(layout.m_paperHeight * k)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        if (pageData.m_upsideDownPrint) {
            // The whole paper is turned about its centre before any label is drawn, so each slot
            // lands in the opposite position, upside down.
            canvas.rotate(180, paper.getWidth() / 2f, paper.getHeight() / 2f);
        }
        Map<String, String> labelValues = getKeyValueMapFromEPLPageData(pageData);
        // The template's own values come first, and the caller's values replace any with the same
        // name.
        labelValues.putAll(values);
        // each label starts from the template as it is, so no box keeps the size an earlier
        // label's text gave it
        String template = serializePageViewToJsonString(pageView);
        // The editor's scale is saved here and put back after the loop.
        double scale = pageView.m_scale;
        pageView.m_scale = 1;
        // a page turned by DSUtils.clockwiseRotatePageView is turned back into its slot
        boolean turned = Math.abs(pageView.m_mmw - layout.m_templateWidth) > 0.01
                && Math.abs(pageView.m_mmw - layout.m_templateHeight) < 0.01 && Math.abs(pageView.m_mmh - layout.m_templateWidth) < 0.01;
        int rows = layout.m_labelRowCount, columns = layout.m_labelColumnCount;
        for (int slot = 0; slot < rows * columns; slot++) {
            // Slots before initial_count stay blank: with initial_count 3 on paper 0, slots 0 and
            // 1 give labels -2 and -1 and are skipped, and slot 2 gets label 0.
            int label = paper_index * rows * columns + slot - (initial_count - 1);
            // Slots past the last of the copies × m_printCopies labels also stay white.
            if (label < 0 || label >= copies * pageData.m_printCopies) {
                continue;
            }
            // With m_layoutSequence_horizontalToVertical set, slots fill down each column first,
            // so with 2 rows and 3 columns slot 3 is row 1, column 1; otherwise they fill along
            // each row and slot 3 is row 1, column 0.
            int minor = layout.m_layoutSequence_horizontalToVertical ? rows : columns;
            int row = layout.m_layoutSequence_horizontalToVertical ? slot % minor : slot / minor;
            int column = layout.m_layoutSequence_horizontalToVertical ? slot / minor : slot % minor;
            // Counting from the bottom or from the right instead mirrors the index within its
            // range.
            if (!layout.m_layoutSequence_topToBottom) row = rows - 1 - row;
            if (!layout.m_layoutSequence_leftToRight) column = columns - 1 - column;
            deserializePageViewFromJsonString(pageView, template);
            // After the reload, pageData(pageView) is the freshly loaded page data, not the object
            // read above. Dividing by m_printCopies gives every copy of one label the same counter
            // step: with 2 copies, labels 0 and 1 step zero times and labels 2 and 3 once.
            setValues(pageData(pageView), labelValues, label / pageData.m_printCopies);
            // Rendered after setValues so the texts show this label's values.
            render(pageView);
            // Saving and restoring per slot keeps one slot's translation, clip and rotation from
            // carrying into the next.
            canvas.save();
            // Slot origin in mm: the padding plus the column or row index times the template size
            // plus spacing, then times k.
            canvas.translate((float) ((layout.m_paperLeftPadding + column * (layout.m_templateWidth + layout.m_labelColumnSpacing)) * k),
                    (float) ((layout.m_paperTopPadding + row * (layout.m_templateHeight + layout.m_labelRowSpacing)) * k));
            // Clipping to the template size keeps anything drawn past the label edge out of the
            // neighbouring slots.
            canvas.clipRect(0, 0, (float) (layout.m_templateWidth * k), (float) (layout.m_templateHeight * k));
            if (turned) {
                // Rotating by -90 about the slot corner and shifting down by the template height
                // puts the turned page, template height wide and template width tall, back onto
                // the slot: a page point (x, y) lands at (y, templateHeight − x), in pixels.
                canvas.translate(0, (float) (layout.m_templateHeight * k));
                canvas.rotate(-90);
            }
            pageView.draw(canvas);
            canvas.restore();
        }
        pageView.m_scale = scale;
        // Reloading the template removes the last label's values and counter steps from the editor
        // and renders again at the restored scale.
        deserializePageViewFromJsonString(pageView, template);
        return paper;
    }

    /** Sets the variables and counters found in values, each counter stepped label x its increment. */
    private static void setValues(EPLPageData pageData, Map<String, String> values, int label) {
        // Only entries the page data already has are set; names in values with no matching
        // variable or counter are ignored.
        for (EPLPageData.EPLVariable v : pageData.m_variableMap.values()) {
            String value = values.get("V" + v.m_variableNumber);
            if (value != null) {
                v.m_variableValue = value;
            }
        }
        for (EPLPageData.EPLCounter c : pageData.m_counterMap.values()) {
            String value = values.get("C" + c.m_counterNumber);
            if (value != null) {
                // The first label keeps the value as given; later labels add label × increment,
                // computed as a long so the product cannot overflow an int. Example: "009" with
                // increment 1 at label 1 gives "010".
                c.m_counterValue = label == 0 ? value : step(value, (long) label * c.m_counterIncrement);
            }
        }
    }

    /** A number plus steps, zero-padded to its old width ("009" + 1 = "010"); other text stays. */
    private static String step(String value, long steps) {
        try {
            // The width is only a minimum, so "99" + 1 becomes "100"; text that Long.parseLong
            // cannot read throws and is returned as it was.
            return String.format(Locale.ROOT, "%0" + value.length() + "d", Long.parseLong(value) + steps);
        } catch (RuntimeException e) {
            return value;
        }
    }
}
