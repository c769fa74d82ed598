package unnamed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * List view controller is a utility class which provides interface to basic
 * functions of a RecyclerView, separating the functional code off the main view.
 */
public class ListViewController {

    @SuppressWarnings("unused")
    private static final String TAG = ListViewController.class.getSimpleName();

    private Activity activity = null; // activity
    private View loadingView = null; // progressing, please wait view
    private View emptyView = null; // set this visible when we don't have any data
    private TextView emptyTextView = null; // set text of empty view
    private RecyclerView recyclerView = null; // list view
    public RecyclerView.Adapter adapter = null; // data set
    private RecyclerView.LayoutManager layoutManager = null;
    public ItemClickListener listener = null; // called on click

    public ListViewController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the RecyclerView which shows the data.
     */
    public final void setRecyclerView(View listView) {
        this.recyclerView = (RecyclerView) listView;
        // With no loading view, showData() skips the loading step entirely.
        this.loadingView = null; // No loading view for RecyclerView
    }

    public final void hideRecyclerView() {
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the top listView view with data
     */
    public final void showData() {

        // The adapter must be a DeviceListAdapter and be set before this call, or the cast fails.
        List<BluetoothDeviceInfo> items = ((DeviceListAdapter) adapter).items;

        StringBuilder s = new StringBuilder("showData: ");
        s.append("list size: ")
                .append(items == null ? "null" : (Object) items.size());

        String.format(s.toString());

        // One-time setup on the first showData(). Later calls only re-attach the adapter.
        if (layoutManager == null) {
            recyclerView.setHasFixedSize(true); // cache view sizes
            layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(null); // no animation
        }

        // Re-attaching the adapter on every call rebinds all rows.
        recyclerView.setAdapter(adapter); // update recyclerView

        // Hide loading view
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // A null or empty list hides the RecyclerView and falls through to the empty view.
        if (items != null && items.size() > 0) {
            ImageUtils.fadeInShow(recyclerView, 200L, 0L);

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);

            // Show empty view with message
            if (emptyView != null) {
                // The empty view is shown only if its text already has content. emptyTextView must
                // be set whenever emptyView is.
                if (emptyTextView.getText().length() > 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                ((View) emptyView.getParent()).setBackgroundDrawable(null);
            }
        }
    }
}
