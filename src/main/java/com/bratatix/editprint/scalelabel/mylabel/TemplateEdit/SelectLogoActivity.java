/*
 * Lets the user pick one of the bundled logos. onCreate collects the asset paths under the logo
 * folder and shows each one in a grid as an image 96 dp high, scaled to fit. A tap returns the
 * tapped path to the caller and closes the activity.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the logos under assets/logo in a grid. A tap returns RESULT_OK with the logo's asset path
 * under Extra_LogoPath.
 */
public class SelectLogoActivity extends AppCompatActivity {
    public static final String Extra_LogoPath = "Extra_LogoPath";
    /**
     * Filled once in onCreate, in the order the asset manager lists the files; grid position i is
     * logo i.
     */
    private final List<String> logoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_logo);
        try {
            for (String name : getAssets().list(LogoManager.LogoDirectory)) {
                logoPaths.add(LogoManager.LogoDirectory + "/" + name);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        GridView gridViewLogos = findViewById(R.id.gridViewLogos);
        gridViewLogos.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return logoPaths.size();
            }

            @Override
            public Object getItem(int i) {
                return logoPaths.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled cell is already an ImageView with its size and scale set, so only its
                // bitmap changes.
                ImageView imageView = (ImageView) view;
                if (imageView == null) {
                    imageView = new ImageView(SelectLogoActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(SelectLogoActivity.this, 96)));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // The bitmap is decoded again each time a cell is bound; a file that fails to
                // decode gives null, which leaves the cell blank.
                imageView.setImageBitmap(LogoManager.getImageFromAssetsFile(SelectLogoActivity.this, logoPaths.get(i)));
                return imageView;
            }
        });
        gridViewLogos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is relative to the assets, in the form logo/name, which is the form
                // LogoManager.getImageFromAssetsFile reads.
                setResult(RESULT_OK, new Intent().putExtra(Extra_LogoPath, logoPaths.get(position)));
                finish();
            }
        });
    }
}
