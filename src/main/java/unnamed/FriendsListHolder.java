package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the friends list views. The loading indicator is stored as emptyView.
 */
public class FriendsListHolder {

    private static final String TAG = FriendsListHolder.class.getSimpleName();

    public Activity activity = null;
    public View emptyView = null;
    public View emptyAdviceView = null;
    public TextView emptyAdviceText = null;
    public RecyclerView friendsList = null;
    public RecyclerView.Adapter adapter = null;
    public RecyclerView.LayoutManager layoutManager = null;

    private ItemClickListener listener = null;

    public FriendsListHolder(final Activity parentActivity ) {

        final RecyclerView list = (RecyclerView) parentActivity.findViewById(R.id.fb_friends_list);
        final View loadingIndicator = parentActivity.findViewById(R.id.fb_friends_list_loader);

        this.friendsList = list;
        this.emptyView = loadingIndicator;

        // empty-list advice, bound once its layout is complete
        final View emptyAdvice = parentActivity.findViewById(R.id.fb_friends_list_empty);
        // emptyAdviceView and emptyAdviceText stay null until the advice view's layout completes,
        // so readers must check them for null before then.
        DeviceUtils.notifyOnLayoutComplete(emptyAdvice, new AnimationCallback() {
            @Override
            public final void onComplete() {
                emptyAdviceView = emptyAdvice;
                emptyAdviceText = (TextView) parentActivity.findViewById(R.id.fb_no_friends_installed_advice);
                if (emptyAdviceText != null) {
                    // The advice text starts out empty once bound.
                    emptyAdviceText.setText("");
                }
            }
        });
    }
}
