/*
 * Shows one fragment at a time in fragmentContainer and swaps it whenever a bottom navigation item
 * is chosen. The activity is its own listener, each choice builds a new fragment, and on a first
 * start selecting the templates item runs through that same listener to load the first page.
 */
package com.bratatix.editprint.scalelabel.mylabel;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bratatix.editprint.scalelabel.mylabel.Navigation.CreateTemplateFragment;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.SettingsFragment;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.TemplatesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The start: a bottom navigation over the app's pages, each a fragment in the container above it.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigationView = findViewById(R.id.navigationView);
        // The listener must be set before setSelectedItemId below, since that call reaches
        // onNavigationItemSelected and loads the first fragment.
        navigationView.setOnNavigationItemSelectedListener(this);
        // After recreation the fragment manager brings back the fragment that was showing, so
        // selecting here again would replace it with a new templates page.
        if (savedInstanceState == null) {
            navigationView.setSelectedItemId(R.id.navigation_templates);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.navigation_templates:
                // A fresh fragment on each choice, so a page does not keep its view state when the
                // user switches away and back.
                fragment = new TemplatesFragment();
                break;
            case R.id.navigation_create:
                fragment = new CreateTemplateFragment();
                break;
            case R.id.navigation_settings:
                fragment = new SettingsFragment();
                break;
            default:
                // Returning false leaves the tapped item unselected and the container unchanged.
                return false;
        }
        // replace is used without addToBackStack, so Back leaves the activity instead of returning
        // to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        return true;
    }
}
