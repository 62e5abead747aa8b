package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratatix.editprint.common.epllabel.EPLStringDataField;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

/**
 * Lists the fields of an EPL string, one row each: its kind, its content in an EditText that
 * writes straight back to the field, and a button that deletes it from the list.
 */
public class EPLStringDataFieldListAdapterV1 extends BaseAdapter {
    private Context context;
    private List<EPLStringDataField> fields;

    public EPLStringDataFieldListAdapterV1(Context context, List<EPLStringDataField> fields) {
        this.context = context;
        this.fields = fields;
    }

    @Override
    public int getCount() {
        return fields.size();
    }

    @Override
    public Object getItem(int i) {
        return fields.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.epl_string_data_field_list_item, null);
        }
        TextView textViewFieldType = view.findViewById(R.id.tvFieldType);
        EditText editTextFieldContent = view.findViewById(R.id.etFieldContent);
        Button buttonDeleteField = view.findViewById(R.id.buttonDeleteField);

        final EPLStringDataField field = fields.get(i);
        // Type 0 is constant text, type 1 a variable name.
        textViewFieldType.setText(field.m_fieldType == 0 ? R.string.editfield_constant : R.string.editfield_variable);
        // A reused row still holds the watcher of the field it showed before; it goes first, so
        // filling the box writes to no field.
        TextWatcher oldWatcher = (TextWatcher) editTextFieldContent.getTag();
        if (oldWatcher != null) {
            editTextFieldContent.removeTextChangedListener(oldWatcher);
        }
        editTextFieldContent.setText(field.m_fieldContent);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                field.m_fieldContent = s.toString();
            }
        };
        editTextFieldContent.addTextChangedListener(watcher);
        editTextFieldContent.setTag(watcher);
        buttonDeleteField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fields.remove(i);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
