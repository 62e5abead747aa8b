/*
 * Checks template storage and the helpers used when creating a template. It covers saving and
 * listing names, reading content back, picking the first free numbered name, listing local
 * categories per DPI with Default first, and refusing names that contain characters not allowed in
 * file names. Templates are saved directly with TemplateManager under storage 0, the local one.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateCreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateCreateUtilsTest {
    /**
     * Saves a local 203dpi template whose JSON holds its own name, so reading it back shows which
     * file was read. Returns whether the save succeeded.
     */
    private static boolean save(String category, String name) {
        return TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates", "AllUser", "203dpi", category, name), "{\"n\":\"" + name + "\"}");
    }

    @Test
    public void savedTemplateIsListedReadAndItsNameSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        // the Application has put the templates folder in the app's files directory
        assertTrue(TemplateManager.getTemplatesUndoRedoStagingDirectory().startsWith(context.getFilesDir().getAbsolutePath()));
        assertTrue(save("Fruit", "Template1"));
        assertTrue(save("Fruit", "Template3"));

        assertEquals(Arrays.asList("Template1", "Template3"), TemplateManager.getTemplateNameList(0, "LocalTemplates", "AllUser", "203dpi", "Fruit"));
        assertEquals("{\"n\":\"Template3\"}", TemplateManager.readTemplateFormContentFromPath(0, new TemplatePath("LocalTemplates", "AllUser", "203dpi", "Fruit", "Template3")));
        // With Template1 and Template3 taken, the first free numbered name is Template2.
        assertEquals("Template2", TemplateCreateUtils.GenerateValidTemplateName(0, "LocalTemplates", "AllUser", "203dpi", "Fruit", "Template"));
        // shared templates are a separate storage
        assertTrue(TemplateManager.getTemplateNameList(1, "LocalTemplates", "AllUser", "203dpi", "Fruit").isEmpty());
        // Storage 1 holds nothing, so numbering there starts at Template1.
        assertEquals("Template1", TemplateCreateUtils.GenerateValidTemplateName(1, "LocalTemplates", "AllUser", "203dpi", "Fruit", "Template"));
    }

    @Test
    public void categoryListOfTheDpiPutsTheDefaultFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // With no templates saved, the 203 DPI list still holds Default.
        assertEquals(Arrays.asList("Default"), TemplateCreateUtils.GetLocalTemplatesCategoryList(context, 203));
        save("Apples", "Template1");
        save("Default", "Template1");
        // A 300dpi template, which must appear only in the 300 list.
        TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates", "AllUser", "300dpi", "Big", "Template1"), "{}");

        // Default comes first even though Apples sorts before it, and it appears once even though
        // a template is saved under it.
        assertEquals(Arrays.asList("Default", "Apples"), TemplateCreateUtils.GetLocalTemplatesCategoryList(context, 203));
        // Default is added to the 300 list as well, ahead of Big.
        assertEquals(Arrays.asList("Default", "Big"), TemplateCreateUtils.GetLocalTemplatesCategoryList(context, 300));
    }

    @Test
    public void validateRefusesFileNameCharacters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each name contains one of these characters: slash, backslash, colon, asterisk, question
        // mark, double quote, less-than, greater-than or pipe.
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            assertFalse(bad, TemplateCreateUtils.ValidateTemplateName(activity, bad));
        }
        // Only the toast from the last refusal is checked.
        assertEquals(activity.getString(com.bratatix.editprint.scalelabel.mylabel.R.string.templatecreate_template_name_invalid), ShadowToast.getTextOfLatestToast());
        // Chinese characters, spaces and dots are all accepted.
        assertTrue(TemplateCreateUtils.ValidateTemplateName(activity, "Default价签 1.2"));
    }
}
