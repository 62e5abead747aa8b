/*
 * Static helpers for an editor page view and its item views: they list items in child order,
 * change selection and lock flags, and move, reorder, copy, align, distribute and turn items. They
 * also convert a line item between its box and its end points. Positions and sizes live in the
 * items' millimetre fields, and changes reach the screen through updateView, or updateLayout and
 * updateChilds for the page. Selection changes reach the page through
 * triggerSelectionChangedEvent. The nested DSUndoRedoManager keeps snapshots as files and gets and
 * applies their bytes through its listener.
 */
package com.bratatix.editprint.common.dslabel;

import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Operations on a page's items. Positions are millimetres; "bounds" are the axis-aligned bounds
 * of an item as turned on the page. Locked items are not moved by moveItemViews, and so not by
 * drags, arrows, align, layout or distribute.
 */
public class DSUtils {
    private static final String TAG = "DSUtils";

    public static class DSMathUtils {
        public static class QPointF {
            public double x;
            public double y;
        }

        /**
         * Top-left corner plus width and height, so right() and bottom() are derived: x 5 with w
         * 10 gives right 15.
         */
        public static class QRectF {
            public double x;
            public double y;
            public double w;
            public double h;

            public QRectF(double x, double y, double w, double h) {
                this.x = x;
                this.y = y;
                this.w = w;
                this.h = h;
            }

            public double right() {
                return x + w;
            }

            public double bottom() {
                return y + h;
            }
        }
    }

    /** The page's items in z-order, the bottom one first. */
    public static List<DSItemView> getPageViewAllChildItemViews(DSPageView pageView) {
        // Children that are not DSItemView are skipped.
        List<DSItemView> list = new ArrayList<>();
        for (int i = 0; i < pageView.getChildCount(); i++) {
            View v = pageView.getChildAt(i);
            if (v instanceof DSItemView) {
                list.add((DSItemView) v);
            }
        }
        return list;
    }

    /**
     * Filters the full list by isSelected, so the result keeps the same bottom-first order.
     */
    public static List<DSItemView> getPageViewSelectedChildItemViews(DSPageView pageView) {
        List<DSItemView> list = new ArrayList<>();
        for (DSItemView item : getPageViewAllChildItemViews(pageView)) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Only the first item's parent gets the event, and the other items' parents are not checked.
     * An empty list, or a first item not on a DSPageView, fires nothing.
     */
    private static void selectionChanged(List<DSItemView> itemViews) {
        if (!itemViews.isEmpty() && itemViews.get(0).getParent() instanceof DSPageView) {
            ((DSPageView) itemViews.get(0).getParent()).triggerSelectionChangedEvent();
        }
    }

    public static void setItemViewsSelected(List<DSItemView> itemViews, boolean selected) {
        for (DSItemView item : itemViews) {
            item.setSelected(selected);
        }
        selectionChanged(itemViews);
    }

    public static void selectOnlyOneItemViewInPageView(DSPageView pageView, DSItemView itemView) {
        for (DSItemView item : getPageViewAllChildItemViews(pageView)) {
            // A null itemView, or one not on this page, leaves nothing selected.
            item.setSelected(item == itemView);
        }
        pageView.triggerSelectionChangedEvent();
    }

    public static void setItemViewsLocked(List<DSItemView> itemViews, boolean locked) {
        for (DSItemView item : itemViews) {
            item.m_locked = locked;
            item.invalidate();
        }
        // the stretch buttons show only for an unlocked item
        selectionChanged(itemViews);
    }

    /** Moves the unlocked items by dx, dy millimetres. */
    public static void moveItemViews(List<DSItemView> itemViews, double dx, double dy) {
        for (DSItemView item : itemViews) {
            // Locked items are skipped, so in a mixed list only some items move.
            if (!item.m_locked) {
                item.m_mmx += dx;
                item.m_mmy += dy;
                item.updateView();
            }
        }
    }

    public static void removePageViewChildItemViews(DSPageView pageView, List<DSItemView> itemViews) {
        for (DSItemView item : itemViews) {
            pageView.removeView(item);
        }
        pageView.triggerSelectionChangedEvent();
    }

    public static void moveItemViewsToPageViewTop(DSPageView pageView, List<DSItemView> itemViews) {
        for (DSItemView item : itemViews) {
            // Removing and re-adding an item puts it above all others. Going through the list in
            // order leaves its last item on top and keeps the items' order among themselves.
            pageView.removeView(item);
            pageView.addChildItemView(item);
        }
    }

    public static void moveItemViewsToPageViewBottom(DSPageView pageView, List<DSItemView> itemViews) {
        // Walks backwards and inserts each item at index 0, so the list's first item ends at the
        // very bottom. For [A, B], B goes to 0 and then A goes before it, giving A, B, then the
        // rest.
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            pageView.removeView(itemViews.get(i));
            pageView.addView(itemViews.get(i), 0);
        }
    }

