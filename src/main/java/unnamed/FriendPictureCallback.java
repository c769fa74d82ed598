/*
 * Completion callback for loading a friend's avatar, created for each bound row together with that
 * row's view holder. Both outcomes only build message strings and change no views.
 */
package unnamed;

final class FriendPictureCallback implements PicassoCallback {

    final FriendsAdapter.FriendViewHolder viewHolder;

    FriendPictureCallback(FriendsAdapter.FriendViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onSuccess() {
        String s = new StringBuilder(FriendsAdapter.TAG).toString();

        String.format("onBindViewHolder(): picasso onSuccess()");
    }

    @Override
    public final void onError() {
        String s = new StringBuilder(FriendsAdapter.TAG).toString();

        String.format("onBindViewHolder(): picasso onError()");
    }

}
