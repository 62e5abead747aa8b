package com.bratatix.editprint.scalelabel.mylabel.Options;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;

/**
 * Edits the other options kept in AppSettings: whether the create page shows the template DPI.
 * Like PrintOptionsActivity, values load on create and are written back on every pause.
 */
public class MoreOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton buttonReturn;
    private CheckBox checkBoxShowTemplateDPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        this.buttonReturn = findViewById(R.id.buttonReturn);
        this.checkBoxShowTemplateDPI = findViewById(R.id.checkBoxShowTemplateDPI);

        this.buttonReturn.setOnClickListener(this);

        this.checkBoxShowTemplateDPI.setChecked(AppSettings.getOptionUiShowTemplateDPI(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSettings.setOptionUiShowTemplateDPI(this, this.checkBoxShowTemplateDPI.isChecked());
    }

    @Override
    public void onClick(View v) {
        if (v == this.buttonReturn) {
            finish();
        }
    }
}
