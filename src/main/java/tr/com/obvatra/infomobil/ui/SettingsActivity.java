/*
 * Lets the user choose the map scheme: it adds two rows, normal and satellite, to a list layout
 * and stores the choice in the application object. Both rows are inflated from the same layout,
 * and each row's label and checkbox are looked up inside that row. The two checkbox listeners
 * uncheck each other, so once onCreate ends exactly one box stays checked. The stored value is 0
 * for normal and 1 for satellite, and the map screen reads it to pick its scheme.
 */
package tr.com.obvatra.infomobil.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.utility.ConfigureFont;

public class SettingsActivity extends BaseActivity {

    private ScrollView svFilter;

    private LinearLayout llFilterStatus;

    private LayoutInflater inflater;
    /**
     * Holds the most recently inflated row and is reassigned for each row, so after
     * displayMapTypes it refers to the satellite row.
     */
    private View convertView;

    private CheckBox mapNormalCheckBox;
    private CheckBox mapSatelliteCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initializeActionBar();

        initializeViews();

        // Must be obtained before displayMapTypes, which inflates the rows with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        displayMapTypes();

    }

    private void initializeViews() {

        ivActionBarBack.setVisibility(View.VISIBLE);
        tvActionBarTitle.setVisibility(View.VISIBLE);
        tvActionBarTitle.setText(R.string.Settings);

        svFilter = (ScrollView) findViewById(R.id.svFilter);


        llFilterStatus = (LinearLayout) findViewById(R.id.llFilterStatus);


    }

    private void configureFonts() {
        Typeface rbt = ConfigureFont.configure(this, "Roboto-Thin.ttf");
        TextView tvFilterMobileStatusHeader = (TextView) findViewById(R.id.tvFilterMobileStatusHeader);
        tvFilterMobileStatusHeader.setTypeface(rbt);
    }

    private void displayMapTypes() {

        final InfoMobilApp app = (InfoMobilApp) getApplication();

        // Inflated with no parent, so the row is attached only by the addView call below; the
        // lookups go through convertView rather than the activity, which keeps the two rows'
        // identical ids apart.
        convertView = inflater.inflate(R.layout.adapter_filter_parameters, null);
        TextView tvAdpFilter = (TextView) convertView.findViewById(R.id.tvAdpFilter);
        tvAdpFilter.setText(R.string.map_normal);

        mapNormalCheckBox = ((CheckBox) convertView.findViewById(R.id.cbFilterGroups));
        // This acts when the box becomes checked, or when the chosen box is tapped off, which
        // checks it again. Unchecking the other box fires that box's listener with false while
        // this one is checked, so it does nothing, and the two boxes behave like radio buttons
        // without looping.
        mapNormalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    mapNormalCheckBox.setChecked(true);
                    mapSatelliteCheckBox.setChecked(false);

                    app.setMapType(0);
                } else if (!mapSatelliteCheckBox.isChecked()) {
                    mapNormalCheckBox.setChecked(true);
                }
            }
        });

        llFilterStatus.addView(convertView);


        convertView = inflater.inflate(R.layout.adapter_filter_parameters, null);
        tvAdpFilter = (TextView) convertView.findViewById(R.id.tvAdpFilter);
        tvAdpFilter.setText(R.string.map_satellite);

        mapSatelliteCheckBox = ((CheckBox) convertView.findViewById(R.id.cbFilterGroups));
        // Mirrors the normal box's listener but stores 1; with normal checked, ticking this box
        // unchecks normal, whose listener then sees satellite checked and does nothing.
        mapSatelliteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mapNormalCheckBox.setChecked(false);
                    mapSatelliteCheckBox.setChecked(true);

                    app.setMapType(1);
                } else if (!mapNormalCheckBox.isChecked()) {
                    mapSatelliteCheckBox.setChecked(true);
                }
            }
        });

        llFilterStatus.addView(convertView);



        // Runs only after both boxes and their listeners exist, because checking either box makes
        // its listener touch the other box; the listener also stores the type again, so a stored 0
        // leads to setMapType(0), and a stored 2 checks satellite and leads to setMapType(1).
        if (app.getMapType() == 0) {
            mapNormalCheckBox.setChecked(true);
        }
        else {
            mapSatelliteCheckBox.setChecked(true);
        }

    }

    @Override
    protected void onBarBackButtonClick() {
        finish();
    }

}
