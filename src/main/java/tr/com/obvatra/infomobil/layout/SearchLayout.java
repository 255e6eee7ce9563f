package tr.com.obvatra.infomobil.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import tr.com.obvatra.infomobil.R;

/**
 * Root of the action bar layout. While the search field shows, the soft keyboard would take the
 * Back key for itself; this hands it to the search activity instead, which closes search mode.
 */
public class SearchLayout extends LinearLayout {

    private static Activity searchActivity;

    public SearchLayout(Context context) {
        super(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setSearchActivity(Activity activity) {
        searchActivity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (searchActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            View etSearch = findViewById(R.id.etActionBarSearch);
            // Both the down and the up event are kept from the keyboard; the up event closes
            // search mode.
            if (etSearch != null && etSearch.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    searchActivity.onBackPressed();
                }
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
