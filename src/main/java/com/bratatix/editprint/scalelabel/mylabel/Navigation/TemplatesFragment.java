/*
 * Hosts a tabbed pager of template lists and a title bar that switches between a normal view and a
 * search view. onCreateView links the pager to a TemplatesPagerAdapter and to the tabs, then sends
 * clicks from the three title buttons to onClick. A search passes a keyword to whichever local or
 * shared template fragment the adapter returns for the selected tab. Leaving search hides the soft
 * keyboard and sends an empty keyword.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.LocalTemplatesFragment;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.SharedTemplatesFragment;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.TemplatesPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class TemplatesFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabs;
    private ImageButton buttonReturn;
    private ImageButton buttonShowSearch;
    private ImageButton buttonSearch;
    private EditText editTextSearchContent;
    private RelativeLayout relativeLayoutTitleNormalView;
    private RelativeLayout relativeLayoutTitleSearchView;
    /**
     * Created in onCreateView and kept so that doSearchTemplates can look up the page for the
     * selected tab. It is given the child fragment manager because its pages are fragments nested
     * inside this one.
     */
    private TemplatesPagerAdapter templatesPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_templates, container, false);

        templatesPagerAdapter = new TemplatesPagerAdapter(this.getContext(), this.getChildFragmentManager());

        this.viewPager = root.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.templatesPagerAdapter);
        this.tabs = root.findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must be set
        // first. Tab positions then match adapter positions, which doSearchTemplates relies on.
        this.tabs.setupWithViewPager(this.viewPager);

        relativeLayoutTitleNormalView = root.findViewById(R.id.relativeLayoutTitleNormalView);
        relativeLayoutTitleSearchView = root.findViewById(R.id.relativeLayoutTitleSearchView);
        buttonReturn = root.findViewById(R.id.buttonReturn);
        buttonShowSearch = root.findViewById(R.id.buttonShowSearch);
        buttonSearch = root.findViewById(R.id.buttonSearch);
        editTextSearchContent = root.findViewById(R.id.editTextSearchContent);

        buttonShowSearch.setOnClickListener(this);
        buttonReturn.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Each registered button id picks a branch; any other id falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.buttonShowSearch:
                relativeLayoutTitleSearchView.setVisibility(View.VISIBLE);
                relativeLayoutTitleNormalView.setVisibility(View.GONE);
                break;
            case R.id.buttonReturn:
                hideInputMethodForView(editTextSearchContent);
                relativeLayoutTitleSearchView.setVisibility(View.GONE);
                relativeLayoutTitleNormalView.setVisibility(View.VISIBLE);
                // The keyboard is closed and the normal title restored before an empty keyword
                // goes to the current page, replacing any earlier search text.
                doSearchTemplates("");
                break;
            case R.id.buttonSearch:
                // Surrounding whitespace is trimmed first, so "  abc " searches for "abc".
                doSearchTemplates(editTextSearchContent.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void doSearchTemplates(String templateFilterKeyWord)
    {
        // The selected tab position is also used as the adapter index. TabLayout gives -1 when no
        // tab is selected, and that value still goes straight to getItem.
        int currentId = tabs.getSelectedTabPosition();
        Object currentObject = templatesPagerAdapter.getItem(currentId);
        // The public keyword field is set before clickCurrentTemplateCategory runs, so that call
        // reads the new value. An item of any other type is left untouched.
        if (LocalTemplatesFragment.class.isInstance(currentObject))
        {
            LocalTemplatesFragment localTemplatesFragment = (LocalTemplatesFragment)currentObject;
            localTemplatesFragment.templateFilterKeyWord = templateFilterKeyWord;
            localTemplatesFragment.clickCurrentTemplateCategory();
        }
        else if (SharedTemplatesFragment.class.isInstance(currentObject))
        {
            SharedTemplatesFragment sharedTemplatesFragment = (SharedTemplatesFragment)currentObject;
            sharedTemplatesFragment.templateFilterKeyWord = templateFilterKeyWord;
            sharedTemplatesFragment.clickCurrentTemplateCategory();
        }
    }

    private void hideInputMethodForView(View v)
    {
        // Hides the soft keyboard for the window that holds the given view, using that view's
        // window token; flag 0 asks for no special hide conditions.
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
