/*
 * Supplies RecyclerView rows for a list of users, each with a shortened name, a circular avatar
 * and either a play or an invite button. onCreateViewHolder inflates the friend item layout and
 * wires both buttons to the holder. onBindViewHolder stores the user, picks the button by whether
 * the user is an app user, and starts an asynchronous avatar request with a placeholder image.
 * Both buttons hand the bound user to the same ItemClickListener, which must tell play from invite
 * by the user itself.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.common.facebook.User;
import com.application.game.briscola.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides views to RecyclerView with facebook friends data
 *
 */
public class FriendsAdapter extends RecyclerView.Adapter {

    static final String TAG = FriendsAdapter.class.getSimpleName();

    /**
     * Kept as passed; getItemCount and onBindViewHolder read it directly.
     */
    public List<User> users; // data set
    private ItemClickListener listener = null; // called on item click

    private FriendsAdapter(List<User> objects) {
        this.users = objects;
    }

    public FriendsAdapter(List<User> objects, ItemClickListener listener) {
        this(objects);
        this.listener = listener;

        String.format("FriendsAdapter: new(): attached %d elements",
                objects == null ? 0 : objects.size());
    }

    /**
     * Implements a simple ViewHolder pattern
     */
    public final class FriendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView nameView;
        final ImageView avatarView;
        final TextView playButton;
        final TextView inviteButton;
        /**
         * Replaced on every bind, so a click reports the user the recycled row shows now.
         */
        User user;

        public FriendViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.fb_user_fullname);
            avatarView = (ImageView) view.findViewById(R.id.fb_user_picture);
            playButton = (TextView) view.findViewById(R.id.fb_badge_play_button);
            inviteButton = (TextView) view.findViewById(R.id.fb_badge_invite_button);

            playButton.setOnClickListener(this);
            // Both buttons share one handler, and the clicked view is not checked.
            inviteButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(user);
            }
        }
    }

    /**
     * Creates views from view holder
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int index) {

        FriendViewHolder holder = (FriendViewHolder) viewHolder; // cast
        final User item = users.get(index);

        holder.user = item;

        String.format("bind(): item=%s", item);

        // Exactly one button is visible. Both are set on every bind so a recycled row never keeps
        // the previous user's choice.
        if (!item.isAppUser()) {
            holder.playButton.setVisibility(View.GONE);
            holder.inviteButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.inviteButton.setVisibility(View.GONE);
        }

        final String fullname = item.name;
        // Example: " Ann Marie Smith " trims and splits on whitespace to three words, giving "Ann
        // M.". A single word such as "Ann" leaves the name as it was given, untrimmed.
        final String[] first_last_name = item.name.trim().split("\\s+");
        final boolean first_and_last_name_split_ok = first_last_name.length > 1;
        final String nameViewText = first_and_last_name_split_ok ? String.format("%s %s.",
                first_last_name[0], first_last_name[1].substring(0, 1)) : fullname;

        holder.nameView.setText(nameViewText);

        // A user without a picture gets no image request.
        if (item.hasPicture()) {
            ImageRequest request;
            PicassoCallback picassoCallback;

            final ImageLoader imageLoader = ImageLoader.getInstance(holder.avatarView.getContext());
            final String url = item.getPictureUrl();

            // A null URL still builds a request with a null Uri. A blank URL throws
            // IllegalArgumentException out of binding.
            if (url == null) {
                request = new ImageRequest(imageLoader, null);
            } else {
                if (url.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                request = new ImageRequest(imageLoader, Uri.parse(url));
            }

            ImageTransformation transformer = new CircleTransformation();
            ImageRequestData.ImageRequestDataBuilder builder = request.builder;

            // The transformation needs a non-null key; the builder's list is created on first use.
            if (transformer.key() == null) {
                throw new IllegalArgumentException("Transformation key must not be null.");
            }
            if (builder.transformations == null) {
                builder.transformations = new ArrayList<>(2);
            }
            builder.transformations.add(transformer);

            final int resId = R.drawable.fb_anon;

            /* specify local placeholder resource */
            if (!request.setPlaceholder) {
                // The placeholder must be allowed, must be a non-zero resource, and no placeholder
                // drawable may already be set; fb_anon is then used while loading.
                throw new IllegalStateException("Already explicitly declared as no placeholder.");
            }
            if (resId == 0) {
                throw new IllegalArgumentException("Placeholder image resource invalid.");
            }
            if (request.placeholderDrawable != null) {
                throw new IllegalStateException("Placeholder image already set.");
            }
            request.placeholderResId = resId;

            picassoCallback = new FriendPictureCallback(holder);

            // Loads asynchronously into the avatar view and reports the outcome to
            // FriendPictureCallback.
            request.into(holder.avatarView, picassoCallback); // async
        } else {
            String.format("item %s has no pictureUrl", item);
        }
    }

    /**
     * Creates view holder for data views
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater from;
        View view;
        FriendViewHolder holder;
        // The layout is fixed here, unlike DeviceListAdapter, which takes its layout from the
        // constructor.
        final int resId = R.layout.fb_friend_item;

        from = LayoutInflater.from(parent.getContext());
        view = from.inflate(resId, parent, false);
        holder = new FriendViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

}
