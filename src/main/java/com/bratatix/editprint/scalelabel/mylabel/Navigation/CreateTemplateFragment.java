/*
 * Collects the settings for a new label template (category, name, DPI, paper size and padding,
 * label grid and spacing), checks them, stores them in AppSettings as the next defaults, and opens
 * EditTemplateActivity with an empty page serialized to JSON. Each resume refills the form from
 * AppSettings and only then attaches text watchers, which recompute the template size and the
 * total label count as paper or grid fields change. Each pause detaches those watchers.
 * saveUiToPageLayout is the single parser from the form into an EPLPageLayout, and the create
 * button and both watchers all use it.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateCreate.TemplateCreateUtils;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.bratatix.editprint.scalelabel.mylabel.Utils.SnackBarUtils;

public class CreateTemplateFragment extends Fragment implements View.OnClickListener {

    private ComboBox comboBoxTemplateCategory;
    private EditText editTextTemplateName;

    private LinearLayout linearLayoutTemplateDPI;
    private Spinner spinnerTemplateDPI;
    private EditText editTextPaperWidth;
    private EditText editTextPaperHeight;
    private EditText editTextPaperLeftPadding;
    private EditText editTextPaperRightPadding;
    private EditText editTextPaperTopPadding;
    private EditText editTextPaperBottomPadding;

    private EditText editTextLabelRowCount;
    private EditText editTextLabelColumnCount;
    /**
     * Display only: saveUiToPageLayout never reads this field. loadUiFromPageLayout and
     * labelCountChangedListener fill it with rows times columns.
     */
    private EditText editTextLabelTotalCount;
    private Spinner spinnerLabelRepeatCount;
    private EditText editTextLabelRowSpacing;
    private EditText editTextLabelColumnSpacing;

    /**
     * Template width and height have no watcher attached, so templateSizeChangedListener can write
     * them without triggering itself again.
     */
    private EditText editTextTemplateWidth;
    private EditText editTextTemplateHeight;

    private CheckBox checkBoxMoreSettings;
    private LinearLayout linearLayoutMoreSettings;

    private Button buttonCreateTemplate;

    public CreateTemplateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_template, container, false);

        comboBoxTemplateCategory = view.findViewById(R.id.comboBoxTemplateCategory);
        editTextTemplateName = view.findViewById(R.id.editTextTemplateName);

        linearLayoutTemplateDPI = view.findViewById(R.id.linearLayoutTemplateDPI);
        spinnerTemplateDPI = view.findViewById(R.id.spinnerTemplateDPI);
        editTextPaperWidth = view.findViewById(R.id.editTextPaperWidth);
        editTextPaperHeight = view.findViewById(R.id.editTextPaperHeight);
        editTextPaperLeftPadding = view.findViewById(R.id.editTextPaperLeftPadding);
        editTextPaperRightPadding = view.findViewById(R.id.editTextPaperRightPadding);
        editTextPaperTopPadding = view.findViewById(R.id.editTextPaperTopPadding);
        editTextPaperBottomPadding = view.findViewById(R.id.editTextPaperBottomPadding);

        editTextLabelRowCount = view.findViewById(R.id.editTextLabelRowCount);
        editTextLabelColumnCount = view.findViewById(R.id.editTextLabelColumnCount);
        editTextLabelTotalCount = view.findViewById(R.id.editTextLabelTotalCount);
        spinnerLabelRepeatCount = view.findViewById(R.id.spinnerLabelRepeatCount);
        editTextLabelRowSpacing = view.findViewById(R.id.editTextLabelRowSpacing);
        editTextLabelColumnSpacing = view.findViewById(R.id.editTextLabelColumnSpacing);

        editTextTemplateWidth = view.findViewById(R.id.editTextTemplateWidth);
        editTextTemplateHeight = view.findViewById(R.id.editTextTemplateHeight);

        checkBoxMoreSettings = view.findViewById(R.id.checkBoxMoreSettings);
        linearLayoutMoreSettings = view.findViewById(R.id.linearLayoutMoreSettings);

        buttonCreateTemplate = view.findViewById(R.id.buttonCreateTemplate);

        // Only these two views go through onClick. The text fields are handled by the watchers
        // attached in onResume.
        checkBoxMoreSettings.setOnClickListener(this);
        buttonCreateTemplate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filling the fields before the watchers are attached keeps these setText calls from
        // firing templateSizeChangedListener. That watcher would otherwise replace the stored
        // template width and height with whatever fixupTemplateSize produces.
        loadUiFromSettings();

        addTemplateSizeChangedListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the add in onResume. addTextChangedListener does not reject duplicates, so
        // without this removal every edit would run each watcher once per earlier resume.
        removeTemplateSizeChangedListener();
    }

    @Override
    public void onClick(View view) {
        // Toggles the optional section. GONE also frees the section's space in the layout.
        if (view == checkBoxMoreSettings) {
            if (checkBoxMoreSettings.isChecked()) {
                linearLayoutMoreSettings.setVisibility(View.VISIBLE);
            } else {
                linearLayoutMoreSettings.setVisibility(View.GONE);
            }
            return;
        }
        if (view == buttonCreateTemplate) {
            // Spinner items are numeric strings, so a selected "300" becomes 300. This parse runs
            // before any check below.
            int dpi = Integer.parseInt((String)spinnerTemplateDPI.getSelectedItem());
            String template_category = comboBoxTemplateCategory.getText().trim();
            String template_name = editTextTemplateName.getText().toString().trim();

            // Blank category or name stops here with no message shown.
            if (template_category.trim().isEmpty() || template_name.trim().isEmpty()) {
                return;
            }

            // The parts are joined with no separator, so category "Fruit" and name "Apple01" are
            // validated as "FruitApple01".
            String full_template_name = template_category + template_name;
            if (!TemplateCreateUtils.ValidateTemplateName(getActivity(), full_template_name)) {
                return;
            }

            // Saved before the layout checks, so the category is remembered even when a later
            // check rejects the input.
            AppSettings.setCreateTemplateCategory(getContext(), template_category);

            EPLPageLayout pageLayout = new EPLPageLayout();
            // Fails when any numeric field is empty or not a number.
            if (!saveUiToPageLayout(pageLayout)) {
                SnackBarUtils.showMessage(getActivity(), "输入数据不合法，请检查输入的数据。");
                return;
            }
            // Only the counts and the four sizes are range-checked here. Paddings and spacings
            // pass as long as they parse.
            if (pageLayout.m_labelRowCount <= 0 || pageLayout.m_labelColumnCount <= 0) {
                SnackBarUtils.showMessage(getActivity(), "标签数量不合法，请检查设置的标签数量。");
                return;
            }
            // Bounds are inclusive: 1 and 1000 pass, while 0.5 or 1000.1 in any of the four sizes
            // is rejected.
            if (pageLayout.m_paperWidth < 1 || pageLayout.m_paperWidth > 1000
                    || pageLayout.m_paperHeight < 1 || pageLayout.m_paperHeight > 1000
                    || pageLayout.m_templateWidth < 1 || pageLayout.m_templateWidth > 1000
                    || pageLayout.m_templateHeight < 1 || pageLayout.m_templateHeight > 1000
            ) {
                SnackBarUtils.showMessage(getActivity(), "标签尺寸不合法，请检查设置的标签尺寸，范围[1,1000]。");
                return;
            }

            // At this point the layout has passed every check above, so only such a layout is
            // stored as the default from here.
            AppSettings.setCreateTemplatePageLayout(getContext(), pageLayout);
            AppSettings.setOptionDefaultTemplateDPI(getContext(), dpi);

            // The page view only carries the empty page data, the layout, the DPI and the template
            // size into the JSON serializer.
            DSPageView pageView = new DSPageView(getContext());
            EPLPageData pageData = new EPLPageData();
            pageView.m_pageData = pageData;
            pageView.m_pageLayout = pageLayout;
            pageView.m_dpi = dpi;
            pageView.m_mmw = pageLayout.m_templateWidth;
            pageView.m_mmh = pageLayout.m_templateHeight;
            String label_data_string = EPLUtils.serializePageViewToJsonString(pageView);

            TemplateForm templateForm = new TemplateForm(label_data_string);
            // Uses the same DPI-to-device mapping as loadUiFromSettings, so the path matches the
            // category list and name shown in the form.
            String template_device = TemplatePath.getTemplateDeviceFromDpi(dpi);
            TemplatePath templatePath = new TemplatePath("LocalTemplates", "AllUser", template_device, template_category, template_name);
            TemplateItem templateItem = new TemplateItem(0, templatePath, templateForm);

            // The new template reaches the editor only as this extra.
            Intent intent = new Intent(getContext(), EditTemplateActivity.class);
            // TemplateItem must be Serializable or Parcelable for putExtra.
            intent.putExtra(EditTemplateActivity.Extra_TemplateItem, templateItem);
            startActivity(intent);
            return;
        }
    }

    /**
     * Restores the DPI, category, suggested name and layout from AppSettings. The category list
     * and the name both depend on the stored DPI.
     */
    private void loadUiFromSettings()
    {
        int dpi = AppSettings.getOptionDefaultTemplateDPI(getContext());
        String template_device = TemplatePath.getTemplateDeviceFromDpi(dpi);
        // Linear search for the stored DPI. If no item equals it, the spinner keeps its current
        // selection.
        for (int i = 0; i < spinnerTemplateDPI.getCount(); i++) {
            int value = Integer.parseInt((String)spinnerTemplateDPI.getItemAtPosition(i));
            if (value == dpi) {
                spinnerTemplateDPI.setSelection(i);
                break;
            }
        }
        if (AppSettings.getOptionUiShowTemplateDPI(getContext())) {
            linearLayoutTemplateDPI.setVisibility(View.VISIBLE);
        } else {
            linearLayoutTemplateDPI.setVisibility(View.GONE);
        }

        String template_category = AppSettings.getCreateTemplateCategory(getContext());
        // The category list is loaded for the stored DPI before the saved category text is
        // applied.
        comboBoxTemplateCategory.setData(TemplateCreateUtils.GetLocalTemplatesCategoryList(getContext(), dpi));
        comboBoxTemplateCategory.setText(template_category);

        String template_name = TemplateCreateUtils.GetTemplateNamePrefix(getContext());
        // Asks for a name derived from the prefix using the same path parts a create would use, so
        // the default suggestion fits the current category and device.
        String valid_template_name = TemplateCreateUtils.GenerateValidTemplateName(0, "LocalTemplates", "AllUser", template_device, template_category, template_name);
        editTextTemplateName.setText(valid_template_name);

        EPLPageLayout pageLayout = AppSettings.getCreateTemplatePageLayout(getContext());
        loadUiFromPageLayout(pageLayout);
    }

    /**
     * Values are written through string concatenation, so a double 40 shows as "40.0" and an int 3
     * as "3".
     */
    private void loadUiFromPageLayout(EPLPageLayout pageLayout)
    {
        editTextPaperWidth.setText("" + pageLayout.m_paperWidth);
        editTextPaperHeight.setText("" + pageLayout.m_paperHeight);
        editTextPaperLeftPadding.setText("" + pageLayout.m_paperLeftPadding);
        editTextPaperRightPadding.setText("" + pageLayout.m_paperRightPadding);
        editTextPaperTopPadding.setText("" + pageLayout.m_paperTopPadding);
        editTextPaperBottomPadding.setText("" + pageLayout.m_paperBottomPadding);

        editTextLabelRowCount.setText("" + pageLayout.m_labelRowCount);
        editTextLabelColumnCount.setText("" + pageLayout.m_labelColumnCount);
        // Row count times column count, so 3 rows and 2 columns give "6".
        editTextLabelTotalCount.setText("" + pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount);
        editTextLabelRowSpacing.setText("" + pageLayout.m_labelRowSpacing);
        editTextLabelColumnSpacing.setText("" + pageLayout.m_labelColumnSpacing);

        editTextTemplateWidth.setText("" + pageLayout.m_templateWidth);
        editTextTemplateHeight.setText("" + pageLayout.m_templateHeight);
    }

    /**
     * Returns false if any field fails to parse. Fields assigned before the failing one keep their
     * new values, so the caller's layout can be partly filled.
     */
    private boolean saveUiToPageLayout(EPLPageLayout pageLayout)
    {
        try {
            // Empty or non-numeric text throws NumberFormatException here, which the catch below
            // turns into false.
            pageLayout.m_paperWidth = Double.parseDouble(editTextPaperWidth.getText().toString());
            pageLayout.m_paperHeight = Double.parseDouble(editTextPaperHeight.getText().toString());
            pageLayout.m_paperLeftPadding = Double.parseDouble(editTextPaperLeftPadding.getText().toString());
            pageLayout.m_paperRightPadding = Double.parseDouble(editTextPaperRightPadding.getText().toString());
            pageLayout.m_paperTopPadding = Double.parseDouble(editTextPaperTopPadding.getText().toString());
            pageLayout.m_paperBottomPadding = Double.parseDouble(editTextPaperBottomPadding.getText().toString());

            // Counts are parsed as int, so text such as "3.0" fails here even though Double would
            // accept it.
            pageLayout.m_labelRowCount = Integer.parseInt(editTextLabelRowCount.getText().toString());
            pageLayout.m_labelColumnCount = Integer.parseInt(editTextLabelColumnCount.getText().toString());
            pageLayout.m_labelRowSpacing = Double.parseDouble(editTextLabelRowSpacing.getText().toString());
            pageLayout.m_labelColumnSpacing = Double.parseDouble(editTextLabelColumnSpacing.getText().toString());

            pageLayout.m_templateWidth = Double.parseDouble(editTextTemplateWidth.getText().toString());
            pageLayout.m_templateHeight = Double.parseDouble(editTextTemplateHeight.getText().toString());

            // Fixed layout order. These flags are set only when every parse above succeeded.
            pageLayout.m_layoutSequence_horizontalToVertical = false;
            pageLayout.m_layoutSequence_topToBottom = true;
            pageLayout.m_layoutSequence_leftToRight = true;
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Fires on any change to a paper or grid field. It rebuilds a layout from the form and writes
     * the resulting template size back to the form.
     */
    private TextWatcher templateSizeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            EPLPageLayout pageLayout = new EPLPageLayout();
            // The parse result is ignored. After a failure, fixupTemplateSize sees parsed values
            // up to the bad field and whatever a new EPLPageLayout holds after it.
            saveUiToPageLayout(pageLayout);
            pageLayout.fixupTemplateSize();
            // These fields carry no watchers, so writing them here does not loop back into this
            // method.
            editTextTemplateWidth.setText("" + pageLayout.m_templateWidth);
            editTextTemplateHeight.setText("" + pageLayout.m_templateHeight);
        }
    };


    /**
     * Keeps the total-count display in step with the row and column fields.
     */
    private TextWatcher labelCountChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            EPLPageLayout pageLayout = new EPLPageLayout();
            saveUiToPageLayout(pageLayout);
            // With rows "4" and columns empty, the column count stays at the value a new
            // EPLPageLayout holds, and the product uses that value.
            editTextLabelTotalCount.setText("" + pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount);
        }
    };

    /**
     * The row and column count fields get both watchers, so an edit there updates the template
     * size and the total count.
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
     * Removal matches by instance, which is why both watchers are kept in fields rather than
     * created on each call.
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

}
