/*
 * Tests the launcher's Templates page. Its pager holds local templates on page 0 and shared ones
 * on page 1, each shown as a category list beside a name list. Templates are written straight to
 * storage with TemplateManager, the activity is started, and the lists are read back through their
 * adapters; tapping a name captures the editor intent and its TemplateItem. The tests also cover
 * refresh on resume, restoring shared templates from the assets only after the stored version is
 * changed, and the keyword search with its return button.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.scalelabel.mylabel.MainActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.TemplatesPagerAdapter;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gets the fragment for a pager page through the adapter's getItem and looks up a list in its
     * view; the fragment's view must already exist.
     */
    private static ListView list(MainActivity activity, int page, int id) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((TemplatesPagerAdapter)pager.getAdapter()).getItem(page).getView().findViewById(id);
    }

    /**
     * Copies every adapter item in order, so a whole list can be compared with Arrays.asList.
     */
    private static List<Object> items(ListView listView) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            items.add(listView.getAdapter().getItem(i));
        }
        return items;
    }

    /** Taps the template of that name on the page and returns the TemplateItem sent to the editor. */
    private static TemplateItem open(MainActivity activity, int page, String name) {
        ListView names = list(activity, page, R.id.listViewTemplateName);
        // The name must already be listed on that page, since its index is what gets clicked.
        shadowOf(names).performItemClick(items(names).indexOf(name));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateActivity.class.getName(), intent.getComponent().getClassName());
        return (TemplateItem)intent.getSerializableExtra("Extra_TemplateItem");
    }

    private static void save(String category, String name, String content) {
        // Storage 0 is local; each template saved here uses the fixed path parts LocalTemplates,
        // AllUser and 203dpi.
        TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates", "AllUser", "203dpi", category, name), content);
    }

    @Test
    public void localTemplateIsListedUnderItsCategoryAndOpens() {
        save("Fruit", "Apple", "{\"a\":1}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView categories = list(activity, 0, R.id.listViewTemplateCategory);
        // Only the template saved before the activity started is listed.
        assertEquals(Arrays.asList("Fruit"), items(categories));
        // a template saved meanwhile shows on resume
        save("Tea", "Green", "{}");
        // Pausing and resuming the controller is what makes the list pick up Tea, which was saved
        // after start.
        controller.pause().resume();
        assertEquals(Arrays.asList("Fruit", "Tea"), items(categories));
        // The name list still shows the first category, Fruit.
        assertEquals(Arrays.asList("Apple"), items(list(activity, 0, R.id.listViewTemplateName)));
        shadowOf(categories).performItemClick(1);
        assertEquals(Arrays.asList("Green"), items(list(activity, 0, R.id.listViewTemplateName)));
        // Switches back to Fruit so that Apple is in the name list before open.
        shadowOf(categories).performItemClick(0);

        TemplateItem item = open(activity, 0, "Apple");
        // Storage 0 marks a local template, and the form JSON must be exactly the saved content.
        assertEquals(0, item.m_templateStorage);
        assertEquals("Fruit", item.m_templatePath.m_templateCategory);
        assertEquals("{\"a\":1}", item.m_templateForm.m_templateFormJsonString);
    }

    @Test
    public void sharedTemplatesAreListedAndOpenAndCopiedOnlyWhenTheVersionChanged() {
        Context context = RuntimeEnvironment.getApplication();
        // This asset content is what the shared PriceLabel template must match.
        String asset = FileUtils.ReadTextFromAssetsInUtf8WithBom(context, "templates/203dpi/Price/PriceLabel.json");
        MainActivity activity = start();
        ((TabLayout)activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Goods", "Price"), items(list(activity, 1, R.id.listViewTemplateCategory)));
        // Position 1 is Price, whose name list holds PriceLabel.
        shadowOf(list(activity, 1, R.id.listViewTemplateCategory)).performItemClick(1);
        TemplateItem item = open(activity, 1, "PriceLabel");
        // Storage 1 marks a shared template.
        assertEquals(1, item.m_templateStorage);
        assertEquals(asset, item.m_templateForm.m_templateFormJsonString);

        TemplatePath path = new TemplatePath("SharedTemplates", "AllUser", "203dpi", "Price", "PriceLabel");
        // Overwrites the stored shared copy with "old"; a fresh start keeps that content while the
        // stored version is unchanged.
        TemplateManager.saveTemplateFormContentToPath(1, path, "old");
        start();
        assertEquals("old", TemplateManager.readTemplateFormContentFromPath(1, path));
        // Storing version 0.1 makes the next start copy the asset back over "old".
        AppSettings.SaveString(context, "SharedTemplates", "Version", "0.1");
        start();
        assertEquals(asset, TemplateManager.readTemplateFormContentFromPath(1, path));
    }

    @Test
    public void keywordNarrowsTheSelectedTabAndReturnListsAll() {
        save("Fruit", "Apple", "{}");
        save("Fruit", "Banana", "{}");
        MainActivity activity = start();
        activity.findViewById(R.id.buttonShowSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTitleSearchView).getVisibility());
        ((EditText)activity.findViewById(R.id.editTextSearchContent)).setText(" Ban ");
        activity.findViewById(R.id.buttonSearch).performClick();
        assertEquals(Arrays.asList("Banana"), items(list(activity, 0, R.id.listViewTemplateName)));

        // Return clears the filter, lists every name again and hides the search bar.
        activity.findViewById(R.id.buttonReturn).performClick();
        assertEquals(Arrays.asList("Apple", "Banana"), items(list(activity, 0, R.id.listViewTemplateName)));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutTitleSearchView).getVisibility());
    }
}
