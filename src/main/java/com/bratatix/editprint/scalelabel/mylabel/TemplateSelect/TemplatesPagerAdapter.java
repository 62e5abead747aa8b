package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratatix.editprint.scalelabel.mylabel.R;

/**
 * The two pages of the templates screen: local and shared templates. getItem returns the page
 * fragment that is shown (also one the fragment manager restored), so a keyword set on it is
 * the one listed.
 */
public class TemplatesPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TabTitles = new int[]{R.string.templates_tab_local, R.string.templates_tab_shared};
    private final Context m_context;
    private final Fragment[] m_fragments = new Fragment[TabTitles.length];

    public TemplatesPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        m_context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (m_fragments[position] == null) {
            m_fragments[position] = (position == 0) ? new LocalTemplatesFragment() : new SharedTemplatesFragment();
        }
        return m_fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        m_fragments[position] = (Fragment)super.instantiateItem(container, position);
        return m_fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return m_context.getString(TabTitles[position]);
    }

    @Override
    public int getCount() {
        return TabTitles.length;
    }
}
