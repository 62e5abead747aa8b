/*
 * Shows one storage's templates in two lists: the categories, and the names in the chosen
 * category. onResume reads the default DPI setting to pick the device folder, reloads the
 * categories, keeps or replaces the chosen category and then calls clickCurrentTemplateCategory,
 * which refills the names filtered by templateFilterKeyWord. A tap on a category refills the
 * names; a tap on a name reads that template's file and starts the editor with it. Both lists are
 * shown by ArrayAdapters over fields that are cleared and refilled in place.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the templates screen: the categories of one storage's templates of the default DPI
 * beside the templates of the chosen category whose name holds templateFilterKeyWord. A tap on a
 * template opens it in the editor. The lists are read again on every resume.
 */
public abstract class TemplateListFragment extends Fragment {
    /** Empty lists every template of the chosen category. */
    public String templateFilterKeyWord = "";

    private final int m_templateStorage;
    /**
     * Subclasses pass the root folder, which must match the root the templates were saved under.
     */
    private final String m_templateRoot;
    /**
     * Fixed, and matches the user folder the shared copy writes.
     */
    private final String m_templateUser = "AllUser";
    private String m_templateDevice;
    /**
     * Null when the device folder has no categories; the name list then stays empty.
     */
    private String m_currentCategory;

    private ListView listViewTemplateCategory;
    private ListView listViewTemplateName;
    private final List<String> m_categoryList = new ArrayList<String>();
    private final List<String> m_nameList = new ArrayList<String>();

    protected TemplateListFragment(int templateStorage, String templateRoot) {
        m_templateStorage = templateStorage;
        m_templateRoot = templateRoot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_template_list, container, false);
        listViewTemplateCategory = root.findViewById(R.id.listViewTemplateCategory);
        listViewTemplateName = root.findViewById(R.id.listViewTemplateName);
        // The adapters wrap the two lists themselves, so clearing and refilling them plus
        // notifyDataSetChanged is enough to refresh; replacing the list objects would leave the
        // adapters on the old ones.
        listViewTemplateCategory.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.list_item_template, m_categoryList));
        listViewTemplateName.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.list_item_template, m_nameList));

        listViewTemplateCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_currentCategory = m_categoryList.get(position);
                clickCurrentTemplateCategory();
            }
        });
        listViewTemplateName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTemplate(m_nameList.get(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The DPI may have changed in the settings, and the editor may have saved a template.
        m_templateDevice = TemplatePath.getTemplateDeviceFromDpi(AppSettings.getOptionDefaultTemplateDPI(getContext()));
        m_categoryList.clear();
        m_categoryList.addAll(TemplateManager.getTemplateCategoryList(m_templateStorage, m_templateRoot, m_templateUser, m_templateDevice));
        // Keeps the user's category if it still exists; otherwise falls back to the first in
        // sorted order.
        if (!m_categoryList.contains(m_currentCategory)) {
            m_currentCategory = m_categoryList.isEmpty() ? null : m_categoryList.get(0);
        }
        ((ArrayAdapter<?>)listViewTemplateCategory.getAdapter()).notifyDataSetChanged();
        clickCurrentTemplateCategory();
    }

    /**
     * Lists the templates of the chosen category again, those whose name holds the keyword.
     */
    public void clickCurrentTemplateCategory() {
        m_nameList.clear();
        if (m_currentCategory != null) {
            // Uses the list views made in onCreateView, so this must not run before the view
            // exists; onResume keeps m_currentCategory inside m_categoryList, so the index found
            // is valid.
            listViewTemplateCategory.setItemChecked(m_categoryList.indexOf(m_currentCategory), true);
            for (String name : TemplateManager.getTemplateNameList(m_templateStorage, m_templateRoot, m_templateUser, m_templateDevice, m_currentCategory)) {
                // String.contains is true for the empty keyword, so then every name passes.
                if (name.contains(templateFilterKeyWord)) {
                    m_nameList.add(name);
                }
            }
        }
        ((ArrayAdapter<?>)listViewTemplateName.getAdapter()).notifyDataSetChanged();
    }

    private void openTemplate(String templateName) {
        // m_templateDevice and m_currentCategory are the ones used for the last listing, so the
        // path points at the tapped file.
        TemplatePath templatePath = new TemplatePath(m_templateRoot, m_templateUser, m_templateDevice, m_currentCategory, templateName);
        String content = TemplateManager.readTemplateFormContentFromPath(m_templateStorage, templatePath);
        // A template that can't be read opens nothing and shows no message.
        if (content == null) {
            return;
        }
        Intent intent = new Intent(getContext(), EditTemplateActivity.class);
        intent.putExtra(EditTemplateActivity.Extra_TemplateItem, new TemplateItem(m_templateStorage, templatePath, new TemplateForm(content)));
        startActivity(intent);
    }
}
