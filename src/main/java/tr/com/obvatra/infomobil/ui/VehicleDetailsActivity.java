/*
 * Shows one vehicle, passed in through the launching intent, as three tabs: a sensor list with
 * alarm and motor-blockage toggles, a report list, and past locations. The click listeners drive
 * the screen. Tab clicks go through setSelectedTabMenuItem, which records the tab and calls a
 * display method that shows one panel and hides the others. Report and past-location requests
 * share a date step, either a preset choice or two dates picked in a dialog. The fields
 * selectedTabMenuItem, selectedReport and the two selected calendars carry that choice from one
 * click to the next, and TelemetryModel and ReportModel answer through listeners built in
 * onCreate.
 */
package tr.com.obvatra.infomobil.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.splunk.mint.Mint;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.BaseError;
import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.domain.TelemetryItem;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.model.ReportModel;
import tr.com.obvatra.infomobil.model.TelemetryModel;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSSetMotorBlockage;
import tr.com.obvatra.infomobil.utility.DateUtil;

/**
 * The screen state is the visibility of a few panels, set by the display methods. onBackPressed
 * and onBarBackButtonClick read that visibility back to decide where back goes, so a new panel has
 * to be shown or hidden in every display method to keep back navigation right.
 */
public class VehicleDetailsActivity extends BaseActivity {

	//SensorMenuItems
	private RelativeLayout rlSensorsAlarm;
	/**
	 * Row that holds tbMotorBlockage; it is shown only when the motorBlockageEnabled string
	 * resource equals "YES", and both onCreate and displaySensorsMenu check this.
	 */
	private RelativeLayout rlSensorsMotorBlockage;
	/**
	 * Alarm toggle; displaySensorsMenu makes it unclickable while a telemetry refresh runs, and
	 * the telemetry listener makes it clickable again on success or error.
	 */
	private ToggleButton tbAlarm;
	/**
	 * Starts from the vehicle's stored motor blockage flag and is reset to that flag after every
	 * server reply.
	 */
	private ToggleButton tbMotorBlockage;
	private LinearLayout llDetailSensors;
	/**
	 * Container for the telemetry rows; displaySensorsMenu empties it before each refresh and the
	 * telemetry listener refills it.
	 */
	private LinearLayout llSensorsView;
	/**
	 * Holds only the most recently inflated telemetry row, since each row is inflated anew and
	 * added to llSensorsView.
	 */
	private View convertView;
	private LayoutInflater inflater;
	/**
	 * Built in onCreate with the listener that redraws the sensor list; displaySensorsMenu skips
	 * the refresh while this is still null.
	 */
	private TelemetryModel telemetryModel;
	/**
	 * One progress bar shared by the telemetry refresh and report preparation; each model listener
	 * hides it on both success and error.
	 */
	private ProgressBar pbSensorsReportsLoading;

	
	//ReportMenuItems
	private RelativeLayout rlDetailReports;
	/**
	 * Its listener opens the prepared report file, or shows reporterror when no file or an error
	 * comes back.
	 */
	private ReportModel reportModel;

	private LinearLayout llReports;
	
	/**
	 * Bars under the three tabs; the display methods make the bar of the current tab visible and
	 * hide the others.
	 */
	private View viewSensorsBlue;
	private View viewReportsBlue;
	private View viewMobilePastBlue;

	/**
	 * Current tab as one of the TAB_MENU_ constants; it stays 0 until the first tab click, and in
	 * that state the back handlers behave as on the sensors tab and finish.
	 */
	private int selectedTabMenuItem;
	private static final int TAB_MENU_REPORTS = 1;
	private static final int TAB_MENU_PAST_LOCATIONS = 2;
	private static final int TAB_MENU_SENSORS = 3;
	/**
	 * Report code given to reportModel.prepareReport: 1 for the MobileReport views, 2 for
	 * PastLocReport, 3 for LastLocReport, 4 for TravelSumReport. It is stored on the click because
	 * handleReportRequest reads it later, after a date has been chosen.
	 */
	private int selectedReport;

	//PastLocationMenuItems
	private RelativeLayout rlDetailPast;
	/**
	 * Manual date panel shown by displayDatePicker; when it is visible, back returns to the
	 * current tab instead of closing the activity.
	 */
	private RelativeLayout rlDetailPastStartEndDate;


	/**
	 * Bound in initializeViews, set to today and kept invisible; the dates used come from the
	 * dialog built in onCreateDialog.
	 */
	private DatePicker dpStartEndDate;

	private TextView tvStartDate;
	private TextView tvEndDate;


	/**
	 * Tells datePickerListener which label and calendar to fill; it is set just before
	 * showDialog(999), because both date labels open the same dialog.
	 */
	private int datePickerExpectedDateType;
	
	private static final int DATE_PICKER_START_DATE_EXPECTED=1;
	private static final int DATE_PICKER_END_DATE_EXPECTED=2;
	/**
	 * Request code for the storage permission request; onRequestPermissionsResult matches it.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;

	/**
	 * Date choice codes passed to handleReportRequest and handlePastLocationsRequest. Every code
	 * except DATE_MANUAL is handed to DateUtil.dateAsString as it is, while DATE_MANUAL makes
	 * those methods use the two picked calendars.
	 */
	private static final int DATE_THREEDAYS=3;
	private static final int DATE_TWODAYS=2;
	private static final int DATE_YESTERDAY=1;
	private static final int DATE_TODAY=0;
	private static final int DATE_MANUAL=4;
	private static final int DATE_NOT_SELECTED = 5;

