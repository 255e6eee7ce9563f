/*
 * Turns downward drags at the top of a list into refresh requests, all driven from onTouchEvent.
 * The touch handler moves a single state field between pull, release and refreshing. Every change
 * goes through updateHeader, which rewrites the header row built once in the constructors. The
 * refreshing state lasts until the owner calls onRefreshComplete, which also stamps the time shown
 * on the second header line. Item clicks are renumbered so callers see positions without the
 * header.
 */
package tr.com.obvatra.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a header row that starts a refresh when the list is pulled down from its top
 * and let go. The header texts come from the setters.
 */
public class PullToRefreshListView extends ListView {

    /**
     * Called once per armed release, on the thread that delivers touch events, after the header
     * already shows the refreshing text.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Values of state. Touch handling moves freely between the first two; STATE_REFRESHING is
     * entered only on release and left only through onRefreshComplete.
     */
    private static final int STATE_PULL_TO_REFRESH = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Pull distance past which letting go starts a refresh. Taken from the display density rather
     * than the header's measured height, which may still be 0.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    private TextView tvHeaderState;
    private TextView tvHeaderLastUpdated;

    /**
     * Header texts, all null until their setters run; every setter redraws the header at once, so
     * a change shows even in the middle of a pull.
     */
    private String textPullToRefresh;
    private String textReleaseToRefresh;
    private String textRefreshing;
    private String lastUpdatedText;
    private boolean showLastUpdatedText;
    // HH:mm of the last completed refresh; null until the first one.
    private String lastUpdatedTime;

    /**
     * Starts at rest, and field initialisers run before the constructor body, so initializeHeader
     * already sees this value.
     */
    private int state = STATE_PULL_TO_REFRESH;
    /**
     * Pixel distance, fixed in initializeHeader: at density 2.0 it is 60 × 2 = 120 px.
     */
    private float pullThreshold;
    /**
     * Y of the latest ACTION_DOWN in view coordinates; move distances are measured from it, not
     * from the previous move.
     */
    private float downY;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        initializeHeader();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeHeader();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeHeader();
    }

    /**
     * Shared by all three constructors, so the header exists however the view is created; it must
     * run before any setter, since setters write into the two TextViews.
     */
    private void initializeHeader() {
        float density = getResources().getDisplayMetrics().density;
        pullThreshold = PULL_THRESHOLD_DP * density;
        // 10 dp of top and bottom padding, for example 20 px at density 2.0.
        int padding = (int) (10 * density);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);

        tvHeaderState = new TextView(getContext());
        tvHeaderState.setGravity(Gravity.CENTER);
        header.addView(tvHeaderState);

        tvHeaderLastUpdated = new TextView(getContext());
        tvHeaderLastUpdated.setGravity(Gravity.CENTER);
        header.addView(tvHeaderLastUpdated);

        // Not selectable, so tapping the header does not count as an item click.
        addHeaderView(header, null, false);
        updateHeader();
    }

    /**
     * Brings both header lines in line with the current fields; it only sets text and visibility,
     * so calling it again with unchanged fields changes nothing.
     */
    private void updateHeader() {
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                tvHeaderState.setText(textPullToRefresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                tvHeaderState.setText(textReleaseToRefresh);
                break;
            case STATE_REFRESHING:
                tvHeaderState.setText(textRefreshing);
                break;
        }

        // The second line stays hidden until the flag is on and a refresh has completed; with
        // lastUpdatedText "Updated" and time "15:30" it reads "Updated 15:30".
        if (showLastUpdatedText && lastUpdatedTime != null) {
            tvHeaderLastUpdated.setText(lastUpdatedText + " " + lastUpdatedTime);
            tvHeaderLastUpdated.setVisibility(View.VISIBLE);
        } else {
            tvHeaderLastUpdated.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only a pull that starts with the top of the list in view counts.
                if (state != STATE_REFRESHING && getFirstVisiblePosition() == 0) {
                    // The distance is recomputed on every move, so dragging back up below the
                    // threshold returns to STATE_PULL_TO_REFRESH; with a 120 px threshold, a down
                    // at y=40 and a move to y=170 give 130 and arm the release.
                    int newState = (event.getY() - downY > pullThreshold)
                            ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                    // Redraw only when the state changes, not on every move event.
                    if (newState != state) {
                        state = newState;
                        updateHeader();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Letting go below the threshold does nothing. Past it, the header shows the
                // refreshing text before the listener runs, and the state stays refreshing until
                // onRefreshComplete.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    state = STATE_REFRESHING;
                    updateHeader();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes; it only drops an armed release back to
                // rest.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    state = STATE_PULL_TO_REFRESH;
                    updateHeader();
                }
                break;
        }
        // The event is always passed on, so the list keeps scrolling and handling clicks as usual
        // during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Puts the header back at rest and records the time shown in the last-updated label.
     */
    public void onRefreshComplete() {
        // Resets even if no refresh is running; the time comes from the device clock in 24-hour
        // form at the moment of the call.
        state = STATE_PULL_TO_REFRESH;
        lastUpdatedTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        updateHeader();
    }

    /**
     * The listener gets positions counted without the header. The header and the footers give
     * -1.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Null clears the listener directly instead of wrapping it.
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, five items and one footer, getCount() is 7. Position 0 gives
                // -1, positions 1 to 5 give 0 to 4, and position 6 meets 6 >= 7 - 1 and gives -1.
                int itemPosition = position - getHeaderViewsCount();
                if (itemPosition < 0 || position >= getCount() - getFooterViewsCount()) {
                    itemPosition = -1;
                }
                listener.onItemClick(parent, view, itemPosition, id);
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Each text setter stores the value and redraws, so the texts may be set in any order after
     * construction.
     */
    public void setTextPullToRefresh(String textPullToRefresh) {
        this.textPullToRefresh = textPullToRefresh;
        updateHeader();
    }

    public void setTextReleaseToRefresh(String textReleaseToRefresh) {
        this.textReleaseToRefresh = textReleaseToRefresh;
        updateHeader();
    }

    public void setTextRefreshing(String textRefreshing) {
        this.textRefreshing = textRefreshing;
        updateHeader();
    }

    public void setLastUpdatedText(String lastUpdatedText) {
        this.lastUpdatedText = lastUpdatedText;
        updateHeader();
    }

    public void setShowLastUpdatedText(boolean showLastUpdatedText) {
        this.showLastUpdatedText = showLastUpdatedText;
        updateHeader();
    }
}