    /**
     * Adds copies of the items (every public field; m_itemData copied through serialization when
     * it is Serializable) on top of the page, unselected and unlocked, and returns them.
     */
    public static List<DSItemView> pasteItemViewsToPageView(DSPageView pageView, List<DSItemView> itemViews) {
        List<DSItemView> copies = new ArrayList<>();
        for (DSItemView item : itemViews) {
            try {
                // Each item class needs a public constructor that takes a Context; otherwise the
                // item is logged and left out.
                DSItemView copy = item.getClass().getConstructor(android.content.Context.class).newInstance(pageView.getContext());
                // Walks up from the item's class and stops before View, so fields that View and
                // its superclasses declare are not copied. Object fields end up shared by
                // reference.
                for (Class<?> c = item.getClass(); c != View.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                            f.set(copy, f.get(item));
                        }
                    }
                }
                copy.m_locked = false;
                // Serializing m_itemData and reading it back gives the copy its own data object.
                // Data that is not Serializable stays shared with the original.
                if (item.m_itemData instanceof Serializable) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bytes);
                    out.writeObject(item.m_itemData);
                    out.close();
                    copy.m_itemData = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
                }
                copy.renderContent();
                pageView.addChildItemView(copy);
                copies.add(copy);
            } catch (Exception e) {
                Log.e(TAG, "pasteItemViewsToPageView", e);
            }
        }
        return copies;
    }

    /** Bounds of all the items together; an empty list gives an empty rect at 0,0. */
    public static DSMathUtils.QRectF getItemViewsBoundingRect(List<DSItemView> itemViews) {
        if (itemViews.isEmpty()) {
            return new DSMathUtils.QRectF(0, 0, 0, 0);
        }
        // Starting from the extreme values lets the first item set all four edges.
        double l = Double.MAX_VALUE, t = Double.MAX_VALUE, r = -Double.MAX_VALUE, b = -Double.MAX_VALUE;
        for (DSItemView item : itemViews) {
            DSMathUtils.QRectF rc = item.bounds();
            l = Math.min(l, rc.x);
            t = Math.min(t, rc.y);
            r = Math.max(r, rc.right());
            b = Math.max(b, rc.bottom());
        }
        // For example, bounds 0,0 10x5 and 20,10 5x5 give 0,0 25x15.
        return new DSMathUtils.QRectF(l, t, r - l, b - t);
    }

    /** Offset that puts rect rc at position (1/2/4 and 16/32/64) inside the area x, y, w, h. */
    private static double[] offsetTo(DSMathUtils.QRectF rc, int position, double x, double y, double w, double h) {
        double dx = 0, dy = 0;
        // Bits 1, 2 and 4 pick the horizontal placement, and 16, 32 and 64 (mask 0x70) the
        // vertical. An axis with no bit set gets offset 0, so code 2 moves only horizontally.
        if ((position & 7) != 0) {
            dx = x + DSItemView.alignOffset(position, false, w, rc.w) - rc.x;
        }
        if ((position & 0x70) != 0) {
            dy = y + DSItemView.alignOffset(position, true, h, rc.h) - rc.y;
        }
        return new double[]{dx, dy};
    }

    /** Moves the items together so their bounds sit at the page's left 1 / centre 2 / right 4, top 16 / middle 32 / bottom 64. */
    public static void layoutPageViewChildItemViews(DSPageView pageView, List<DSItemView> itemViews, int position) {
        // One shared offset moves all the items, so they keep their places relative to each other,
        // except locked items, which stay put.
        double[] d = offsetTo(getItemViewsBoundingRect(itemViews), position, 0, 0, pageView.m_mmw, pageView.m_mmh);
        moveItemViews(itemViews, d[0], d[1]);
    }

    /** Aligns each item's bounds against the bounds of them all, with the codes of layoutPageViewChildItemViews. */
    public static void alignItemViewsAuto(List<DSItemView> itemViews, int position) {
        // The union is taken once, before any item moves, so every item is aligned against the
        // original bounds.
        DSMathUtils.QRectF all = getItemViewsBoundingRect(itemViews);
        for (DSItemView item : itemViews) {
            double[] d = offsetTo(item.bounds(), position, all.x, all.y, all.w, all.h);
            moveItemViews(Collections.singletonList(item), d[0], d[1]);
        }
    }

    /** Equal gaps between the items in position order, horizontal 8 or vertical 128; the outer two stay. */
    public static void distributeItemViewsAuto(List<DSItemView> itemViews, int direction) {
        // With fewer than three items there is nothing between the outer two to move.
        if (itemViews.size() < 3) {
            return;
        }
        // Any direction other than 8 is treated as vertical.
        final boolean h = direction == 8;
        List<DSItemView> sorted = new ArrayList<>(itemViews);
        // Sorting a copy by left (or top) edge leaves the caller's list order unchanged.
        Collections.sort(sorted, new Comparator<DSItemView>() {
            @Override
            public int compare(DSItemView a, DSItemView b) {
                return h ? Double.compare(a.bounds().x, b.bounds().x) : Double.compare(a.bounds().y, b.bounds().y);
            }
        });
        // The free span runs from the right (or bottom) of the first item to the left (or top) of
        // the last. The middle items' sizes are subtracted, and the rest is split into size - 1
        // equal gaps.
        double start = h ? sorted.get(0).bounds().right() : sorted.get(0).bounds().bottom();
        double end = h ? sorted.get(sorted.size() - 1).bounds().x : sorted.get(sorted.size() - 1).bounds().y;
        double sizes = 0;
        for (int i = 1; i < sorted.size() - 1; i++) {
            sizes += h ? sorted.get(i).bounds().w : sorted.get(i).bounds().h;
        }
        // For example, horizontal bounds 0-10, 12-17 and 30-40 give start 10, end 30, sizes 5 and
        // gap (30 - 10 - 5) / 2 = 7.5, so the middle item moves to x 17.5. Overlapping items give
        // a negative gap.
        double gap = (end - start - sizes) / (sorted.size() - 1);
        double pos = start + gap;
        for (int i = 1; i < sorted.size() - 1; i++) {
            DSMathUtils.QRectF rc = sorted.get(i).bounds();
            // A locked middle item does not move, but pos still advances by its size.
            moveItemViews(Collections.singletonList(sorted.get(i)), h ? pos - rc.x : 0, h ? 0 : pos - rc.y);
            pos += (h ? rc.w : rc.h) + gap;
        }
    }

    /** Turns the page a quarter clockwise: width and height swap, every item turns 90 degrees about the page. */
    public static void clockwiseRotatePageView(DSPageView pageView) {
        // Saved before the page size is overwritten, because it becomes the new page width.
        double oldHeight = pageView.m_mmh;
        for (DSItemView item : getPageViewAllChildItemViews(pageView)) {
            // Each centre (cx, cy) goes to (oldHeight - cy, cx), a clockwise quarter turn with y
            // pointing down. On a 40 x 30 page, a centre at 10, 5 moves to 25, 10.
            double cx = item.m_mmx + item.m_mmw / 2, cy = item.m_mmy + item.m_mmh / 2;
            item.m_mmx = oldHeight - cy - item.m_mmw / 2;
            item.m_mmy = cx - item.m_mmh / 2;
            item.m_rotation = (item.m_rotation + 90) % 360;
        }
        pageView.m_mmh = pageView.m_mmw;
        pageView.m_mmw = oldHeight;
        pageView.updateLayout();
        pageView.updateChilds();
    }

    /** Page position of the item's top-left corner as turned. */
    static double[] topLeftCorner(DSItemView item) {
        // The unturned corner lies at (-hw, -hh) from the centre. Turning it by m_rotation and
        // adding the centre gives the result, and rotation 0 gives m_mmx, m_mmy.
        double r = Math.toRadians(item.m_rotation);
        double hw = item.m_mmw / 2, hh = item.m_mmh / 2;
        return new double[]{item.m_mmx + hw - hw * Math.cos(r) + hh * Math.sin(r), item.m_mmy + hh - hw * Math.sin(r) - hh * Math.cos(r)};
    }

    /** The start and end of the line's middle axis. */
    public static void getLine_StartPos_EndPos(DSItemLineV1 line, DSMathUtils.QPointF startPos, DSMathUtils.QPointF endPos) {
        // Length runs along the box width and thickness along its height. A box at 0,0, 10 x 2,
        // rotation 0, gives start 0,1 and end 10,1.
        double r = Math.toRadians(line.m_rotation);
        double cx = line.m_mmx + line.m_mmw / 2, cy = line.m_mmy + line.m_mmh / 2;
        double hx = line.m_mmw / 2 * Math.cos(r), hy = line.m_mmw / 2 * Math.sin(r);
        startPos.x = cx - hx;
        startPos.y = cy - hy;
        endPos.x = cx + hx;
        endPos.y = cy + hy;
    }

    /** Places the line from the start point, length long at degree (clockwise from the x axis). */
    public static void setLine_StartPos_Length_Thickness_Degree(DSItemLineV1 line, double startX, double startY, double length, double thickness, double degree) {
        // The centre is half the length from the start along the angle, and the unturned box is
        // placed around it. Start 0,0, length 10, thickness 2, degree 90 gives centre 0,5, box at
        // -5,4 and ends 0,0 and 0,10.
        double r = Math.toRadians(degree);
        double cx = startX + length / 2 * Math.cos(r), cy = startY + length / 2 * Math.sin(r);
        line.m_mmLineLength = line.m_mmw = length;
        line.m_mmLineThickness = line.m_mmh = thickness;
        line.m_mmx = cx - length / 2;
        line.m_mmy = cy - thickness / 2;
        line.m_rotation = degree;
    }

    /**
     * Undo and redo over states kept as files in m_stageDirectory. m_undoFileList ends with the
     * current state; its first entry is the base that Reset makes.
     */
    public static class DSUndoRedoManager {
        /**
         * onGetCurrentState supplies the bytes to store and onCurrentStateChanged receives stored
         * bytes to apply. onUndoRedoListChanged follows every Stage and every restore, failed ones
         * included.
         */
        public interface DSUndoRedoListener {
            byte[] onGetCurrentState();
            void onCurrentStateChanged(byte[] data);
            void onUndoRedoListChanged();
        }

        /**
         * m_stageDirectory and m_listener must be set before the first Reset or Stage.
         */
        public String m_stageDirectory;
        public DSUndoRedoListener m_listener;
        public List<String> m_undoFileList = new ArrayList<>();
        public List<String> m_redoFileList = new ArrayList<>();

        /**
         * Results of File.delete are ignored, and the list is emptied either way.
         */
        private static void delete(List<String> files) {
            for (String f : files) {
                new File(f).delete();
            }
            files.clear();
        }

        /** Drops every step; the current state becomes the base. */
        public void Reset() {
            delete(m_undoFileList);
            delete(m_redoFileList);
            // The new file becomes the only undo entry, and Undo never removes it because it needs
            // more than one.
            Stage();
        }

        /** Stores the current state as a new step and drops the redo steps. */
        public void Stage() {
            try {
                File dir = new File(m_stageDirectory);
                dir.mkdirs();
                File file = new File(dir, UUID.randomUUID().toString() + ".stage");
                FileOutputStream out = new FileOutputStream(file);
                out.write(m_listener.onGetCurrentState());
                out.close();
                // Recorded only after the write succeeds. On failure the lists stay as they were,
                // but the listener is still told.
                m_undoFileList.add(file.getPath());
                // After a new state the undone steps can't be reached any more, so their files are
                // deleted.
                delete(m_redoFileList);
            } catch (Exception e) {
                Log.e(TAG, "Stage", e);
            }
            m_listener.onUndoRedoListChanged();
        }

        private void restore(String file) {
            try {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                in.close();
                m_listener.onCurrentStateChanged(data);
            } catch (Exception e) {
                Log.e(TAG, "restore", e);
            }
            m_listener.onUndoRedoListChanged();
        }

        public void Undo() {
            // The last entry is the current state, so stepping back needs two entries. The last
            // one moves to the redo list and the one before it is restored.
            if (m_undoFileList.size() > 1) {
                m_redoFileList.add(m_undoFileList.remove(m_undoFileList.size() - 1));
                restore(m_undoFileList.get(m_undoFileList.size() - 1));
            }
        }

        public void Redo() {
            if (!m_redoFileList.isEmpty()) {
                // The most recently undone state goes back to the end of the undo list and is
                // restored.
                String file = m_redoFileList.remove(m_redoFileList.size() - 1);
                m_undoFileList.add(file);
                restore(file);
            }
        }
    }
}
