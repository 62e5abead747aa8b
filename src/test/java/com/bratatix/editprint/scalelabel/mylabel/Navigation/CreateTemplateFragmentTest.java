/*
 * Exercises the launcher's Create page: the form's defaults, how the row count shapes the
 * generated template, the message shown for each kind of bad input, and the DPI row that a setting
 * reveals. Each test reaches the page through startCreate, fills at most one field, and presses
 * create through create(). It then inspects the editor intent that Robolectric records instead of
 * launching. page() decodes the template JSON carried in that intent into a page view, so the
 * page's size and children can be checked.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.MainActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.TemplatesPagerAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateTemplateFragmentTest {
    /**
     * Builds a fresh activity, selects the Create tab and idles the looper, so the Create
     * fragment's views are attached before any findViewById call on them.
     */
    private static MainActivity startCreate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView)activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_create);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A field id of 0 means the form is submitted untouched. The method returns the next intent
     * the activity tried to start, or null when the click started nothing; that is how the
     * bad-input test detects a refused form.
     */
    private static Intent create(MainActivity activity, int field, String text) {
        if (field != 0) {
            ((EditText)activity.findViewById(field)).setText(text);
        }
        activity.findViewById(R.id.buttonCreateTemplate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded intent, so each call sees only what this
        // click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void defaultsOpenTheEditorOnANewTemplateOfTheFormSize() {
        MainActivity activity = startCreate();
        // With the DPI option left at its default, the DPI row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutTemplateDPI).getVisibility());
        Intent intent = create(activity, 0, null);
        TemplateItem item = (TemplateItem)intent.getSerializableExtra("Extra_TemplateItem");
        assertEquals(0, item.m_templateStorage);
        assertEquals("Default", item.m_templatePath.m_templateCategory);
        assertEquals("Template1", item.m_templatePath.m_templateName);
        assertEquals("203dpi", item.m_templatePath.m_templateDevice);
        DSPageView page = page(activity, intent);
        // The defaults give a page 48 wide and 30 high with no elements on it.
        assertEquals(48, ((EPLPageLayout)page.m_pageLayout).m_templateWidth, 0);
        assertEquals(30, page.m_mmh, 0);
        assertEquals(0, page.getChildCount());

        // two rows: the total count and the template height follow the form
        page = page(activity, create(activity, R.id.editTextLabelRowCount, "2"));
        assertEquals("2", ((EditText)activity.findViewById(R.id.editTextLabelTotalCount)).getText().toString());
        // Two rows halve the default height: 30 / 2 = 15.
        assertEquals(15, page.m_mmh, 0);

        // saved in the editor, the created template is listed under its category and opens again
        EditTemplateActivity editor = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        // The editor is built from the first, one-row intent, so the template saved here is the
        // 30-high one; the positive button confirms the save dialog.
        editor.findViewById(R.id.llSave).performClick();
        ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((BottomNavigationView)activity.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_templates);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the templates pager is the local tab; its first category must be Default, and
        // clicking the first name opens the template again.
        Fragment local = ((TemplatesPagerAdapter)((ViewPager)activity.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        assertEquals("Default", ((ListView)local.getView().findViewById(R.id.listViewTemplateCategory)).getItemAtPosition(0));
        shadowOf((ListView)local.getView().findViewById(R.id.listViewTemplateName)).performItemClick(0);
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Template1", ((TemplateItem)reopened.getSerializableExtra("Extra_TemplateItem")).m_templatePath.m_templateName);
        // The reopened template keeps the height of 30 rather than the later 15, because only the
        // first intent went through the editor's save.
        assertEquals(30, page(activity, reopened).m_mmh, 0);
    }

    /**
     * Checks that the intent targets the editor, then fills a new page view from the form JSON
     * inside the TemplateItem extra.
     */
    private static DSPageView page(MainActivity activity, Intent intent) {
        assertEquals(EditTemplateActivity.class.getName(), intent.getComponent().getClassName());
        DSPageView page = new DSPageView(activity);
        EPLUtils.deserializePageViewFromJsonString(page, ((TemplateItem)intent.getSerializableExtra("Extra_TemplateItem")).m_templateForm.m_templateFormJsonString);
        return page;
    }

    @Test
    public void badInputOpensNothingAndShowsTheMessage() {
        MainActivity activity = startCreate();
        // A name made of a single space is refused, and no editor is started.
        assertNull(create(activity, R.id.editTextTemplateName, " "));
        // Each row holds a field id written as text, the value to type into that field, and the
        // exact Snackbar message expected.
        String[][] cases = {
                {"" + R.id.editTextPaperWidth, "4x", "输入数据不合法，请检查输入的数据。"},
                {"" + R.id.editTextLabelRowCount, "0", "标签数量不合法，请检查设置的标签数量。"},
                {"" + R.id.editTextTemplateWidth, "1001", "标签尺寸不合法，请检查设置的标签尺寸，范围[1,1000]。"},
        };
        for (String[] c : cases) {
            // A fresh activity for each case keeps the edit from an earlier case out of the next
            // form.
            activity = startCreate();
            assertNull(c[2], create(activity, Integer.parseInt(c[0]), c[1]));
            // The message is read from the Material Snackbar's text view, looked up through the
            // whole activity.
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(c[2], message.getText().toString());
        }
    }

    @Test
    public void dpiRowShowsWhenMoreOptionsSaysSo() {
        // The option is stored on the application before startCreate builds the activity.
        AppSettings.setOptionUiShowTemplateDPI(RuntimeEnvironment.getApplication(), true);
        assertEquals(View.VISIBLE, startCreate().findViewById(R.id.linearLayoutTemplateDPI).getVisibility());
    }
}
