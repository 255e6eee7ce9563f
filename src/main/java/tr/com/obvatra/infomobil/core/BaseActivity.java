package tr.com.obvatra.infomobil.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.core.ServiceSession;
import tr.com.obvatra.infomobil.ui.SignInActivity;

/**
 * Base of every screen. Puts the shared action bar layout in place and shows service errors.
 */
public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();
    protected final Activity mActivity = this;
    // Set by VehicleMapActivity when it opens.
    protected boolean shouldUpdateLocation;
    // True between onPause and onResume; a reply that comes then schedules no further polling.
    protected boolean isPaused;

    protected ImageView ivActionBarBack;
    protected TextView tvActionBarTitle;
    protected ImageView ivActionBarFilter;
    protected ImageView ivActionBarSearch;
    protected ImageView ivActionBarShowMap;
    protected ImageView ivActionBarExit;
    protected EditText etActionBarSearch;
    protected TextView tvActionBarFilterLeft;
    protected TextView tvActionBarFilterRightDoneOrCancel;
    protected Button btnLicenceNumbers;

    private View.OnClickListener onActionBarItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ivActionBarBack) {
                onBarBackButtonClick();
            } else if (view == ivActionBarFilter) {
                onFilterButtonClick();
            } else if (view == ivActionBarSearch) {
                onSearchBarClicked();
            } else if (view == ivActionBarShowMap) {
                onDisplayAllVehiclesButtonClick();
            } else if (view == ivActionBarExit) {
                onSignOutButtonClick();
            } else if (view == tvActionBarFilterRightDoneOrCancel) {
                onRightBarButtonClick();
            }
        }
    };

    /**
     * Sets R.layout.action_bar as the action bar's custom view and binds its items. Every item
     * starts hidden in the layout, and each screen shows the ones it uses.
     */
    protected void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ivActionBarBack = (ImageView) actionBarView.findViewById(R.id.ivActionBarBack);
        tvActionBarTitle = (TextView) actionBarView.findViewById(R.id.tvActionBarTitle);
        ivActionBarFilter = (ImageView) actionBarView.findViewById(R.id.ivActionBarFilter);
        ivActionBarSearch = (ImageView) actionBarView.findViewById(R.id.ivActionBarSearch);
        ivActionBarShowMap = (ImageView) actionBarView.findViewById(R.id.ivActionBarShowMap);
        ivActionBarExit = (ImageView) actionBarView.findViewById(R.id.ivActionBarExit);
        etActionBarSearch = (EditText) actionBarView.findViewById(R.id.etActionBarSearch);
        tvActionBarFilterLeft = (TextView) actionBarView.findViewById(R.id.tvActionBarFilterLeft);
        tvActionBarFilterRightDoneOrCancel = (TextView) actionBarView.findViewById(R.id.tvActionBarFilterRightDoneOrCancel);
        btnLicenceNumbers = (Button) actionBarView.findViewById(R.id.btnLicenceNumbers);

        // btnLicenceNumbers gets its click listener from AllVehiclesMapActivity.
        ivActionBarBack.setOnClickListener(onActionBarItemClicked);
        ivActionBarFilter.setOnClickListener(onActionBarItemClicked);
        ivActionBarSearch.setOnClickListener(onActionBarItemClicked);
        ivActionBarShowMap.setOnClickListener(onActionBarItemClicked);
        ivActionBarExit.setOnClickListener(onActionBarItemClicked);
        tvActionBarFilterRightDoneOrCancel.setOnClickListener(onActionBarItemClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Action bar hooks, empty here. Screens override the ones whose items they show.
     */
    protected void onBarBackButtonClick() {
    }

    protected void onFilterButtonClick() {
    }

    protected void onSearchBarClicked() {
    }

    protected void onDisplayAllVehiclesButtonClick() {
    }

    protected void onSignOutButtonClick() {
    }

    protected void onRightBarButtonClick() {
    }

    protected void onSettingsButtonClicked() {
    }

    /**
     * Shows a dialog for the error's ServiceError code. An invalid session clears the saved
     * session and opens the sign-in screen when OK is pressed. Errors that are not ServiceErrors
     * get the unknown error message.
     */
    public void handleError(BaseError error) {
        // Showing a dialog on a finishing activity can fail.
        if (isFinishing())
            return;

        int errorCode = (error instanceof ServiceError) ? error.getErrorCode() : -1;
        DialogInterface.OnClickListener onOkClicked = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        switch (errorCode) {
            case ServiceError.ERROR_INVALID_SESSION:
                builder.setMessage(R.string.error_invalid_session);
                onOkClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceSession.getInstance().clearSession();
                        startActivity(new Intent(BaseActivity.this, SignInActivity.class));
                        finish();
                    }
                };
                break;
            case ServiceError.ERROR_NO_INTERNET:
                builder.setMessage(R.string.error_no_connection);
                break;
            case ServiceError.ERROR_SERVER_ERROR:
            case ServiceError.ERROR_PARSE_JSON:
                builder.setMessage(R.string.error_server);
                break;
            default:
                builder.setMessage(R.string.unknown_error);
                break;
        }
        builder.setPositiveButton(R.string.ok, onOkClicked);
        // The invalid session dialog can only be left through OK, which goes to sign-in.
        builder.setCancelable(onOkClicked == null);
        builder.create().show();
    }
}
