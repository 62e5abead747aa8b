/*
 * Drives the launcher activity under Robolectric: it checks that the bottom navigation has three
 * entries and that selecting each one puts the matching fragment into the shared container. It
 * also saves PNG snapshots of the first two pages. After setup and after each selection, the test
 * idles the main looper before reading the container, so that any queued fragment work has run.
 */
package com.bratatix.editprint.scalelabel.mylabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratatix.editprint.scalelabel.mylabel.Navigation.CreateTemplateFragment;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.SettingsFragment;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.TemplatesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the app starts on its bottom navigation; the screen is written to target/screenshots/main.png. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnBottomNavigationAndShowsEachPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigationView = activity.findViewById(R.id.navigationView);
        assertEquals(3, navigationView.getMenu().size());
        // Runs pending main-thread tasks first, so that a fragment transaction posted during setup
        // has completed before the container is looked up.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof TemplatesFragment);
        // The start page is saved as main.png and the Create page as create.png; the Settings page
        // is checked but not saved.
        save(activity.getWindow().getDecorView(), "main.png");
        navigationView.setSelectedItemId(R.id.navigation_create);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CreateTemplateFragment);
        save(activity.getWindow().getDecorView(), "create.png");
        navigationView.setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsFragment);
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of its current size and writes it as a PNG under
     * target/screenshots, relative to the working directory of the test run. The view must already
     * be laid out with a nonzero width and height, because Bitmap.createBitmap rejects zero
     * dimensions.
     */
    static void save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs creates any missing parent folders, and its result is ignored, so a folder that
        // already exists is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality 100 is passed, but PNG is lossless and ignores the quality setting.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