	/**
	 * Vehicle from the intent; its motor blockage flag changes only after the server confirms a
	 * change, and it is passed to both models and to PastLocationsMapActivity.
	 */
	private Vehicle selectedVehicle;


	/**
	 * Picked range: the start is 00:00:01 of the chosen day and the end is 23:59:59. Both are null
	 * until picked and are cleared each time the manual panel opens, which lets
	 * onDatePickerConfirmed tell whether both dates were chosen.
	 */
	private Calendar selectedStartCalendar;
	private Calendar selectedEndCalendar;

	private LinearLayout llMobilePast;

	private LinearLayout llSensors;

	private TextView tvMobilePast;
	private TextView tvReports;
	private TextView tvSensors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_details);

		// Lifts all StrictMode thread-policy checks for the current thread, which is the main
		// thread, so network or disk work on it is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Intent intent = getIntent();



		// The vehicle has to be in the intent: initializeViews reads its licence number and motor
		// blockage flag straight away.
		selectedVehicle = intent.getParcelableExtra(T.Intent.EXTRA_VEHICLE);
		initializeActionBar();
		// Binds the view fields; the visibility code below, the telemetry listener and
		// displaySensorsMenu all use them, so this has to run first.
		initializeViews();

		if (getString(R.string.motorBlockageEnabled).equals("YES")){

			rlSensorsMotorBlockage.setVisibility(View.VISIBLE);
		}else{
			rlSensorsMotorBlockage.setVisibility(View.GONE);
		}

		if (llSensorsView!=null){
			llSensorsView.removeAllViews();
		}
		llDetailSensors.setVisibility(View.VISIBLE);
		telemetryModel = new TelemetryModel(selectedVehicle, new IModelListener() {

					@Override
					public void onModelUpdate() {
						// Undoes the disabling done by displaySensorsMenu when the refresh
						// started.
						tbAlarm.setClickable(true);
						pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
						int size=0;
						if (llSensorsView!=null){
							llSensorsView.removeAllViews();
						}

						// With no telemetry a single row shows telemetriBilgisiYok. Otherwise each
						// item gets a row reading name, colon, value; an item named Speed with
						// value 42 shows "Speed: 42".
						if(!telemetryModel.hasTelemetryInfo())
						{
							size=1;
							TextView[] tvSensorMenuItem = new TextView[size];

							convertView = inflater.inflate(R.layout.view_telemetry_item, null);

							tvSensorMenuItem[0] = (TextView) convertView.findViewById(R.id.tvReportName);
							tvSensorMenuItem[0].setText(R.string.telemetriBilgisiYok);
							llSensorsView.addView(convertView);
						}
						else{
							ArrayList<TelemetryItem> telemetries = telemetryModel.getTelemetryItems();

							size=telemetries.size();
							TextView[] tvSensorMenuItem = new TextView[size];
							for (int i=0;i<telemetries.size();i++)
							{
								TelemetryItem telemetryItem = telemetries.get(i);

								convertView = inflater.inflate(R.layout.view_telemetry_item, null);

								tvSensorMenuItem[i] = (TextView) convertView.findViewById(R.id.tvReportName);
								String sensor=telemetryItem.getParameterName()+": "+telemetryItem.getParameterValue();
								tvSensorMenuItem[i].setText(sensor);
								llSensorsView.addView(convertView);
							}
						}

						// After each refresh the toggle shows the alarm status reported by the
						// model.
						tbAlarm.setChecked(telemetryModel.getAlarmStatus());
					}

					@Override
					public void onModelError(BaseError error) {
						// The rows were removed by displaySensorsMenu before the refresh, so after
						// an error the list stays empty while handleError reports the error.
						tbAlarm.setClickable(true);
						pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
						handleError(error);
					}
				}
		);

		// Shows the sensor panel and starts the first telemetry refresh; it has to come after
		// telemetryModel is assigned, since displaySensorsMenu skips the refresh when the model is
		// null.
		displaySensorsMenu();

		reportModel = new ReportModel(new IModelListener() {
			@Override
			public void onModelUpdate() {
				pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
				// A non-null file is opened with any installed app that views application/pdf. If
				// startActivity throws, for instance when no such app exists, the exception goes
				// to Mint and the panel stays as it is.
				File reportFile = reportModel.getReportFile("Rapor");
				if(reportFile != null) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(reportFile), "application/pdf");
						startActivity(intent);
						// Runs only when the viewer started; it brings back the report list, which
						// also leaves the date menu for reports that needed one.
						setSelectedTabMenuItem(TAB_MENU_REPORTS);
					} catch (Exception e) {
						Mint.logException(e);
					}
				}else{
					// The isFinishing check keeps the dialog from being shown on an activity that
					// is closing.
					if (!isFinishing())
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.CustomDialogTheme);
						alertDialogBuilder.setMessage(R.string.reporterror);
						alertDialogBuilder.setPositiveButton(R.string.ok, null);
						alertDialogBuilder.setInverseBackgroundForced(false);
						alertDialogBuilder.setCancelable(true);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
			}

			@Override
			public void onModelError(BaseError error) {
				pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
				if (!isFinishing())
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.CustomDialogTheme);
					alertDialogBuilder.setMessage(R.string.reporterror);
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.setInverseBackgroundForced(false);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
		
		
	}

	private void initializeViews() {
		// Inflater used by the telemetry listener to build one row per sensor value.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ivActionBarBack.setVisibility(View.VISIBLE);
		tvActionBarTitle.setVisibility(View.VISIBLE);
		// The action bar title shows the vehicle's licence number.
		tvActionBarTitle.setText(selectedVehicle.getLicenceNumber());
		
		
		llSensors = (LinearLayout) findViewById(R.id.llSensors);
		llReports = (LinearLayout) findViewById(R.id.llReports);
		llMobilePast = (LinearLayout) findViewById(R.id.llMobilePast);
		// The three tabs share one listener, which tells them apart by view id.
		llMobilePast.setOnClickListener(onTabMenuItemSelected);
		llReports.setOnClickListener(onTabMenuItemSelected);
		llSensors.setOnClickListener(onTabMenuItemSelected);


		// Each report has an icon and a label that use the same listener, so clicking either one
		// starts that report.
		ImageView ivMobileReport = (ImageView) findViewById(R.id.ivMobileReport);
		ivMobileReport.setOnClickListener(onReportsMenuItemSelected);

		ImageView ivPastLocReport = (ImageView) findViewById(R.id.ivPastLocReport);
		ivPastLocReport.setOnClickListener(onReportsMenuItemSelected);

		ImageView ivLastLocReport = (ImageView) findViewById(R.id.ivLastLocReport);
		ivLastLocReport.setOnClickListener(onReportsMenuItemSelected);

		ImageView ivTravelSumReport = (ImageView) findViewById(R.id.ivTravelSumReport);
		ivTravelSumReport.setOnClickListener(onReportsMenuItemSelected);

		TextView tvMobileReport = (TextView) findViewById(R.id.tvMobileReport);
		tvMobileReport.setOnClickListener(onReportsMenuItemSelected);

		TextView tvPastLocReport = (TextView) findViewById(R.id.tvPastLocReport);
		tvPastLocReport.setOnClickListener(onReportsMenuItemSelected);

		TextView tvLastLocReport = (TextView) findViewById(R.id.tvLastLocReport);
		tvLastLocReport.setOnClickListener(onReportsMenuItemSelected);

		TextView tvTravelSumReport = (TextView) findViewById(R.id.tvTravelSumReport);
		tvTravelSumReport.setOnClickListener(onReportsMenuItemSelected);



		// Each preset date choice likewise has an icon and a label with the same listener.
		ImageView ivToday = (ImageView) findViewById(R.id.ivToday);
		ivToday.setOnClickListener(onSelectDateMenuItemSelected);


		ImageView ivTwoDays = (ImageView) findViewById(R.id.ivTwoDays);
		ivTwoDays.setOnClickListener(onSelectDateMenuItemSelected);

		ImageView ivThreeDays = (ImageView) findViewById(R.id.ivThreeDays);
		ivThreeDays.setOnClickListener(onSelectDateMenuItemSelected);

		ImageView ivYesterday = (ImageView) findViewById(R.id.ivYesterday);
		ivYesterday.setOnClickListener(onSelectDateMenuItemSelected);

		TextView tvThreeDays = (TextView) findViewById(R.id.tvThreeDays);
		tvThreeDays.setOnClickListener(onSelectDateMenuItemSelected);

		TextView tvTwoDays = (TextView) findViewById(R.id.tvTwoDays);
		tvTwoDays.setOnClickListener(onSelectDateMenuItemSelected);

		TextView tvYesterday = (TextView) findViewById(R.id.tvYesterday);
		tvYesterday.setOnClickListener(onSelectDateMenuItemSelected);



		TextView tvToday = (TextView) findViewById(R.id.tvToday);
		tvToday.setOnClickListener(onSelectDateMenuItemSelected);


		TextView tvManuelDate = (TextView) findViewById(R.id.tvManuelDate);
		tvManuelDate.setOnClickListener(onSelectDateMenuItemSelected);

		ImageView ivManuelDate = (ImageView) findViewById(R.id.ivManuelDate);
		ivManuelDate.setOnClickListener(onSelectDateMenuItemSelected);



		pbSensorsReportsLoading = (ProgressBar) findViewById(R.id.pbSensorsReportsLoading);
		pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
				
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		// Both labels share onDisplayDatePickerClicked, which records which date is expected
		// before opening the dialog.
		tvStartDate.setOnClickListener(onDisplayDatePickerClicked);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		tvEndDate.setOnClickListener(onDisplayDatePickerClicked);	 
		
		
		dpStartEndDate = (DatePicker) findViewById(R.id.dpStartEndDate);
		dpStartEndDate.setVisibility(View.INVISIBLE);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// A null listener means changes in this inline picker are never read.
		dpStartEndDate.init(year, month, day, null);
		
		Button btnOkToPastLoc = (Button)findViewById(R.id.btnOkToPastLoc);
		btnOkToPastLoc.setOnClickListener(onDatePickerConfirmed);

		tbAlarm = (ToggleButton)findViewById(R.id.tbAlarm);
		tbAlarm.setOnClickListener(onAlarmButtonClicked);

		tbMotorBlockage = (ToggleButton)findViewById(R.id.tbMotorBlockage);
		// The toggle starts from the vehicle's stored flag, before any server call.
		tbMotorBlockage.setChecked(selectedVehicle.getMotorBlockage());
		tbMotorBlockage.setOnClickListener(onMotorBlockageButtonClicked);

		rlSensorsAlarm = (RelativeLayout)findViewById(R.id.rlSensorsAlarm);
		// onCreate sets this row's visibility after initializeViews returns, so the row has to be
		// bound here.
		rlSensorsMotorBlockage = (RelativeLayout)findViewById(R.id.rlSensorsMotorBlockage);

		


		llDetailSensors = (LinearLayout) findViewById(R.id.llDetailSensors);
		rlDetailReports = (RelativeLayout) findViewById(R.id.rlDetailReports);
		rlDetailPast = (RelativeLayout) findViewById(R.id.rlDetailPast);
		rlDetailPastStartEndDate = (RelativeLayout) findViewById(R.id.rlDetailPastStartEndDate);

		viewSensorsBlue = findViewById(R.id.viewSensorsBlue);
		viewReportsBlue = findViewById(R.id.viewReportsBlue);
		viewMobilePastBlue = findViewById(R.id.viewMobilePastBlue);
		
		llSensorsView = (LinearLayout) findViewById(R.id.llSensorsView);


		tvMobilePast = (TextView) findViewById(R.id.tvMobilePast);
		tvReports = (TextView) findViewById(R.id.tvReports);
		tvSensors = (TextView) findViewById(R.id.tvSensors);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only REQUEST_WRITE_STORAGE is matched, and the grant results are not read.
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				// Nothing to do here; the report menu checks the permission again on the next click.
				return;
			}
		}
	}
	/**
	 * Each report click first checks WRITE_EXTERNAL_STORAGE. Without it the click only asks for
	 * the permission, and the user has to click the report again after granting it.
	 */
	OnClickListener onReportsMenuItemSelected = new OnClickListener() {
		public void onClick(View v) {
			if (ContextCompat.checkSelfPermission(VehicleDetailsActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				// Reports 1 and 3 are requested at once with DATE_NOT_SELECTED. Reports 2 and 4
				// first show the date menu, and the date listener or onDatePickerConfirmed sends
				// them later with the chosen range.
				if (v.getId()==R.id.tvMobileReport || v.getId()==R.id.ivMobileReport)
				{
					selectedReport = 1;
					handleReportRequest(DATE_NOT_SELECTED);
				}
				else if (v.getId()==R.id.tvPastLocReport || v.getId()==R.id.ivPastLocReport)
				{
					selectedReport = 2;
					displaySelectDateMenu();
				}
				else if (v.getId()==R.id.tvLastLocReport || v.getId()==R.id.ivLastLocReport)
				{
					selectedReport = 3;
					handleReportRequest(DATE_NOT_SELECTED);
				}
				else if (v.getId()==R.id.tvTravelSumReport || v.getId()==R.id.ivTravelSumReport)
				{
					selectedReport = 4;
					displaySelectDateMenu();
				} 
			}
			else
			{
				ActivityCompat.requestPermissions(VehicleDetailsActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_WRITE_STORAGE);

			}

		}

	};
	/**
	 * Turns a date choice into a request, by tab: past locations opens the map, any other tab
	 * prepares selectedReport.
	 */
	OnClickListener onSelectDateMenuItemSelected = new OnClickListener() {
		public void onClick(View v) {
			// Starting at DATE_MANUAL means a view id not listed below sends no request.
			int selectedDate = DATE_MANUAL;

			if (v.getId()==R.id.tvToday || v.getId()==R.id.ivToday)
			{
				selectedDate = DATE_TODAY;
			}
			else if (v.getId()==R.id.tvYesterday || v.getId()==R.id.ivYesterday)
			{
				selectedDate = DATE_YESTERDAY;
			}
			else if (v.getId()==R.id.tvTwoDays || v.getId()==R.id.ivTwoDays)
			{
				selectedDate = DATE_TWODAYS;
			}
			else if (v.getId()==R.id.tvThreeDays || v.getId()==R.id.ivThreeDays)
			{
				selectedDate = DATE_THREEDAYS;
			}
			else if (v.getId()==R.id.tvManuelDate || v.getId()==R.id.ivManuelDate)
			{
				// The manual choice only opens the date panel; the request goes out later from
				// onDatePickerConfirmed.
				selectedStartCalendar = null;
				selectedEndCalendar	= null;
				selectedDate = DATE_MANUAL;
				displayDatePicker();
			}

			if (selectedDate!=DATE_MANUAL)
			{
				// On the reports tab, which is the only other way into the date menu, the preset
				// prepares the report chosen earlier.
				if (selectedTabMenuItem == TAB_MENU_PAST_LOCATIONS)
				{
					handlePastLocationsRequest(selectedDate);
				}
				else
				{
					handleReportRequest(selectedDate);
				}
			}

		}

	};

	/**
	 * Sends the requested motor blockage state to the server and shows the result.
	 */
	OnClickListener onMotorBlockageButtonClicked = new OnClickListener() {
		public void onClick(View v) {
			// By the time onClick runs the toggle has already flipped, so isChecked gives the
			// requested new state, not the current one.
			WSSetMotorBlockage request = new WSSetMotorBlockage(selectedVehicle, tbMotorBlockage.isChecked(), new IWebServiceListener() {
				@Override
				public void onSuccess(JSONObject jsonResult) {

					try{
						// Status "0" stores the requested state on the vehicle and confirms it,
						// "3" shows blockage_pending and leaves the vehicle flag unchanged, and
						// any other value shows unknown_error. A reply without "status" throws
						// JSONException, which is only printed.
						String status=jsonResult.getString("status");

						if (status.equals("0")) {
							if (tbMotorBlockage.isChecked()) {
								selectedVehicle.setMotorBlockage(true);
								if (!isFinishing())
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
									alertDialogBuilder.setMessage(R.string.motor_did_set);
									alertDialogBuilder.setPositiveButton(R.string.ok, null);
									alertDialogBuilder.setInverseBackgroundForced(false);
									alertDialogBuilder.setCancelable(true);
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							} else {
								selectedVehicle.setMotorBlockage(false);
								if (!isFinishing())
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
									alertDialogBuilder.setMessage(R.string.motor_did_unset);
									alertDialogBuilder.setPositiveButton(R.string.ok, null);
									alertDialogBuilder.setInverseBackgroundForced(false);
									alertDialogBuilder.setCancelable(true);
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							}
						} else if (status.equals("3")){
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
							alertDialogBuilder.setMessage(R.string.blockage_pending);
							alertDialogBuilder.setPositiveButton(R.string.ok, null);
							alertDialogBuilder.setInverseBackgroundForced(false);
							alertDialogBuilder.setCancelable(true);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						} else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
							alertDialogBuilder.setMessage(R.string.unknown_error);
							alertDialogBuilder.setPositiveButton(R.string.ok, null);
							alertDialogBuilder.setInverseBackgroundForced(false);
							alertDialogBuilder.setCancelable(true);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}

					}catch (JSONException e)
					{
						e.printStackTrace();
					}finally
					{
						// The finally block always resets the toggle to the vehicle flag, so the
						// toggle keeps its new position only after status "0"; after "3", another
						// status or a JSON error it goes back.
						tbMotorBlockage.setChecked(selectedVehicle.getMotorBlockage());
					}
				}

				@Override
				public void onError(ServiceError error) {
					// Nothing was applied, so the toggle goes back to the stored state.
					tbMotorBlockage.setChecked(selectedVehicle.getMotorBlockage());
					if (!isFinishing())
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
						alertDialogBuilder.setMessage(R.string.unknown_error);
						alertDialogBuilder.setPositiveButton(R.string.ok, null);
						alertDialogBuilder.setInverseBackgroundForced(false);
						alertDialogBuilder.setCancelable(true);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

				}
			});

			// The result arrives through the listener given above.
			request.execute();

		}

	};
	/**
	 * Sends an alarm set or unset request through telemetryModel and shows the result.
	 */
	OnClickListener onAlarmButtonClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The click has already flipped the toggle: checked means the user asks to set the
			// alarm, unchecked to unset it. On success only a message is shown and the toggle
			// stays where the user put it.
			if (tbAlarm.isChecked())
			{
				Log.d("Details", "Set Alarm");
				telemetryModel.setAlarm(
						new IModelListener() {
							@Override
							public void onModelUpdate() {
								if (!isFinishing())
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
									alertDialogBuilder.setMessage(R.string.alarm_did_set);
									alertDialogBuilder.setPositiveButton(R.string.ok, null);
									alertDialogBuilder.setInverseBackgroundForced(false);
									alertDialogBuilder.setCancelable(true);
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							}

							@Override
							public void onModelError(BaseError error) {
								// The alarm was not set, so the toggle goes back.
								// ERROR_UNSET_ALARM_FAILED gets the generic message. All other codes
								// go to handleError.
								tbAlarm.setChecked(false);
								if (error.getErrorCode()==ServiceError.ERROR_UNSET_ALARM_FAILED)
								{
									if (!isFinishing())
									{
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
										alertDialogBuilder.setMessage(R.string.unknown_error);
										alertDialogBuilder.setPositiveButton(R.string.ok, null);
										alertDialogBuilder.setInverseBackgroundForced(false);
										alertDialogBuilder.setCancelable(true);
										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.show();
									}
								}
								else
								{
									handleError(error);		
								}
							}
						}

						);
			}
			else
			{
				Log.d("Details", "UnSet Alarm");
				telemetryModel.unsetAlarm(
						new IModelListener() {
							@Override
							public void onModelUpdate() {
								if (!isFinishing())
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
									alertDialogBuilder.setMessage(R.string.alarm_did_unset);
									alertDialogBuilder.setPositiveButton(R.string.ok, null);
									alertDialogBuilder.setInverseBackgroundForced(false);
									alertDialogBuilder.setCancelable(true);
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							}

							@Override
							public void onModelError(BaseError error) {
								// Unsetting failed, so the toggle goes back to checked; the error
								// code split matches the set branch.
								tbAlarm.setChecked(true);
								if (error.getErrorCode()==ServiceError.ERROR_UNSET_ALARM_FAILED)
								{
									if (!isFinishing())
									{
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
										alertDialogBuilder.setMessage(R.string.unknown_error);
										alertDialogBuilder.setPositiveButton(R.string.ok, null);
										alertDialogBuilder.setInverseBackgroundForced(false);
										alertDialogBuilder.setCancelable(true);
										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.show();
									}
								}
								else
								{
									handleError(error);		
								}
							}
						}

						);
			
			}
			
		}
	};
	/**
	 * Maps the clicked tab to its TAB_MENU_ constant; a view with another id is ignored and the
	 * tab stays as it is.
	 */
	OnClickListener onTabMenuItemSelected = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			int selectedItem;

			if (id==R.id.llSensors)
			{
				selectedItem = TAB_MENU_SENSORS;
			}
			else if (id==R.id.llReports)
			{
				selectedItem = TAB_MENU_REPORTS;
			}
			else if (id==R.id.llMobilePast)
			{
				selectedItem = TAB_MENU_PAST_LOCATIONS;
			}
			else
			{
				return;
			}

			setSelectedTabMenuItem(selectedItem);
		}

	};

	/**
	 * Opens the shared date dialog for the start or the end label.
	 */
	OnClickListener onDisplayDatePickerClicked = new OnClickListener() {


		@Override
		public void onClick(View v) {

			if (v.getId()==R.id.tvStartDate)
			{
				datePickerExpectedDateType = DATE_PICKER_START_DATE_EXPECTED;
				// showDialog(999) calls onCreateDialog only the first time; later calls reuse that
				// dialog, which keeps the date last set in it.
				showDialog(999);

			}
			else if (v.getId()==R.id.tvEndDate)
			{
				datePickerExpectedDateType = DATE_PICKER_END_DATE_EXPECTED;
				showDialog(999);
			}



		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			
			// DatePicker months count from 0, so picking March gives 2, shown as "03"; the day is
			// padded the same way, so 5 March shows as "05/03/" followed by the year.
			selectedMonth = selectedMonth + 1;

			String selectedMonthStr = ""+selectedMonth;
			String selectedDayStr = ""+selectedDay;

			if (selectedMonth<10)
			{
				selectedMonthStr = "0"+selectedMonth;
			}

			if (selectedDay<10)
			{
				selectedDayStr = "0"+selectedDay;
			}
			if (datePickerExpectedDateType==DATE_PICKER_START_DATE_EXPECTED)
			{
				tvStartDate.setText(getString(R.string.baslangicTarihi)+selectedDayStr+"/"+selectedMonthStr+"/"+selectedYear+" ");
				
				selectedStartCalendar = Calendar.getInstance();
				// Passing selectedMonth-1 returns to the 0-based month that Calendar.set expects;
				// the time 00:00:01 puts the start at the beginning of the chosen day.
				selectedStartCalendar.set(selectedYear, selectedMonth-1, selectedDay, 0, 0, 1);
				
				
			}
			else if (datePickerExpectedDateType==DATE_PICKER_END_DATE_EXPECTED)
			{
				tvEndDate.setText(getString(R.string.bitisTarihi)+selectedDayStr+"/"+selectedMonthStr+"/"+selectedYear+" ");
				
				selectedEndCalendar = Calendar.getInstance();
				// 23:59:59 puts the end at the close of the chosen day, so a range with the same
				// start and end day covers that whole day.
				selectedEndCalendar.set(selectedYear, selectedMonth-1, selectedDay, 23, 59, 59);
				
			}

		}
	};

	/**
	 * Checks the picked range and, when it passes, sends it as DATE_MANUAL.
	 */
	OnClickListener onDatePickerConfirmed = new OnClickListener() {


		@Override
		public void onClick(View v) {
				// Both dates are needed; if either is still null only baslangicBitisTarihiSecin is
				// shown.
				if (selectedStartCalendar!=null && selectedEndCalendar!=null )
			{
				long startDate = selectedStartCalendar.getTimeInMillis();
				long endDate = selectedEndCalendar.getTimeInMillis();
				long now = Calendar.getInstance().getTimeInMillis();
				// Length of the range in days as a float. Start day 1 at 00:00:01 and end day 7 at
				// 23:59:59 gives 6 days plus 86398 seconds, about 6.99998, which passes; ending on
				// day 8 gives about 7.99998, which is rejected below.
				float dayCount = ((float) (selectedEndCalendar.getTimeInMillis() - selectedStartCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
				// Midnight at the start of tomorrow, the limit for the end date.
				Calendar tomorrowStart = new GregorianCalendar();
				tomorrowStart.set(Calendar.HOUR_OF_DAY, 0);
				tomorrowStart.set(Calendar.MINUTE, 0);
				tomorrowStart.set(Calendar.SECOND, 0);
				tomorrowStart.set(Calendar.MILLISECOND, 0);
				tomorrowStart.add(Calendar.DAY_OF_MONTH, 1);
				long tomorrow = tomorrowStart.getTimeInMillis();

				// The checks run in this order, and only the first failing one shows its message;
				// nothing is requested until all pass.
				if (startDate>endDate)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
					alertDialogBuilder.setMessage(R.string.baslangicBitistenSonraOlmaz);
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.setInverseBackgroundForced(false);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else if (startDate>now)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
					alertDialogBuilder.setMessage(R.string.baslangicBugundenSonraOlamaz);
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.setInverseBackgroundForced(false);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else if (endDate>tomorrow)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
					alertDialogBuilder.setMessage(R.string.bitisBugundenSonraOlamaz);
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.setInverseBackgroundForced(false);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else if (dayCount > 7)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
					alertDialogBuilder.setMessage(R.string.yediGundenFazlaOlamaz);
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.setInverseBackgroundForced(false);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else
				{

					// Reports go to reportModel; any other tab, in practice past locations, opens
					// the map.
					if (selectedTabMenuItem == TAB_MENU_REPORTS)
					{	 
						handleReportRequest(DATE_MANUAL);
					}
					else
					{
						handlePastLocationsRequest(DATE_MANUAL);
					}
				}
			}
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleDetailsActivity.this, R.style.CustomDialogTheme);
				alertDialogBuilder.setMessage(R.string.baslangicBitisTarihiSecin);
				alertDialogBuilder.setPositiveButton(R.string.ok, null);
				alertDialogBuilder.setInverseBackgroundForced(false);
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	};

	
	/**
	 * Only id 999 gets a dialog, and any other id returns null. The dialog starts at today's date
	 * and reports the choice to datePickerListener.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 999:
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpDialog = new  DatePickerDialog(this,
					datePickerListener, 
					currentYear, currentMonth, currentDay);

			return dpDialog;
		}
		return null;
	}


	/**
	 * Turns the date choice into start and end strings and asks reportModel for selectedReport.
	 * DATE_MANUAL needs both calendars set, which onDatePickerConfirmed checks before it calls
	 * this; every other code goes to DateUtil as it is.
	 */
	private void handleReportRequest(int selectedDate)
	{
		String startDate="";
		String endDate="";
		
		
		if (selectedDate==DATE_MANUAL)
		{
			startDate = DateUtil.dateAsString(selectedStartCalendar.getTime(), DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART);
			endDate = DateUtil.dateAsString(selectedEndCalendar.getTime(), DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART);
		}
		else
		{
			startDate = DateUtil.dateAsString(selectedDate, DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART);
			endDate = DateUtil.dateAsString(selectedDate, DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART);
		}
				
		// The progress bar stays until the report listener hides it on success or error.
		pbSensorsReportsLoading.setVisibility(View.VISIBLE);
		reportModel.prepareReport(selectedReport, selectedVehicle, startDate, endDate);
		
	}

	/**
	 * Builds the same start and end strings as handleReportRequest and opens
	 * PastLocationsMapActivity with them and the vehicle; no progress bar is shown.
	 */
	private void handlePastLocationsRequest(int selectedDate)
	{
		String startDate = "";
		String endDate = "";
		
		if (selectedDate==DATE_MANUAL)
		{
			startDate = DateUtil.dateAsString(selectedStartCalendar.getTime(), DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART);
			endDate = DateUtil.dateAsString(selectedEndCalendar.getTime(), DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART);
		}
		else
		{
			startDate = DateUtil.dateAsString(selectedDate, DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART);
			endDate = DateUtil.dateAsString(selectedDate, DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART);

		}
		
		Intent intPastLocations = new Intent(this, PastLocationsMapActivity.class);
		// Same key that onCreate reads from this activity's own intent.
		intPastLocations.putExtra(T.Intent.EXTRA_VEHICLE, selectedVehicle);
		intPastLocations.putExtra(T.Intent.EXTRA_START_DATE, startDate);
		intPastLocations.putExtra(T.Intent.EXTRA_END_DATE, endDate);
		startActivity(intPastLocations);		
		
	}
	/**
	 * The tab is stored before the display method runs, because displaySelectDateMenu and
	 * displayDatePicker read it to choose the highlight bar. Choosing the sensors tab starts a new
	 * telemetry refresh every time.
	 */
	private void setSelectedTabMenuItem(int selectedItem)
	{
		selectedTabMenuItem = selectedItem;
		pbSensorsReportsLoading.setVisibility(View.INVISIBLE);

		switch (selectedTabMenuItem) {

		case TAB_MENU_REPORTS:
			displaySelectReportMenu();
			break;

			
		case TAB_MENU_PAST_LOCATIONS:
			displaySelectDateMenu();
			break;

		case TAB_MENU_SENSORS:
			displaySensorsMenu();
			break;
			
		}
	}

	/**
	 * Shows the preset date choices, used by the past locations tab and by reports 2 and 4. The
	 * highlight stays on the current tab: reports or past locations, and neither of these two bars
	 * for any other tab.
	 */
	private void displaySelectDateMenu(){
		rlSensorsAlarm.setVisibility(View.INVISIBLE);
		pbSensorsReportsLoading.setVisibility(View.INVISIBLE);

		rlDetailPast.setVisibility(View.VISIBLE);
		llDetailSensors.setVisibility(View.INVISIBLE);
		rlDetailReports.setVisibility(View.INVISIBLE);
		rlDetailPastStartEndDate.setVisibility(View.INVISIBLE);
		viewSensorsBlue.setVisibility(View.INVISIBLE);
		
		
		if (selectedTabMenuItem == TAB_MENU_REPORTS)
		{
			viewReportsBlue.setVisibility(View.VISIBLE);
			viewMobilePastBlue.setVisibility(View.INVISIBLE);
		}
		else if (selectedTabMenuItem == TAB_MENU_PAST_LOCATIONS)
		{
			viewReportsBlue.setVisibility(View.INVISIBLE);
			viewMobilePastBlue.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the report list and marks the reports tab.
	 */
	private void displaySelectReportMenu(){
		rlSensorsAlarm.setVisibility(View.INVISIBLE);

		llDetailSensors.setVisibility(View.INVISIBLE);
		rlDetailReports.setVisibility(View.VISIBLE);
		rlDetailPast.setVisibility(View.INVISIBLE);
		rlDetailPastStartEndDate.setVisibility(View.INVISIBLE);
		viewSensorsBlue.setVisibility(View.INVISIBLE);
		viewMobilePastBlue.setVisibility(View.INVISIBLE);
		viewReportsBlue.setVisibility(View.VISIBLE);
		pbSensorsReportsLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the sensor panel, clears the old rows, disables the alarm toggle and shows the
	 * progress bar before asking for fresh telemetry; the telemetry listener in onCreate undoes
	 * each of these when the answer arrives.
	 */
	private void displaySensorsMenu(){
		rlDetailReports.setVisibility(View.INVISIBLE);
		rlDetailPast.setVisibility(View.INVISIBLE);
		viewSensorsBlue.setVisibility(View.VISIBLE);
		rlDetailPastStartEndDate.setVisibility(View.INVISIBLE);
		viewMobilePastBlue.setVisibility(View.INVISIBLE);
		viewReportsBlue.setVisibility(View.INVISIBLE);
		rlSensorsAlarm.setVisibility(View.VISIBLE);
		llSensorsView.setVisibility(View.VISIBLE);

		if (getString(R.string.motorBlockageEnabled).equals("YES")){

			rlSensorsMotorBlockage.setVisibility(View.VISIBLE);
		}else{
			rlSensorsMotorBlockage.setVisibility(View.GONE);
		}

		if (llSensorsView!=null){
			llSensorsView.removeAllViews();
		}
		llDetailSensors.setVisibility(View.VISIBLE);

		tbAlarm.setClickable(false);
		pbSensorsReportsLoading.setVisibility(View.VISIBLE);
		if (telemetryModel!=null)telemetryModel.updateTelemetryInfo();
	}

	/**
	 * Shows the manual date panel and resets both labels and both calendars, so every manual entry
	 * starts with no dates chosen.
	 */
	private void displayDatePicker(){
		llDetailSensors.setVisibility(View.INVISIBLE);
		rlDetailReports.setVisibility(View.INVISIBLE);
		rlDetailPastStartEndDate.setVisibility(View.INVISIBLE);
		rlDetailPast.setVisibility(View.INVISIBLE);
		rlDetailPastStartEndDate.setVisibility(View.VISIBLE);
		viewSensorsBlue.setVisibility(View.INVISIBLE);
		if (selectedTabMenuItem == TAB_MENU_REPORTS)
		{
			viewReportsBlue.setVisibility(View.VISIBLE);
			viewMobilePastBlue.setVisibility(View.INVISIBLE);
		}
		else if (selectedTabMenuItem == TAB_MENU_PAST_LOCATIONS)
		{
			viewReportsBlue.setVisibility(View.INVISIBLE);
			viewMobilePastBlue.setVisibility(View.VISIBLE);
		}
		tvStartDate.setText(getString(R.string.baslangicTarihi));
		tvEndDate.setText(getString(R.string.bitisTarihi));
		
		selectedStartCalendar = null;
		selectedEndCalendar	= null;

	}


	/**
	 * Back steps out one level: from the reports date menu to the report list, from the manual
	 * date panel to the current tab's first panel, and otherwise closes the activity. On the past
	 * locations tab with the preset menu showing, back closes the activity.
	 */
	@Override
	public void onBackPressed() {
		boolean isDetailTopVisible = rlDetailPast.getVisibility() == View.VISIBLE;
		boolean isDatesPastVisible = rlDetailPastStartEndDate.getVisibility() == View.VISIBLE;

		if ((selectedTabMenuItem == TAB_MENU_REPORTS) && isDetailTopVisible){
			setSelectedTabMenuItem(TAB_MENU_REPORTS);
		}else if (isDatesPastVisible){ 
			setSelectedTabMenuItem(selectedTabMenuItem);
		}else{
			finish();
		}
	}

	
	/**
	 * The action bar back button follows the same rules as onBackPressed.
	 */
	@Override
	protected void onBarBackButtonClick() {
		boolean isDetailTopVisible = rlDetailPast.getVisibility() == View.VISIBLE;
		boolean isDatesPastVisible = rlDetailPastStartEndDate.getVisibility() == View.VISIBLE;
		
		if ((selectedTabMenuItem == TAB_MENU_REPORTS) && isDetailTopVisible){
			setSelectedTabMenuItem(TAB_MENU_REPORTS);
		}else if (isDatesPastVisible){
			setSelectedTabMenuItem(selectedTabMenuItem);
		}else{
			finish();
		}
	}

	
	
}
