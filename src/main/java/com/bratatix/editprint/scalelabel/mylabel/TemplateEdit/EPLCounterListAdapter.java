/*
 * Shows a map of EPL counters as a list, one row per entry, with each counter's name, prompt,
 * value, increment, field length, justification and fill character. List positions are used
 * directly as map keys, so the map is expected to hold keys 0 to size-1. The adapter keeps the
 * caller's map rather than a copy.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.Locale;
import java.util.Map;

public class EPLCounterListAdapter extends BaseAdapter {
    private Context context;
    private Map<Integer, EPLPageData.EPLCounter> counters;

    public EPLCounterListAdapter(Context context, Map<Integer, EPLPageData.EPLCounter> counters) {
        this.context = context;
        this.counters = counters;
    }

    @Override
    public int getCount() {
        return counters.size();
    }

    @Override
    public Object getItem(int i) {
        // Looks up by key, with i autoboxed to Integer, so a position that is not a key returns
        // null.
        return counters.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates a new row only when no recycled view is passed in. Every text on a recycled
            // row is overwritten below.
            view = LayoutInflater.from(this.context).inflate(R.layout.epl_counter_list_item, null);
        }
        if (view != null) {
            TextView textViewCounterNumber = view.findViewById(R.id.tvCounterName);
            TextView textViewCounterPrompt = view.findViewById(R.id.tvCounterPrompt);
            TextView textViewCounterValue = view.findViewById(R.id.tvCounterValue);
            TextView textViewCounterIncrement = view.findViewById(R.id.tvCounterIncrement);
            TextView textViewFieldMaximumLength = view.findViewById(R.id.tvFieldMaximumLength);
            TextView textViewFieldJustification = view.findViewById(R.id.tvFieldJustification);
            TextView textViewFieldFillChar = view.findViewById(R.id.tvFieldFillChar);

            EPLPageData.EPLCounter item = counters.get(i);

            // The name column shows "C" plus the counter number, so counter 3 appears as C3.
            textViewCounterNumber.setText(String.format(Locale.CHINA, "C%d", item.m_counterNumber));
            textViewCounterPrompt.setText("" + item.m_counterPrompt);
            textViewCounterValue.setText("" + item.m_counterValue);
            textViewCounterIncrement.setText(String.format(Locale.CHINA, "%d", item.m_counterIncrement));
            textViewFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", item.m_fieldMaximumLength));
            // Maps the justification codes L, R, C and N to localized labels. Any other code
            // clears the text, so a recycled row shows nothing stale.
            switch (item.m_fieldJustification){
                case 'L':
                    textViewFieldJustification.setText(R.string.field_justification_left);
                    break;
                case 'R':
                    textViewFieldJustification.setText(R.string.field_justification_right);
                    break;
                case 'C':
                    textViewFieldJustification.setText(R.string.field_justification_center);
                    break;
                case 'N':
                    textViewFieldJustification.setText(R.string.field_justification_none);
                    break;
                default:
                    textViewFieldJustification.setText("");
            }
            // Concatenation turns the char into text. Passing the char alone would widen it to int
            // and call the resource-id overload of setText.
            textViewFieldFillChar.setText("" + item.m_fieldFillChar);
        }
        return view;
    }
}
