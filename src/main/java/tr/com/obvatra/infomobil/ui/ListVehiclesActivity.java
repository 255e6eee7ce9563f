/*
 * Shows the user's vehicles in a pull-to-refresh list that a ListVehiclesModel fills and that
 * refreshes itself every minute. The model reports each load through onModelUpdate or
 * onModelError. Loads start from onResume when the data is stale, from pull-to-refresh, from the
 * poll runnable on timerHandler, and from the resume that follows the filter screen.
 * lastUpdateTimeInMillis links these paths so that a recent list is not reloaded. An action-bar
 * search field filters the list by licence plate, and icon buttons open the filter screen, an
 * all-vehicles map, settings or sign-out. On creation it may also fetch and show one server
 * message.
 */
package tr.com.obvatra.infomobil.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.adapter.ListVehiclesAdapter;
import tr.com.obvatra.infomobil.core.BaseActivity;
import tr.com.obvatra.infomobil.core.BaseError;
import tr.com.obvatra.infomobil.core.DataCache;
import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.core.InfoMobilApp;
import tr.com.obvatra.infomobil.core.T;
import tr.com.obvatra.infomobil.domain.UserGroup;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.domain.VehicleStatus;
import tr.com.obvatra.infomobil.layout.SearchLayout;
import tr.com.obvatra.infomobil.model.ListVehiclesModel;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.core.ServiceSession;
import tr.com.obvatra.infomobil.service.request.WSGetMessage;
import tr.com.obvatra.pulltorefreshlistview.PullToRefreshListView;

public class ListVehiclesActivity extends BaseActivity {

	/**
	 * Request code for the filter screen. onActivityResult acts only on a result that carries this
	 * code.
	 */
	static private final int FILTER_PARAMETERS_REQUEST = 1;
	static private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * One minute, in milliseconds. It is both the delay between polls and the age at which
	 * onResume treats the list as stale.
	 */
	static private final long TIMER_INTERVAL = 60000;
	
	private ListVehiclesModel listVehiclesModel;
	private ProgressBar progressBar;
	private PullToRefreshListView listView;
	private SearchLayout searchLayout;
	/**
	 * The -1 start value makes the first onResume reload. currentTime minus -1 is far above 60000,
	 * so the reload branch runs.
	 */
	private long lastUpdateTimeInMillis = -1;
	
