/*
 * Lets the user pick at most one user group and one vehicle status as a filter, then returns the
 * choices to the calling activity. FilterParametersModel loads the available groups and statuses.
 * Its update callback first applies any selections passed in the intent and then builds one
 * checkbox row per item. Checkbox listeners write the chosen index back to the model. Both back
 * actions copy the model's current selections into the result intent.
 */
package tr.com.obvatra.infomobil.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.BaseError;
import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.model.FilterParametersModel;
import tr.com.obvatra.infomobil.utility.ConfigureFont;

public class FilterParametersActivity extends BaseActivity {

    private FilterParametersModel filterParametersModel;
    /**
     * Hold every row's checkbox so a listener can uncheck the other rows in its list.
     */
    private CheckBox[] cbArrayGroup, cbArrayStatus;
    private TextView[] tvArray;
    private View convertView;
    private LinearLayout llFilterGroup, llFilterStatus;
    private LayoutInflater inflater;
    private ScrollView svFilter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_parameters);
        initializeActionBar();
        initializeViews();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The intent's preselections are applied inside the update callback, after the model has
        // loaded its lists, so displayUserGroups and displayVehicleStatuses can show them checked.
        filterParametersModel = new FilterParametersModel(new IModelListener() {

            @Override
            public void onModelUpdate() {
                final UserGroup selectedUserGroup = getIntent().getParcelableExtra(T.Intent.EXTRA_SELECTED_USER_GROUP);

                // A missing extra leaves the model's own default selection in place.
                if(selectedUserGroup!=null){
                    filterParametersModel.setSelectedUserGroup(selectedUserGroup);
                }

                final VehicleStatus selectedVehicleStatus = getIntent().getParcelableExtra(T.Intent.EXTRA_SELECTED_VEHICLE_STATUS);

                if(selectedVehicleStatus!=null){
                    filterParametersModel.setSelectedVehicleStatus(selectedVehicleStatus);
                }

                displayUserGroups();
                displayVehicleStatuses();
            }

            @Override
            public void onModelError(final BaseError error) {
                handleError(error);
            }
        });

        // Starts loading; the rows appear only when onModelUpdate fires.
        filterParametersModel.initializeModel();
    }

    @Override
    protected void onBarBackButtonClick() {
        Intent intent = new Intent();
        // An extra is added only when a selection exists, so the caller reads an absent extra as
        // no filter.
        if(filterParametersModel.getSelectedUserGroup()!=null) {
            intent.putExtra(T.Intent.EXTRA_SELECTED_USER_GROUP, filterParametersModel.getSelectedUserGroup());
        }
        if(filterParametersModel.getSelectedVehicleStatus()!=null) {
            intent.putExtra(T.Intent.EXTRA_SELECTED_VEHICLE_STATUS, filterParametersModel.getSelectedVehicleStatus());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void displayVehicleStatuses() {

        // Emptying the container first keeps repeated model updates from adding duplicate rows.
        if(llFilterStatus != null)
            llFilterStatus.removeAllViews();

        VehicleStatus selectedVehicleStatus = filterParametersModel.getSelectedVehicleStatus();
        final ArrayList<VehicleStatus> statusArray = filterParametersModel.getVehicleStatuses();
        cbArrayStatus = new CheckBox[statusArray.size()];
        tvArray = new TextView[statusArray.size()];
        for (int i = 0; i < statusArray.size(); i++) {
            VehicleStatus item = statusArray.get(i);

            // Statuses are matched by status code, so a passed-in status counts as selected even
            // if it is a different object from the model's.
            boolean checked = selectedVehicleStatus != null && selectedVehicleStatus.getStatusCode() == statusArray.get(i).getStatusCode();

            // Each row is inflated fresh and added to the container; convertView only holds the
            // latest row during this loop.
            convertView = inflater.inflate(R.layout.adapter_filter_parameters, null);
            tvArray[i] = (TextView) convertView.findViewById(R.id.tvAdpFilter);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.cbFilterGroups);
            checkbox.setChecked(checked);
            cbArrayStatus[i] = checkbox;
            tvArray[i].setText(item.getName());
            final int indexGroup = i;
            cbArrayStatus[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked) {

                        for (int j = 0; j < cbArrayStatus.length; j++) {
                            cbArrayStatus[j].setChecked(false);
                        }
                        // The model index is set after the uncheck loop, so any -1 written by the
                        // listeners of rows being unchecked is overwritten by this choice.
                        cbArrayStatus[indexGroup].setChecked(true);
                        filterParametersModel.setSelectedVehicleStatusIndex(indexGroup);

                    } else {
                        // Unchecking the selected row passes -1 to the model.
                        filterParametersModel.setSelectedVehicleStatusIndex(-1);
                    }

                }
            });
            llFilterStatus.addView(convertView);
        }
    }

    private void displayUserGroups() {

        if(llFilterGroup != null)
            llFilterGroup.removeAllViews();

        UserGroup selectedUserGroup = filterParametersModel.getSelectedUserGroup();
        final ArrayList<UserGroup> groupArray = filterParametersModel.getUserGroups();
        cbArrayGroup = new CheckBox[groupArray.size()];
        tvArray = new TextView[groupArray.size()];
        for (int i = 0; i < groupArray.size(); i++) {
            UserGroup item = groupArray.get(i);

            // Groups are matched by group name rather than by object identity.
            boolean checked = selectedUserGroup != null && selectedUserGroup.getGroupName().equals(groupArray.get(i).getGroupName());

            convertView = inflater.inflate(R.layout.adapter_filter_parameters, null);
            tvArray[i] = (TextView) convertView.findViewById(R.id.tvAdpFilter);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.cbFilterGroups);
            checkbox.setChecked(checked);
            cbArrayGroup[i] = checkbox;
            String groupName = item.getGroupName();
            // Two specific group names from the model are shown with localised resource strings
            // instead.
            if (groupName.equals("Hepsi"))
                groupName = getString(R.string.groupname_all);
            else if(groupName.equals("GRUPSUZ"))
                groupName = getString(R.string.groupname_none);
            tvArray[i].setText(groupName);
            final int indexGroup = i;
            cbArrayGroup[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked) {

                        for (int j = 0; j < cbArrayGroup.length; j++) {
                            cbArrayGroup[j].setChecked(false);
                        }
                        cbArrayGroup[indexGroup].setChecked(true);
                        filterParametersModel.setSelectedUserGroupIndex(indexGroup);

                    } else {
                        filterParametersModel.setSelectedUserGroupIndex(-1);
                    }

                }
            });
            llFilterGroup.addView(convertView);
        }

    }

    private void initializeViews() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Hidden from the start; nothing in this activity shows it.
        progressBar.setVisibility(View.INVISIBLE);
        ivActionBarBack.setVisibility(View.VISIBLE);
        tvActionBarTitle.setVisibility(View.VISIBLE);
        tvActionBarTitle.setText(getString(R.string.filter));
        svFilter = (ScrollView) findViewById(R.id.svFilter);
        llFilterGroup = (LinearLayout) findViewById(R.id.llFilterGroup);
        llFilterStatus = (LinearLayout) findViewById(R.id.llFilterStatus);

    }

    private void configureFonts() {

        // Applies the Roboto-Thin font to the group and status section headers.
        final Typeface robotoThinTypeFace = ConfigureFont.configure(this, "Roboto-Thin.ttf");
        final TextView tvHeaderFilterMobileGroup = (TextView) findViewById(R.id.tvGroupFilterHeader);
        final TextView tvHeaderFilterMobileStatus = (TextView) findViewById(R.id.tvFilterMobileStatusHeader);

        tvHeaderFilterMobileGroup.setTypeface(robotoThinTypeFace);
        tvHeaderFilterMobileStatus.setTypeface(robotoThinTypeFace);
    }

    @Override
    public void onBackPressed() {
            // Returns the same result as the action-bar back button, so both ways out report the
            // current selection.
            Intent intent = new Intent();
            if(filterParametersModel.getSelectedUserGroup()!=null) {
                intent.putExtra(T.Intent.EXTRA_SELECTED_USER_GROUP, filterParametersModel.getSelectedUserGroup());
            }
            if(filterParametersModel.getSelectedVehicleStatus()!=null) {
                intent.putExtra(T.Intent.EXTRA_SELECTED_VEHICLE_STATUS, filterParametersModel.getSelectedVehicleStatus());
            }
            setResult(RESULT_OK, intent);
            finish();
        super.onBackPressed();
    }

}
