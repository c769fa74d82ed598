package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.game.briscola.R;

/**
 * Holds the friends list views. The loading indicator is stored as loaderView.
 */
public class FriendsListHolder {

    private static final String TAG = FriendsListHolder.class.getSimpleName();

    public Context context = null;
    public View loaderView = null;
    public View emptyView = null;
    public TextView emptyMessageView = null;
    public RecyclerView recyclerView = null;
    public RecyclerView.Adapter adapter = null;
    public RecyclerView.LayoutManager layoutManager = null;

    private ItemClickListener listener = null;

    public FriendsListHolder(final Activity parentActivity ) {

        final RecyclerView list = (RecyclerView) parentActivity.findViewById(R.id.fb_friends_list);
        final View loadingIndicator = parentActivity.findViewById(R.id.fb_friends_list_loader);

        this.context = parentActivity;
        this.recyclerView = list;
        this.loaderView = loadingIndicator;

        // empty-list advice, bound once its layout is complete
        final View emptyAdvice = parentActivity.findViewById(R.id.fb_friends_list_empty);
        // emptyView and emptyMessageView stay null until the advice view's layout completes,
        // so readers must check them for null before then.
        DeviceUtils.notifyOnLayoutComplete(emptyAdvice, new CompletionCallback() {
            @Override
            public final void onComplete() {
                emptyView = emptyAdvice;
                emptyMessageView = (TextView) parentActivity.findViewById(R.id.fb_no_friends_installed_advice);
                if (emptyMessageView != null) {
                    // The advice text starts out empty once bound.
                    emptyMessageView.setText("");
                }
            }
        });
    }
}
