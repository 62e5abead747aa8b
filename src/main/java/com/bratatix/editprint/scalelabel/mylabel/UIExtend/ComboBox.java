/*
 * A one-line text box beside a drop-down button. The button opens a popup list of choices, and
 * picking one writes it into the box, which can still be typed in.
 */
package com.bratatix.editprint.scalelabel.mylabel.UIExtend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field with a button that drops down a list of choices; picking one puts it in the field.
 */
public class ComboBox extends LinearLayout {
    private EditText m_editText;
    private ListPopupWindow m_popupWindow;
    private List<String> m_data = new ArrayList<String>();

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        m_editText = new EditText(context);
        m_editText.setSingleLine(true);
        // Width 0 with weight 1 lets the text box take all the width the button leaves.
        addView(m_editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.arrow_down_float);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        m_popupWindow = new ListPopupWindow(context);
        // Anchored to the whole combo box, so the popup lines up under both parts.
        m_popupWindow.setAnchorView(this);
        m_popupWindow.setModal(true);
        m_popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over m_data itself, so a popup position is also an index
                // into m_data.
                setText(m_data.get(position));
                m_popupWindow.dismiss();
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before setData supplies choices the popup has no adapter; this check keeps it
                // closed then.
                if (!m_data.isEmpty()) {
                    m_popupWindow.show();
                }
            }
        });
    }

    public void setData(List<String> data) {
        // Copied, so later changes to the caller's list don't show in the popup.
        m_data = new ArrayList<String>(data);
        m_popupWindow.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, m_data));
    }

    public void setText(String text) {
        m_editText.setText(text);
    }

    public String getText() {
        return m_editText.getText().toString();
    }
}
