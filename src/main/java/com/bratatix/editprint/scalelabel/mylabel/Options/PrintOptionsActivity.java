/*
 * Shows the print options screen and keeps its controls in step with the values stored through
 * AppSettings. onCreate binds every control and fills it through loadSettings. onPause writes the
 * controls back through saveSettings, so the current choices are stored whenever the screen is
 * paused, including after the return button calls finish(). Alignment, paper type, compression
 * level, feed amounts, cut choices and wait flags are kept as ints or booleans. They map to radio
 * buttons, spinner positions, text fields and check boxes.
 */
package com.bratatix.editprint.scalelabel.mylabel.Options;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;

public class PrintOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton buttonReturn;
    private RadioButton radioButtonPrintAlignmentLeft;
    private RadioButton radioButtonPrintAlignmentCenter;
    private RadioButton radioButtonPrintAlignmentRight;
    private Spinner spinnerImageCompressionLevel;
    private RadioButton radioButtonSerialPaper;
    private RadioButton radioButtonGapPaper;
    private EditText editTextMiddlePagePrintFinishedFeed;
    private Spinner spinnerMiddlePagePrintFinishedCut;
    private CheckBox checkBoxMiddlePageWaitPrintFinished;
    private EditText editTextLastPagePrintFinishedFeed;
    private Spinner spinnerLastPagePrintFinishedCut;
    private CheckBox checkBoxLastPageWaitPrintFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_options);
        this.buttonReturn = findViewById(R.id.buttonReturn);
        this.radioButtonPrintAlignmentLeft = findViewById(R.id.radioButtonPrintAlignmentLeft);
        this.radioButtonPrintAlignmentCenter = findViewById(R.id.radioButtonPrintAlignmentCenter);
        this.radioButtonPrintAlignmentRight = findViewById(R.id.radioButtonPrintAlignmentRight);
        this.spinnerImageCompressionLevel = findViewById(R.id.spinnerImageCompressionLevel);
        this.radioButtonSerialPaper = findViewById(R.id.radioButtonSerialPaper);
        this.radioButtonGapPaper = findViewById(R.id.radioButtonGapPaper);
        this.editTextMiddlePagePrintFinishedFeed = findViewById(R.id.editTextMiddlePagePrintFinishedFeed);
        this.spinnerMiddlePagePrintFinishedCut = findViewById(R.id.spinnerMiddlePagePrintFinishedCut);
        this.checkBoxMiddlePageWaitPrintFinished = findViewById(R.id.checkBoxMiddlePageWaitPrintFinished);
        this.editTextLastPagePrintFinishedFeed = findViewById(R.id.editTextLastPagePrintFinishedFeed);
        this.spinnerLastPagePrintFinishedCut = findViewById(R.id.spinnerLastPagePrintFinishedCut);
        this.checkBoxLastPageWaitPrintFinished = findViewById(R.id.checkBoxLastPageWaitPrintFinished);

        this.buttonReturn.setOnClickListener(this);

        // Loading runs only after every view has been found, because loadSettings writes straight
        // into these fields.
        loadSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here rather than in the return button's handler also covers leaving with the back
        // key or switching apps; finish() leads to onPause as well.
        saveSettings();
    }

    private void loadSettings() {
        // A single outer try means a failure in any read skips the loads after it, and those
        // controls keep whatever state they already had.
        try {
            int paperAlignment = AppSettings.getPrintOptionPrintAlignment(this);
            // Stored 0, 1 and 2 select left, center and right; any other value falls to default
            // and selects left.
            switch (paperAlignment) {
                case 0:
                default:
                    this.radioButtonPrintAlignmentLeft.setChecked(true);
                    break;
                case 1:
                    this.radioButtonPrintAlignmentCenter.setChecked(true);
                    break;
                case 2:
                    this.radioButtonPrintAlignmentRight.setChecked(true);
                    break;
            }
            // The stored level is used directly as a spinner position, so its meaning depends on
            // the order of the spinner's items.
            this.spinnerImageCompressionLevel.setSelection(AppSettings.getPrintOptionImageCompressionLevel(this));

            // The int feed is shown as text by string concatenation, so 8 becomes "8".
            this.editTextMiddlePagePrintFinishedFeed.setText((AppSettings.getPrintOptionMiddlePagePrintFinishedFeed(this) + ""));
            this.spinnerMiddlePagePrintFinishedCut.setSelection(AppSettings.getPrintOptionMiddlePagePrintFinishedCut(this));
            this.checkBoxMiddlePageWaitPrintFinished.setChecked(AppSettings.getPrintOptionMiddlePageWaitPrintFinished(this));

            this.editTextLastPagePrintFinishedFeed.setText((AppSettings.getPrintOptionLastPagePrintFinishedFeed(this) + ""));
            this.spinnerLastPagePrintFinishedCut.setSelection(AppSettings.getPrintOptionLastPagePrintFinishedCut(this));
            this.checkBoxLastPageWaitPrintFinished.setChecked(AppSettings.getPrintOptionLastPageWaitPrintFinished(this));

            int paperType = AppSettings.getPrintOptionPaperType(this);
            // Only 2 selects gap paper; every other stored value selects serial. performClick
            // after setChecked also runs the button's click handling, beyond setting its checked
            // state.
            if (paperType == 2) {
                this.radioButtonGapPaper.setChecked(true);
                this.radioButtonGapPaper.performClick();
            } else {
                this.radioButtonSerialPaper.setChecked(true);
                this.radioButtonSerialPaper.performClick();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void saveSettings() {
        try {
            // Right is checked first, then center; with neither checked 0 is stored. This matches
            // the 0/1/2 mapping in loadSettings.
            if (this.radioButtonPrintAlignmentRight.isChecked()) {
                AppSettings.setPrintOptionPrintAlignment(this, 2);
            } else if (this.radioButtonPrintAlignmentCenter.isChecked()) {
                AppSettings.setPrintOptionPrintAlignment(this, 1);
            } else {
                AppSettings.setPrintOptionPrintAlignment(this, 0);
            }
            AppSettings.setPrintOptionImageCompressionLevel(this, this.spinnerImageCompressionLevel.getSelectedItemPosition());

            // Serial is written back as 1, so a stored value that was neither 1 nor 2 becomes 1
            // after the first save.
            if (this.radioButtonGapPaper.isChecked()) {
                AppSettings.setPrintOptionPaperType(this, 2);
            } else {
                AppSettings.setPrintOptionPaperType(this, 1);
            }

            // Parsing has its own try, so bad text skips only this value. "12" stores 12, while
            // empty text or " 12" with a leading space throws NumberFormatException. The earlier
            // stored feed is then kept, and the settings after it are still saved.
            try {
                AppSettings.setPrintOptionMiddlePagePrintFinishedFeed(this, Integer.parseInt(editTextMiddlePagePrintFinishedFeed.getText().toString()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            AppSettings.setPrintOptionMiddlePagePrintFinishedCut(this, this.spinnerMiddlePagePrintFinishedCut.getSelectedItemPosition());
            AppSettings.setPrintOptionMiddlePageWaitPrintFinished(this, this.checkBoxMiddlePageWaitPrintFinished.isChecked());

            // Same per-field guard as the middle-page feed, so bad text here keeps the old
            // last-page feed without stopping the two saves that follow.
            try {
                AppSettings.setPrintOptionLastPagePrintFinishedFeed(this, Integer.parseInt(editTextLastPagePrintFinishedFeed.getText().toString()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            AppSettings.setPrintOptionLastPagePrintFinishedCut(this, this.spinnerLastPagePrintFinishedCut.getSelectedItemPosition());
            AppSettings.setPrintOptionLastPageWaitPrintFinished(this, this.checkBoxLastPageWaitPrintFinished.isChecked());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the return button is registered with this listener; finish() leads to onPause,
        // which saves the settings.
        if (v == this.buttonReturn) {
            finish();
        }
    }
}
