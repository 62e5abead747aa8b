/*
 * Feeds a list view with EPL variables from a map keyed by row number. getCount is the map's size,
 * and getItem and getView look up row i as key i, so the rows read keys 0 to size minus one. Each
 * row shows the name as V plus the number, then the prompt, value, maximum length, justification
 * and fill character.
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

/**
 * Lists EPL variables, one row per map entry; row i shows the variable stored under key i.
 */
public class EPLVariableListAdapter extends BaseAdapter {
    private Context context;
    private Map<Integer, EPLPageData.EPLVariable> variables;

    public EPLVariableListAdapter(Context context, Map<Integer, EPLPageData.EPLVariable> variables) {
        this.context = context;
        this.variables = variables;
    }

    @Override
    public int getCount() {
        return variables.size();
    }

    /**
     * The int position is boxed to an Integer key; a key that is not in the map gives null.
     */
    @Override
    public Object getItem(int i) {
        return variables.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.epl_variable_list_item, null);
        }
        TextView textViewVariableName = view.findViewById(R.id.tvVariableName);
        TextView textViewVariablePrompt = view.findViewById(R.id.tvVariablePrompt);
        TextView textViewVariableValue = view.findViewById(R.id.tvVariableValue);
        TextView textViewFieldMaximumLength = view.findViewById(R.id.tvFieldMaximumLength);
        TextView textViewFieldJustification = view.findViewById(R.id.tvFieldJustification);
        TextView textViewFieldFillChar = view.findViewById(R.id.tvFieldFillChar);

        EPLPageData.EPLVariable item = variables.get(i);

        // Variable number 3 shows as "V3".
        textViewVariableName.setText(String.format(Locale.CHINA, "V%d", item.m_variableNumber));
        // Concatenation with an empty string turns the value into text, so a char or number never
        // reaches the setText overload that takes a resource id.
        textViewVariablePrompt.setText("" + item.m_variablePrompt);
        textViewVariableValue.setText("" + item.m_variableValue);
        textViewFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", item.m_fieldMaximumLength));
        // Only the codes L, R, C and N map to a label.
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
            // Any other code clears the label, so a recycled row does not keep the previous
            // variable's justification.
            default:
                textViewFieldJustification.setText("");
        }
        textViewFieldFillChar.setText("" + item.m_fieldFillChar);
        return view;
    }
}
