/*
 * Builds a page-size dialog from a layout resource and fills its fields from an EPLPageLayout. As
 * the user types, it keeps two derived fields current: template width and height, recomputed by
 * EPLPageLayout.fixupTemplateSize, and the total label count, which is rows times columns.
 * saveUiToPageLayout is the single parser from the text fields back to a layout, and the watchers
 * and the OK handler each call it on a fresh EPLPageLayout. The constructor prepares everything,
 * then showDialog wires the buttons, checks value ranges and, on success, hands the layout as JSON
 * to the caller's listener. The dialog cannot be cancelled, so only valid OK or Cancel closes it.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.Locale;

public class ConfigPageSizeDialogHelper{

    /**
     * The inflated view that holds every field; it also supplies the Context for the AlertDialog
     * in showDialog.
     */
    private View root;
    private EditText editTextPaperWidth;
    private EditText editTextPaperHeight;
    private EditText editTextPaperLeftPadding;
    private EditText editTextPaperRightPadding;
    private EditText editTextPaperTopPadding;
    private EditText editTextPaperBottomPadding;
    private EditText editTextLabelRowCount;
    private EditText editTextLabelColumnCount;
    private EditText editTextLabelTotalCount;
    /**
     * Bound from the layout but neither filled nor read in this class.
     */
    private Spinner  spinnerLabelRepeatCount;
    private EditText editTextLabelRowSpacing;
    private EditText editTextLabelColumnSpacing;
    private EditText editTextTemplateWidth;
    private EditText editTextTemplateHeight;
    private Button buttonOk;
    private Button buttonCancel;

    /**
     * Attached to the paper size, padding, row and column count, and spacing fields, but not to
     * the template width and height fields it writes, so its own setText calls do not trigger it
     * again.
     */
    private TextWatcher templateSizeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            EPLPageLayout pageLayout = new EPLPageLayout();
            // The boolean result is not checked. If a field fails to parse, the fields after it
            // keep whatever a new EPLPageLayout starts with, and fixupTemplateSize still runs on
            // that mix.
            saveUiToPageLayout(pageLayout);
            pageLayout.fixupTemplateSize();
            // Uses "" + double, so the field shows Java's default double text, such as
            // 45.333333333333336, rather than the one-decimal format used when loading.
            editTextTemplateWidth.setText("" + pageLayout.m_templateWidth);
            editTextTemplateHeight.setText("" + pageLayout.m_templateHeight);
        }
    };

    /**
     * Attached only to the row and column count fields; 3 rows and 2 columns show a total of 6.
     * The total field itself is never parsed back.
     */
    private TextWatcher labelCountChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            EPLPageLayout pageLayout = new EPLPageLayout();
            saveUiToPageLayout(pageLayout);
            editTextLabelTotalCount.setText("" + (pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount));
        }
    };


    /**
     * Binds every view first, then loads the values, and only then attaches the watchers, so the
     * initial setText calls in loadUiFromPageLayout do not fire any recomputation.
     */
    public ConfigPageSizeDialogHelper(Activity activity, EPLPageLayout pageLayout) {
        root = activity.getLayoutInflater().inflate(R.layout.layout_config_page_size,null);
        editTextPaperWidth = root.findViewById(R.id.editTextPaperWidth);
        editTextPaperHeight = root.findViewById(R.id.editTextPaperHeight);
        editTextPaperLeftPadding = root.findViewById(R.id.editTextPaperLeftPadding);
        editTextPaperRightPadding = root.findViewById(R.id.editTextPaperRightPadding);
        editTextPaperTopPadding = root.findViewById(R.id.editTextPaperTopPadding);
        editTextPaperBottomPadding = root.findViewById(R.id.editTextPaperBottomPadding);
        editTextLabelRowCount = root.findViewById(R.id.editTextLabelRowCount);
        editTextLabelColumnCount = root.findViewById(R.id.editTextLabelColumnCount);
        editTextLabelTotalCount = root.findViewById(R.id.editTextLabelTotalCount);
        spinnerLabelRepeatCount = root.findViewById(R.id.spinnerLabelRepeatCount);
        editTextLabelRowSpacing = root.findViewById(R.id.editTextLabelRowSpacing);
        editTextLabelColumnSpacing = root.findViewById(R.id.editTextLabelColumnSpacing);
        editTextTemplateWidth = root.findViewById(R.id.editTextTemplateWidth);
        editTextTemplateHeight = root.findViewById(R.id.editTextTemplateHeight);
        buttonOk = root.findViewById(R.id.buttonOk);
        buttonCancel = root.findViewById(R.id.buttonCancel);

        loadUiFromPageLayout(pageLayout);
        addTemplateSizeChangedListener();
    }

    private void loadUiFromPageLayout(EPLPageLayout pageLayout){
        // Formats with a fixed locale whose decimal separator is '.', so the text parses back with
        // Double.parseDouble whatever the device locale. "%.1f" rounds, so 30.04 shows as 30.0.
        editTextPaperWidth.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperWidth));
        editTextPaperHeight.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperHeight));
        editTextPaperLeftPadding.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperLeftPadding));
        editTextPaperRightPadding.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperRightPadding));
        editTextPaperTopPadding.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperTopPadding));
        editTextPaperBottomPadding.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_paperBottomPadding));
        editTextLabelRowCount.setText(String.format(Locale.CHINA, "%d", pageLayout.m_labelRowCount));
        editTextLabelColumnCount.setText(String.format(Locale.CHINA, "%d", pageLayout.m_labelColumnCount));
        // The total is computed here rather than read from the layout, matching what
        // labelCountChangedListener shows later.
        editTextLabelTotalCount.setText(String.format(Locale.CHINA, "%d", pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount));
        editTextLabelRowSpacing.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_labelRowSpacing));
        editTextLabelColumnSpacing.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_labelColumnSpacing));
        editTextTemplateWidth.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_templateWidth));
        editTextTemplateHeight.setText(String.format(Locale.CHINA, "%.1f", pageLayout.m_templateHeight));
    }

    /**
     * Parses all twelve editable numeric fields in order. The first empty or non-numeric field
     * throws; the exception is caught and reported as false, and the fields parsed before it stay
     * assigned on pageLayout. The total-count field and the spinner are not read.
     */
    private boolean saveUiToPageLayout(EPLPageLayout pageLayout){
        try{
            pageLayout.m_paperWidth = Double.parseDouble(editTextPaperWidth.getText().toString());
            pageLayout.m_paperHeight = Double.parseDouble(editTextPaperHeight.getText().toString());
            pageLayout.m_paperLeftPadding = Double.parseDouble(editTextPaperLeftPadding.getText().toString());
            pageLayout.m_paperRightPadding = Double.parseDouble(editTextPaperRightPadding.getText().toString());
            pageLayout.m_paperTopPadding = Double.parseDouble(editTextPaperTopPadding.getText().toString());
            pageLayout.m_paperBottomPadding = Double.parseDouble(editTextPaperBottomPadding.getText().toString());
            // Counts parse as integers, so typing "2.0" into a count field makes the whole parse
            // fail.
            pageLayout.m_labelRowCount = Integer.parseInt(editTextLabelRowCount.getText().toString());
            pageLayout.m_labelColumnCount = Integer.parseInt(editTextLabelColumnCount.getText().toString());
            pageLayout.m_labelRowSpacing = Double.parseDouble(editTextLabelRowSpacing.getText().toString());
            pageLayout.m_labelColumnSpacing = Double.parseDouble(editTextLabelColumnSpacing.getText().toString());
            pageLayout.m_templateWidth = Double.parseDouble(editTextTemplateWidth.getText().toString());
            pageLayout.m_templateHeight = Double.parseDouble(editTextTemplateHeight.getText().toString());
            // The three sequence flags are always set to these same values, whatever the edited
            // layout held before.
            pageLayout.m_layoutSequence_horizontalToVertical = false;
            pageLayout.m_layoutSequence_topToBottom = true;
            pageLayout.m_layoutSequence_leftToRight = true;
            return true;
        } catch (Throwable t){
            return false;
        }
    }

    /**
     * Both watchers go on the row and column count fields, the size watcher first. A count change
     * therefore refreshes the template size first and then the total.
     */
    private void addTemplateSizeChangedListener() {
        editTextPaperWidth.addTextChangedListener(templateSizeChangedListener);
        editTextPaperHeight.addTextChangedListener(templateSizeChangedListener);
        editTextPaperLeftPadding.addTextChangedListener(templateSizeChangedListener);
        editTextPaperRightPadding.addTextChangedListener(templateSizeChangedListener);
        editTextPaperTopPadding.addTextChangedListener(templateSizeChangedListener);
        editTextPaperBottomPadding.addTextChangedListener(templateSizeChangedListener);
        editTextLabelRowCount.addTextChangedListener(templateSizeChangedListener);
        editTextLabelColumnCount.addTextChangedListener(templateSizeChangedListener);
        editTextLabelRowSpacing.addTextChangedListener(templateSizeChangedListener);
        editTextLabelColumnSpacing.addTextChangedListener(templateSizeChangedListener);

        editTextLabelRowCount.addTextChangedListener(labelCountChangedListener);
        editTextLabelColumnCount.addTextChangedListener(labelCountChangedListener);
    }

    /**
     * Removes exactly the watchers that addTemplateSizeChangedListener adds, field for field.
     */
    private void removeTemplateSizeChangedListener() {
        editTextPaperWidth.removeTextChangedListener(templateSizeChangedListener);
        editTextPaperHeight.removeTextChangedListener(templateSizeChangedListener);
        editTextPaperLeftPadding.removeTextChangedListener(templateSizeChangedListener);
        editTextPaperRightPadding.removeTextChangedListener(templateSizeChangedListener);
        editTextPaperTopPadding.removeTextChangedListener(templateSizeChangedListener);
        editTextPaperBottomPadding.removeTextChangedListener(templateSizeChangedListener);
        editTextLabelRowCount.removeTextChangedListener(templateSizeChangedListener);
        editTextLabelColumnCount.removeTextChangedListener(templateSizeChangedListener);
        editTextLabelRowSpacing.removeTextChangedListener(templateSizeChangedListener);
        editTextLabelColumnSpacing.removeTextChangedListener(templateSizeChangedListener);

        editTextLabelRowCount.removeTextChangedListener(labelCountChangedListener);
        editTextLabelColumnCount.removeTextChangedListener(labelCountChangedListener);
    }

    /**
     * Uses root as the dialog's view and replaces the click listeners on both buttons each time it
     * is called.
     */
    public void showDialog(final OnClickedListener listener){
        // setCancelable(false) blocks dismissal by the back button or an outside touch, so the two
        // buttons below are the only way to close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(root.getContext()).setView(root).setCancelable(false).create();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPLPageLayout pageLayout = new EPLPageLayout();
                // A field that fails to parse leaves the dialog open with no message.
                if(!saveUiToPageLayout(pageLayout)) return;

                // Each failed check returns without dismissing the dialog. The bounds are
                // inclusive, so a paper width of 1 or 1000 passes while 0.5 or 1000.1 does not.
                // Padding and spacing values are not range-checked.
                if(pageLayout.m_labelRowCount <= 0 || pageLayout.m_labelColumnCount <= 0) {
                    return ;
                }
                if(pageLayout.m_paperWidth < 1 || pageLayout.m_paperWidth > 1000 ) {
                    return ;
                }
                if(pageLayout.m_paperHeight < 1 || pageLayout.m_paperHeight > 1000 ) {
                    return ;
                }
                if(pageLayout.m_templateWidth < 1 || pageLayout.m_templateWidth > 1000 ) {
                    return ;
                }
                if(pageLayout.m_templateHeight < 1 || pageLayout.m_templateHeight > 1000 ) {
                    return ;
                }


                // The listener receives the JSON from saveToJsonString on the validated layout. A
                // null listener is allowed, and the dialog closes either way.
                if(listener != null) listener.onButtonOkClicked(pageLayout.saveToJsonString());
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so nothing is reported back.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Callback for a confirmed dialog; it receives the new layout as a JSON string, not as an
     * EPLPageLayout.
     */
    public interface OnClickedListener{
        void onButtonOkClicked(String pageLayoutJson);
    }
}
