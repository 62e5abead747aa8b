package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Shows one DSPageView with a margin around it, centred, and scrolls both ways when the page is
 * larger than the view. It fills the layout it is added to.
 */
public class DSLabelView extends ScrollView {
    private final DSPageView m_pageView;
    private final int m_marginPx;

    public DSLabelView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        m_marginPx = Math.round(16 * context.getResources().getDisplayMetrics().density);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setFillViewport(true);
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(m_marginPx, m_marginPx, m_marginPx, m_marginPx);
        // a tap beside the page is a click on the layout that holds this view
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) getParent()).performClick();
            }
        });
        m_pageView = new DSPageView(context);
        frame.addView(m_pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        horizontalScrollView.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(horizontalScrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public DSPageView getPageView() {
        return m_pageView;
    }

    /** Sets the page's and its items' scale and lays them out again. */
    public void setPageScale(double scale) {
        m_pageView.m_scale = scale;
        m_pageView.updateLayout();
        m_pageView.updateChilds();
    }

    /** Scales the page so its width fills the view's width less the margins. */
    public void setPageScaleToFitWidth() {
        int width = getWidth() - 2 * m_marginPx;
        if (width > 0 && m_pageView.m_mmw > 0) {
            setPageScale(width / (m_pageView.m_mmw / 25.4 * m_pageView.m_dpi));
        }
    }
}
