package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A white page of m_mmw x m_mmh millimetres holding the items (its DSItemView children, bottom
 * first). Touch: a tap on an item selects it (single mode: only it; multi mode: toggles it), a
 * tap on the empty page clears the selection, a drag moves the selected unlocked items, and with
 * one unlocked item selected the stretch buttons on its right and bottom edges change its width
 * and height. Every event is handed on to the touch listeners.
 */
public class DSPageView extends FrameLayout {
    public double m_mmw = 48;
    public double m_mmh = 30;
    public double m_dpi = 203;
    public double m_scale = 1;
    /** 0 single selection, 1 multiple selection. */
    public int m_selectionMode = 0;
    /** Data of the layer above (EPLPageData and EPLPageLayout). */
    public Object m_pageData = null;
    public Object m_pageLayout = null;

    public interface DSPageViewSelectionChangedListener {
        void selectionChanged(DSPageView pageView);
    }

    public interface DSPageViewTouchEventListener {
        void onPageViewTouchEvent(DSPageView pageView, MotionEvent event);
        void onItemViewTouchEvent(DSItemView itemView, MotionEvent event);
        void onStretchButtonTouchEvent(View stretchButton, MotionEvent event);
    }

    private final List<DSPageViewSelectionChangedListener> m_selectionListeners = new ArrayList<>();
    private final List<DSPageViewTouchEventListener> m_touchListeners = new ArrayList<>();
    private View m_stretchRight;
    private View m_stretchBottom;
    // the touch in progress: what it started on, where it was, whether it has moved
    private View m_touchTarget;
    private boolean m_touchTargetWasSelected;
    private boolean m_touchMoved;
    private float m_touchDownX, m_touchDownY, m_touchLastX, m_touchLastY;

    public DSPageView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void registerSelectionChangedListener(DSPageViewSelectionChangedListener listener) {
        m_selectionListeners.add(listener);
    }

    public void registerTouchEventListener(DSPageViewTouchEventListener listener) {
        m_touchListeners.add(listener);
    }

    public void triggerSelectionChangedEvent() {
        updateStretchButtons();
        for (DSPageViewSelectionChangedListener listener : new ArrayList<>(m_selectionListeners)) {
            listener.selectionChanged(this);
        }
    }

    /** Adds the item on top of the others. */
    public void addChildItemView(DSItemView itemView) {
        addView(itemView, DSUtils.getPageViewAllChildItemViews(this).size());
        itemView.updateView();
        relayout();
    }

    /** Sets the page's pixel size from m_mmw, m_mmh, m_dpi and m_scale. */
    public void updateLayout() {
        relayout();
    }

    /** Gives every item the page's dpi and scale, renders and places it. */
    public void updateChilds() {
        for (DSItemView item : DSUtils.getPageViewAllChildItemViews(this)) {
            item.m_dpi = m_dpi;
            item.m_scale = m_scale;
            item.renderContent();
            item.updateView();
        }
        relayout();
    }

    public void setStretchButtons(View right, View bottom) {
        for (View v : new View[]{m_stretchRight, m_stretchBottom}) {
            if (v != null) {
                removeView(v);
            }
        }
        m_stretchRight = right;
        m_stretchBottom = bottom;
        addView(right);
        addView(bottom);
        updateStretchButtons();
    }

    private int pageWidthPx() {
        return (int) Math.round(m_mmw / 25.4 * m_dpi * m_scale);
    }

    private int pageHeightPx() {
        return (int) Math.round(m_mmh / 25.4 * m_dpi * m_scale);
    }

