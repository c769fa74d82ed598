/*
 * Builds a dialog that lists the activities able to receive a plain-text ACTION_SEND intent, in a
 * three-column grid. The constructor queries the package manager for matching activities and drops
 * some of them by label. It hands the rest to AppListAdapter together with a click listener. Each
 * row's view holder remembers its ResolveInfo and forwards taps to that listener. The listener
 * dismisses the dialog and starts an ACTION_SEND aimed at the chosen activity, carrying an invite
 * text built from the app label and the Play Store URL. The list is filled synchronously, so the
 * loader is hidden as soon as the adapter is attached.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.application.game.briscola.R;

/**
 *
 * Share dialog
 *
 */
public class ShareDialog extends Dialog {

    private static final String TAG = ShareDialog.class.getSimpleName();

    private Activity activity = null;

    /**
     * The same type is used for the query and for the intent that is sent, so every listed
     * activity declared that it accepts what it will receive.
     */
    private String shareMimeType = "text/plain";

    private View loadingIndicator = null;

    private View contentView = null;

    private TextView titleView ;

    private RecyclerView appList = null;

    private RecyclerView.Adapter appAdapter = null;

    private RecyclerView.LayoutManager appLayoutManager = null;

    private ItemClickListener clickListener;

    public ShareDialog(Activity hostActivity) {
        super(hostActivity);

        setOwnerActivity(hostActivity);
        activity = hostActivity;

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.share_dialog);

        appList = (RecyclerView) findViewById(R.id.share_dialog_app_list);
        if (appLayoutManager == null) {
            appList.setHasFixedSize(true);
            // Three columns with vertical scrolling: twelve apps fill four rows.
            appLayoutManager = new StaggeredGridLayoutManager(3/* number of cols*/,
                                                              StaggeredGridLayoutManager.VERTICAL);
            appList.setLayoutManager(appLayoutManager);
            // With no item animator, rows appear without change animations.
            appList.setItemAnimator(null);
        }

        // update the adapter ...
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        {
            Intent main = new Intent(Intent.ACTION_SEND, null);
            // Extras play no part in intent resolution, so this text only fills out the query
            // intent; the action and type decide the matches.
            main.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
            main.setType(shareMimeType);
            // The query result replaces the empty list created above.
            apps = activity.getPackageManager().queryIntentActivities(main, 0);

            // discarding ...
            Iterator<ResolveInfo> it = apps.iterator();
            while (it.hasNext()) {
                ResolveInfo info = it.next();
                // removing unwanted ...
                String label = info.activityInfo.loadLabel(activity.getPackageManager()).toString().toLowerCase();
                String.format("filter: [%s]",label);
                if ("bluetooth".contains(label) || "dropbox".contains(label) || "skype".contains(label)) {
                    it.remove();
                }
            }
        }
        appAdapter = new AppListAdapter(apps, new ItemClickListener() {
            @Override
            public final void onItemClick(Object item) {

                 // The dialog closes before the target activity starts, so it is not left open
                 // behind it.
                 dismiss();

                 ResolveInfo info =(ResolveInfo) item;

                 String TAG = ShareDialog.TAG;
                 new StringBuilder("SharaDialogDataAdapter::onClick: item=").append(info);

                 // The invite resource is a format string filled with the app label and the store
                 // URL, in that order.
                 String inviteText = String.format(activity.getString(R.string.share_fb_invite_text),
                                                   DeviceUtils.getAppLabel(activity),
                                                   DeviceUtils.getPlayStoreUrl(activity));

                 Intent share = new Intent();
                 share.setAction(Intent.ACTION_SEND);
                 share.putExtra(Intent.EXTRA_TEXT, inviteText);
                 // With no ResolveInfo, no component is set and the system resolves the intent by
                 // its action and type alone.
                 if (info != null) {
                   share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                 }
                 share.setType(shareMimeType);
                 // The send intent is started from the host activity, not from the dialog.
                 activity.startActivity(share);
            }
        });
        appList.setAdapter(appAdapter);

        // hide loading  indicator
        final View loader = findViewById(R.id.share_dialog_list_loader);
        // The loader is hidden unconditionally because the list is already complete at this point.
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // This calls dismiss rather than the default cancel, so the back key closes the dialog
        // without a cancel event.
        dismiss();
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }


    /**
     * Resolves the icon of one exact activity and returns null, after printing the stack trace, if
     * the package manager cannot find it.
     */
    private static Drawable loadAppIcon(final Context ctx,final  ResolveInfo info )  {
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Drawable icon = null;
        try {
            icon = ctx.getPackageManager().getActivityIcon(component);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return icon;
    }


    /**
     *
     * App list adapter ...
     *
     *
     */
    class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

        private final String TAG = AppListAdapter.class.getSimpleName();

        private List<ResolveInfo> apps = null;

        private ItemClickListener listener = null;

        private AppListAdapter(final List<ResolveInfo> apps) {

            this.apps = apps;
        }

        public AppListAdapter(final List<ResolveInfo> apps, final ItemClickListener listener){

            this(apps);
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // The count comes from the filtered list handed over by the dialog.
            return apps.size();
        }

        @Override
        public void onBindViewHolder(final AppViewHolder cellHolder, final int position) {
            final ResolveInfo info = apps.get(position);
            // The holder keeps the ResolveInfo so that a later tap reports the app this row
            // currently shows.
            cellHolder.app = info;
            {
                String.format("bind(): item=%s", info);

                // Labels and icons are loaded at bind time through the outer dialog's activity.
                CharSequence appName = info.activityInfo.loadLabel(getShareDialog().activity.getPackageManager());

                cellHolder.nameView.setText(appName);

                Drawable appIcon = loadAppIcon(getShareDialog().activity, info);

                if (appIcon != null) {
                    cellHolder.iconView.setImageDrawable(appIcon);
                }
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(final ViewGroup cellView, final int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the grid itself.
            View itemView = LayoutInflater
              .from(cellView.getContext())
              .inflate(R.layout.share_dialog_row, cellView, false);
            return new AppViewHolder(itemView);
        }

        private ShareDialog getShareDialog() {
            return ShareDialog.this;
        }

        public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView iconView;
            final TextView nameView;
            ResolveInfo app;

            public AppViewHolder(final View view ) {
                super(view);
                // The whole row is clickable, not just the icon or the name.
                itemView.setOnClickListener(this);
                nameView = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.picture);
            }

            @Override
            public final void onClick(View v) {

                // Without a listener, taps are ignored; the dialog always supplies one through the
                // public constructor.
                if (AppListAdapter.this.listener != null) {

                    AppListAdapter.this.listener.onItemClick(app);
                }

            }
        }
    }
}