	/**
	 * The no-argument Handler binds to the thread that constructs the activity, the main thread,
	 * so the poll runnable and its UI work run there.
	 */
	Handler timerHandler = new Handler();
	/**
	 * Polling repeats only because each successful model update in the foreground posts this
	 * runnable again. An error, or an update with null vehicles, leaves polling stopped until the
	 * next resume or pull-to-refresh.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("TIMER", "run");
			listVehiclesModel.updateVehicles();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_vehicles);

		getActionBar().hide();
		initializeActionBar();
		findViews();
		initializeListView();
		initializeSearchBar();
		
		// The spinner stays visible until the first model callback hides it. If an update comes
		// back with null vehicles, the spinner is never hidden.
		progressBar.setVisibility(View.VISIBLE);
		
		listVehiclesModel = new ListVehiclesModel(new IModelListener() {

			@Override
			public void onModelUpdate() {

				if (listVehiclesModel.getVehicles() != null) {
					
					Mint.leaveBreadcrumb("onModelUpdate Result Vehicle IDs: " + listVehiclesModel.getVehicleIDs());
					progressBar.setVisibility(View.INVISIBLE);
					// A new adapter is built on every successful update rather than refreshing the
					// old one, so the list always shows the model's current vehicle list.
					ListVehiclesAdapter adapter = new ListVehiclesAdapter(ListVehiclesActivity.this,
							   											  listVehiclesModel.getVehicles());
					listView.setAdapter(adapter);
					// Ends the pull-to-refresh animation. Loads that did not come from a pull also
					// reach this call.
					listView.onRefreshComplete();
					
					// onResume compares against this time to decide between a reload and re-arming
					// the poll.
					lastUpdateTimeInMillis = System.currentTimeMillis();
					
					// Remove previous timer handlers.
					Log.d("TIMER", "postDelayed");
					// Removing first keeps at most one pending poll, even when an update arrives
					// while one is already scheduled. An update that arrives after onPause
					// schedules none; onResume re-arms it.
					timerHandler.removeCallbacks(timerRunnable);
					if (!isPaused)
						timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
				}
			}

			@Override
			public void onModelError(BaseError error) {
				Mint.leaveBreadcrumb("listVehiclesModel onModelError ErrorCode:  " + error.getErrorCode());
				progressBar.setVisibility(View.INVISIBLE);
				// Both error paths reset the spinner and the pull indicator, so the screen does
				// not stay in a loading state.
				listView.onRefreshComplete();
				// A parse error is what an answer with no vehicles gives: no vehicle matches the
				// search criteria.
				if (error.getErrorCode() == ServiceError.ERROR_PARSE_JSON) {
					
					// Cancelling here keeps a pending poll from reloading the same empty result
					// behind the dialog. No new poll is scheduled on this path.
					timerHandler.removeCallbacks(timerRunnable);
					
		        	// The dialog is skipped while the activity is finishing, so it is never
		        	// attached to a window that is being torn down.
		        	if (!isFinishing()) {
			    		
			        	AlertDialog.Builder builder = new AlertDialog.Builder(ListVehiclesActivity.this, R.style.CustomDialogTheme);
			    		builder.setMessage(R.string.aramaKriterineUygunSonucYok);
			    		builder.setPositiveButton(R.string.ok, new  DialogInterface.OnClickListener() {
			    				
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					
			    					// "Yes" drops every filter, including the plate text in the
			    					// model, and reloads the full list. "No" only dismisses the
			    					// dialog, and polling stays stopped.
			    					listVehiclesModel.clearAllFilters();
			    					listVehiclesModel.updateVehicles();
			    				}
			    			  }).setNegativeButton(getString(R.string.no), null);
			    		builder.setCancelable(true);
		        		builder.create().show();
		        	}
				} else {
					// Other errors go to the shared BaseActivity handling. They also leave the
					// poll unscheduled until the next resume or pull.
					ListVehiclesActivity.this.handleError(error);
				}
			}
		});
		
		// shouldDisplayMessage lives on the Application object, so its value outlives this
		// activity and is shared with every screen that reads it.
		final InfoMobilApp app = (InfoMobilApp) getApplication();
		if (app.shouldDisplayMessage) {
			
			WSGetMessage request = new WSGetMessage(new IWebServiceListener() {
				
				@Override
				public void onSuccess(JSONObject result) {
					
					try {
						JSONArray jsonArray = result.getJSONArray("messages");
						if (jsonArray.length() > 0 && !isFinishing()) {
							// Only the first entry of "messages" is shown. getString throws if
							// "title" or "body" is missing, and the catch below swallows it.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String title = jsonObject.getString("title");
							String body = jsonObject.getString("body");
							
							// The flag is cleared only when a message was actually shown. An empty
							// list, a closed screen, a parse failure or a service error leaves it
							// set, so the request is made again the next time this activity is created.
							app.shouldDisplayMessage = false;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ListVehiclesActivity.this, R.style.CustomDialogTheme);
							builder.setTitle(title);
							builder.setMessage(body);
							builder.setNegativeButton(getString(R.string.ok), null);
							builder.setCancelable(true);
							builder.create().show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(ServiceError serviceError) {
					Log.d("", "");
				}
			});
			request.execute();
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Each resume scrolls the list back to the top.
		listView.setSelection(0);
		
		long currentTime = System.currentTimeMillis();
		
		// Example: if the last update was 20 s ago, 20000 < 60000, so the else branch arms a full
		// 60 s poll, and the next poll comes 80 s after that update. onActivityResult sets the
		// last-update time to 0 so this test passes after filtering.
		if ((currentTime - lastUpdateTimeInMillis) >= TIMER_INTERVAL) {
			
			progressBar.setVisibility(View.VISIBLE);
			listVehiclesModel.updateVehicles();	
			
		} else {
			
			// Timer will be set.
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIMER", "removeCallbacks");
		// Polling stops while the activity is not in the foreground. onResume restarts it.
		timerHandler.removeCallbacks(timerRunnable);
		
		if (getActionBar().isShowing()) {
			
			getActionBar().hide();
			etActionBarSearch.setVisibility(View.INVISIBLE);
			// Clearing the text fires the TextWatcher in initializeSearchBar, which also resets
			// the model's plate filter to the empty string.
			etActionBarSearch.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etActionBarSearch.getWindowToken(), 0);
		}
	}

	@Override
	protected void onFilterButtonClick() {
		Mint.leaveBreadcrumb(TAG + " onFilterButtonClick");
		Intent intent = new Intent(this, FilterParametersActivity.class);
		// The current filters go to the filter screen so it can show them as selected. The new
		// choices come back through onActivityResult.
		intent.putExtra(T.Intent.EXTRA_SELECTED_USER_GROUP, listVehiclesModel.getUserGroupFilter());
		intent.putExtra(T.Intent.EXTRA_SELECTED_VEHICLE_STATUS, listVehiclesModel.getVehicleStatusFilter());
		startActivityForResult(intent, FILTER_PARAMETERS_REQUEST);
	}

	@Override
	protected void onDisplayAllVehiclesButtonClick() {
		Mint.leaveBreadcrumb(TAG + " onDisplayAllVehiclesButtonClick");
		Intent intent = new Intent(this, AllVehiclesMapActivity.class);
		// The model's vehicle positions are sent under the EXTRA_VEHICLE_IDS key, which is the key
		// AllVehiclesMapActivity must read.
		intent.putExtra(T.Intent.EXTRA_VEHICLE_IDS, listVehiclesModel.getVehiclePositions());
		startActivity(intent);
	}

	@Override
	protected void onRightBarButtonClick() {
		Mint.leaveBreadcrumb(TAG + " onRightBarButtonClick");
		getActionBar().hide();
		etActionBarSearch.setVisibility(View.INVISIBLE);
		// Like the other search-closing paths, the empty text goes through the TextWatcher and
		// clears the plate filter. This path also hides the done/cancel label.
		etActionBarSearch.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etActionBarSearch.getWindowToken(), 0);
		tvActionBarFilterRightDoneOrCancel.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSearchBarClicked() {
		Mint.leaveBreadcrumb(TAG + " onSearchBarClicked");
		// .hide() was called earlier to hide action bar. show() makes it visible again.
		getActionBar().show();
		
		// In search mode the icon buttons are hidden, leaving only the text field and a cancel
		// label. onRightBarButtonClick, onPause and onBackPressed undo this by hiding the whole
		// bar.
		ivActionBarFilter.setVisibility(View.INVISIBLE);
		ivActionBarBack.setVisibility(View.INVISIBLE);
		ivActionBarExit.setVisibility(View.INVISIBLE);
		ivActionBarSearch.setVisibility(View.INVISIBLE);
		ivActionBarShowMap.setVisibility(View.INVISIBLE);
		etActionBarSearch.setVisibility(View.VISIBLE);
		etActionBarSearch.requestFocus();
		tvActionBarFilterRightDoneOrCancel.setVisibility(View.VISIBLE);
		tvActionBarFilterRightDoneOrCancel.setText(R.string.cancel);
		tvActionBarFilterLeft.setText(R.string.cancel);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // SHOW_IMPLICIT asks for the keyboard without forcing it, right after the field has taken
	    // focus.
	    imm.showSoftInput(etActionBarSearch, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected void onSignOutButtonClick() {
		Mint.leaveBreadcrumb(TAG + " onSignOutButtonClick");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		builder.setMessage(R.string.LogOutMessage);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Yes clears the service session and the shared data cache before finishing this
				// screen and opening sign-in. No just dismisses the dialog.
				ServiceSession.getInstance().clearSession();
				DataCache.getInstance().clearAll();
				Intent intent = new Intent(ListVehiclesActivity.this, SignInActivity.class);
				finish();
				startActivity(intent);
			}
		       }).setNegativeButton(getString(R.string.no), null);
		builder.setCancelable(true);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private boolean checkPlayServices() {
		
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        }
	        return false;
	    }
	    return true;
	}

	@Override
	protected void onSettingsButtonClicked() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	private void initializeListView() {
		
		TextView footerView = new TextView(this);
		// setHeight takes pixels, so the footer adds a fixed 10-pixel gap after the last row.
		footerView.setHeight(10);
		
		listView.addFooterView(footerView);
		listView.setShowLastUpdatedText(true);
		listView.setTextPullToRefresh(getResources().getString(R.string.guncellemekIcinAsagiCek));
		listView.setTextReleaseToRefresh(getResources().getString(R.string.guncellemekIcinBirak));
		listView.setTextRefreshing(getResources().getString(R.string.guncelleniyor));
		listView.setLastUpdatedText(getResources().getString(R.string.sonGuncelleme));
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
		    public void onRefresh() {
				Mint.leaveBreadcrumb(TAG + " ");
				
				// Any pending poll is cancelled before the manual reload. A successful result
				// schedules a fresh one, so the two paths never run side by side.
				timerHandler.removeCallbacks(timerRunnable);
				progressBar.setVisibility(View.VISIBLE);
				listVehiclesModel.updateVehicles();
		    }
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Mint.leaveBreadcrumb(TAG + "ListView onItemClick Position: " + position);
				
				// A position of -1 is only reported as an exception and opens nothing.
				if (position != -1) {
					
					// The position indexes straight into the model's current list, which the
					// adapter set in onModelUpdate also shows.
					Vehicle vehicle = listVehiclesModel.getVehicles().get(position);
					if (vehicle != null) {
						Intent intent = new Intent(ListVehiclesActivity.this, VehicleMapActivity.class);
						intent.putExtra(T.Intent.EXTRA_VEHICLE, vehicle);
						startActivity(intent);
					} else {
						Mint.leaveBreadcrumb("ListView onItemClick VEHICLE IS NULL");
					}
				} else {
					Mint.logException(new NegativeArraySizeException());
				}
			}
		});
	}

	private void initializeSearchBar() {
		SearchLayout.setSearchActivity(this);

		etActionBarSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled: it applies the filter and closes
				// the keyboard. Returning false for other actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Mint.leaveBreadcrumb(TAG + " setOnEditorActionListener: " + etActionBarSearch.getText().toString());
					String licencePlateNumber = etActionBarSearch.getText().toString();
					listVehiclesModel.setLicenceNumberFilter(licencePlateNumber);
					listVehiclesModel.executeLicencePlateFilter();
					
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etActionBarSearch.getWindowToken(), 0);
					
					return true;
				}
				return false;
			}
		});
		etActionBarSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				Mint.leaveBreadcrumb(TAG + " afterTextChanged " + etActionBarSearch.getText().toString());
				String licencePlateNumber = etActionBarSearch.getText().toString();
				listVehiclesModel.setLicenceNumberFilter(licencePlateNumber);
				listVehiclesModel.executeLicencePlateFilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	private void findViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
	}

	@Override
	protected void initializeActionBar() {
		super.initializeActionBar();
		
		// Buttons of the initial action bar.
		ImageView ivActionBarSearch2 = (ImageView) findViewById(R.id.ivActionBarSearch2);
		// The ...2 image views are routed to the same handlers the base class uses for its
		// action-bar buttons, so both sets of controls behave the same.
		ivActionBarSearch2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSearchBarClicked();
			}
		});
		
		ImageView ivActionBarFilter2 = (ImageView) findViewById(R.id.ivActionBarFilter2);
		ivActionBarFilter2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onFilterButtonClick();
			}
		});
		
		ImageView ivActionBarShowMap2 = (ImageView) findViewById(R.id.ivActionBarShowMap2);
		ivActionBarShowMap2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onDisplayAllVehiclesButtonClick();
			}
		});
		
		ImageView ivActionBarExit2 = (ImageView) findViewById(R.id.ivActionBarExit2);
		ivActionBarExit2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSignOutButtonClick();
			}
		});
		
		ImageView ivActionBarSettings2 = (ImageView) findViewById(R.id.ivActionBarSettings2);
		ivActionBarSettings2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSettingsButtonClicked();
			}
		});
		if ("InfoMobilPro".contains("Zain")) {
			ivActionBarSettings2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled filter screen, or any other request, changes nothing. Only RESULT_OK
		// replaces the filters.
		if (requestCode == FILTER_PARAMETERS_REQUEST && resultCode == RESULT_OK) {
			
			Mint.leaveBreadcrumb(TAG + " onActivityResult");
			// Clearing first means any filter the screen did not return, whether group or status,
			// ends up unset rather than kept from before.
			listVehiclesModel.clearAllFilters();
			
			Parcelable parcelableUserGroup = data.getParcelableExtra(T.Intent.EXTRA_SELECTED_USER_GROUP);
			Parcelable parcelableVehicleStatus = data.getParcelableExtra(T.Intent.EXTRA_SELECTED_VEHICLE_STATUS);
			
			if (parcelableUserGroup != null) {
				UserGroup userGroup = (UserGroup) parcelableUserGroup;
				listVehiclesModel.setUserGroupFilter(userGroup);
				Mint.leaveBreadcrumb("UserGroup: " + userGroup.getGroupName());
			}
			
			if (parcelableVehicleStatus != null) {
				VehicleStatus vehicleStatus = (VehicleStatus) parcelableVehicleStatus;
				listVehiclesModel.setVehicleStatusFilter(vehicleStatus);
				Mint.leaveBreadcrumb("VehicleStatus: " + vehicleStatus.getName());
			}
			
			// Zero makes the elapsed-time check in onResume, which runs after this method, see far
			// more than 60000 ms. The list then reloads with the new filters.
			lastUpdateTimeInMillis = 0;
		}
	}
	@Override
	public void onBackPressed() {

		// The first back press closes search mode and clears the plate filter through the
		// TextWatcher. Only a back press with the bar hidden leaves the screen.
		if (getActionBar().isShowing()) {
			
			getActionBar().hide();
			etActionBarSearch.setVisibility(View.INVISIBLE);
			etActionBarSearch.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etActionBarSearch.getWindowToken(), 0);
			
		} else {
			
			super.onBackPressed();	
		}
	}
}