    private void relayout() {
        if (getParent() == null) {
            // not on screen (a page built for printing): lay out at once so it can be drawn
            measure(0, 0);
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(pageWidthPx(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageHeightPx(), MeasureSpec.EXACTLY));
    }

    /** The single selected unlocked item the stretch buttons work on, or null. */
    private DSItemView stretchItem() {
        List<DSItemView> selected = DSUtils.getPageViewSelectedChildItemViews(this);
        return selected.size() == 1 && !selected.get(0).m_locked ? selected.get(0) : null;
    }

    private static int buttonSize(View button, boolean width) {
        LayoutParams lp = (LayoutParams) button.getLayoutParams();
        int size = lp == null ? 0 : (width ? lp.width : lp.height);
        return size > 0 ? size : (width ? button.getWidth() : button.getHeight());
    }

    /** Puts the stretch buttons just outside the middle of the right and bottom edges of the item. */
    void updateStretchButtons() {
        if (m_stretchRight == null || m_stretchBottom == null) {
            return;
        }
        DSItemView item = stretchItem();
        m_stretchRight.setVisibility(item == null ? GONE : VISIBLE);
        m_stretchBottom.setVisibility(item == null ? GONE : VISIBLE);
        if (item == null) {
            return;
        }
        for (View b : new View[]{m_stretchRight, m_stretchBottom}) {
            // kept above the items (and back on the page if all its views were removed)
            if (b.getParent() == this) {
                bringChildToFront(b);
            } else if (b.getParent() == null) {
                addView(b);
            }
        }
        double k = item.pxPerMm();
        double r = Math.toRadians(item.m_rotation), cos = Math.cos(r), sin = Math.sin(r);
        double cx = (item.m_mmx + item.m_mmw / 2) * k, cy = (item.m_mmy + item.m_mmh / 2) * k;
        for (int i = 0; i < 2; i++) {
            View b = i == 0 ? m_stretchRight : m_stretchBottom;
            int bw = buttonSize(b, true), bh = buttonSize(b, false);
            // along the item's x axis for the right button, its y axis for the bottom one
            double ax = i == 0 ? cos : -sin, ay = i == 0 ? sin : cos;
            double d = (i == 0 ? item.m_mmw * k : item.m_mmh * k) / 2 + (i == 0 ? bw : bh) / 2.0;
            b.setTranslationX((float) (cx + ax * d - bw / 2.0));
            b.setTranslationY((float) (cy + ay * d - bh / 2.0));
        }
    }

    private boolean hitButton(View b, float x, float y) {
        return b != null && b.getVisibility() == VISIBLE && x >= b.getTranslationX() && y >= b.getTranslationY()
                && x < b.getTranslationX() + buttonSize(b, true) && y < b.getTranslationY() + buttonSize(b, false);
    }

    /** The topmost item under the point (page pixels); thin items get at least 8 pixels to hit. */
    private DSItemView hitItem(float x, float y) {
        List<DSItemView> items = DSUtils.getPageViewAllChildItemViews(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            DSItemView item = items.get(i);
            double k = item.pxPerMm();
            double cx = (item.m_mmx + item.m_mmw / 2) * k, cy = (item.m_mmy + item.m_mmh / 2) * k;
            double r = Math.toRadians(item.m_rotation);
            double u = (x - cx) * Math.cos(r) + (y - cy) * Math.sin(r);
            double v = -(x - cx) * Math.sin(r) + (y - cy) * Math.cos(r);
            if (Math.abs(u) <= Math.max(4, item.m_mmw * k / 2) && Math.abs(v) <= Math.max(4, item.m_mmh * k / 2)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                m_touchMoved = false;
                m_touchDownX = m_touchLastX = x;
                m_touchDownY = m_touchLastY = y;
                DSItemView item = null;
                if (hitButton(m_stretchRight, x, y)) {
                    m_touchTarget = m_stretchRight;
                } else if (hitButton(m_stretchBottom, x, y)) {
                    m_touchTarget = m_stretchBottom;
                } else {
                    item = hitItem(x, y);
                    m_touchTarget = item == null ? this : item;
                }
                if (m_touchTarget != this && getParent() != null) {
                    // keep the scroll views around the page from taking over the drag
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (item != null) {
                    m_touchTargetWasSelected = item.isSelected();
                    if (!item.isSelected()) {
                        if (m_selectionMode == 0) {
                            DSUtils.selectOnlyOneItemViewInPageView(this, item);
                        } else {
                            DSUtils.setItemViewsSelected(java.util.Collections.singletonList(item), true);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!m_touchMoved && Math.hypot(x - m_touchDownX, y - m_touchDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    m_touchMoved = true;
                }
                if (m_touchMoved && m_touchTarget != this && m_touchTarget != null) {
                    double k = m_dpi / 25.4 * m_scale;
                    double dx = (x - m_touchLastX) / k, dy = (y - m_touchLastY) / k;
                    if (m_touchTarget instanceof DSItemView) {
                        DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(this), dx, dy);
                    } else {
                        stretch(m_touchTarget == m_stretchRight, dx, dy);
                    }
                    m_touchLastX = x;
                    m_touchLastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!m_touchMoved) {
                    if (m_touchTarget == this) {
                        DSUtils.setItemViewsSelected(DSUtils.getPageViewSelectedChildItemViews(this), false);
                    } else if (m_touchTarget instanceof DSItemView && m_touchTargetWasSelected) {
                        DSItemView item = (DSItemView) m_touchTarget;
                        if (m_selectionMode == 1) {
                            DSUtils.setItemViewsSelected(java.util.Collections.singletonList(item), false);
                        } else {
                            DSUtils.selectOnlyOneItemViewInPageView(this, item);
                        }
                    }
                }
                break;
            }
        }
        for (DSPageViewTouchEventListener listener : m_touchListeners) {
            if (m_touchTarget instanceof DSItemView) {
                listener.onItemViewTouchEvent((DSItemView) m_touchTarget, event);
            } else if (m_touchTarget != null && m_touchTarget != this) {
                listener.onStretchButtonTouchEvent(m_touchTarget, event);
            } else {
                listener.onPageViewTouchEvent(this, event);
            }
        }
        return true;
    }

    /** Changes the width (right button) or height of the stretched item, its turned top-left corner staying. */
    private void stretch(boolean right, double dx, double dy) {
        DSItemView item = stretchItem();
        if (item == null) {
            return;
        }
        double r = Math.toRadians(item.m_rotation), cos = Math.cos(r), sin = Math.sin(r);
        double[] corner = DSUtils.topLeftCorner(item);
        if (right) {
            item.m_mmw = Math.max(0.5, item.m_mmw + dx * cos + dy * sin);
        } else {
            item.m_mmh = Math.max(0.1, item.m_mmh - dx * sin + dy * cos);
        }
        item.renderContent();
        double[] moved = DSUtils.topLeftCorner(item);
        item.m_mmx += corner[0] - moved[0];
        item.m_mmy += corner[1] - moved[1];
        item.updateView();
    }
}
