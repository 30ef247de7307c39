/*
 * Backs the users ListView with a sorted list of NetworkUserInfo. getView recycles row views
 * through a tag-held holder, fills them via UsersLayoutCreator, and makes each row open
 * UserDetailsActivity through the owning fragment. merge folds each downloaded batch into the
 * list, drops entries that are equal to ones already present, and re-sorts by the items' natural
 * order. clear empties the list, and both operations notify the ListView.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;

public class UsersListAdapter extends BaseAdapter {

    @Inject
    private UsersLayoutCreator layoutCreator;

    private LayoutInflater inflater;
    /**
     * After every merge this list is in sorted order; getView and getItem index into it directly.
     */
    private List<NetworkUserInfo> users = new ArrayList<>();
    private final Activity activity;
    private final RoboFragment roboFragment;

    public UsersListAdapter(Activity activity, RoboFragment roboFragment) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.roboFragment = roboFragment;
        // The adapter is created with new rather than by Guice, so its @Inject fields must be
        // filled by hand here.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public NetworkUserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUser().getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) convertView;
        UserViewHolder holder;
        // A row is inflated only when nothing is recycled. Its holder is stored as the tag, so
        // reused rows skip findViewById.
        if (view == null) {
            Ln.v("View was null, inflating new");
            view = (ViewGroup) inflater.inflate(R.layout.layout_user_preview, parent, false);
            holder = new UserViewHolder();
            holder.tvUserName = (TextView) view.findViewById(R.id.tv_user_preview_name);
            holder.ivUserAvatar = (CircleImageView) view.findViewById(R.id.iv_user_preview_avatar);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }

        final NetworkUserInfo networkUserInfo = users.get(position);
        layoutCreator.initUsersLayout(activity, networkUserInfo.getUser(), holder.ivUserAvatar, holder.tvUserName);

        // The listener is replaced on each bind, so a recycled row opens the user at its current
        // position, not the user it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, UserDetailsActivity.class);
                intent.putExtra("intent_param_user_details_user_info", networkUserInfo);
                // Started through the fragment so the result reaches
                // UsersListFragment.onActivityResult. "My profile" uses the same request code.
                roboFragment.startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_USER_DETAILS);
            }
        });

        return view;
    }

    public void merge(final List<NetworkUserInfo> downloadedUsers) {
        Ln.d("Merging %d new users", downloadedUsers.size());
        // An empty download leaves the list and the ListView untouched.
        if (downloadedUsers.isEmpty()) {
            Ln.i("Downloaded users empty, returning");
            return;
        }
        // With nothing loaded yet, duplicate checks are skipped and the batch is simply sorted in.
        if (users.isEmpty()) {
            Ln.i("Existing users empty, adding all downloaded users");
            users.addAll(downloadedUsers);
            Collections.sort(users);
            notifyDataSetChanged();
            return;
        }

        final int usersCount = users.size();
        final int downloadedUsersCount = downloadedUsers.size();
        // Duplicates are detected by NetworkUserInfo's equals and hashCode. Because the existing
        // users go in first and HashSet.add keeps an element it already has, the existing copy
        // wins over a downloaded one. For example, 20 existing and 10 downloaded users with 3
        // already present gives 27.
        final Set<NetworkUserInfo> usersSet = new HashSet<>(users);
        usersSet.addAll(downloadedUsers);
        final int mergedUsersCount = usersSet.size();
        Ln.d("users %d, downloaded: %d, merged: %d", usersCount, downloadedUsersCount, mergedUsersCount);

        // HashSet iteration order is arbitrary, so the rebuilt list must be sorted again.
        users.clear();
        users.addAll(usersSet);
        Collections.sort(users);
        notifyDataSetChanged();
    }

    public  void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so they are looked up only once per inflated row.
     */
    private static class UserViewHolder {
        TextView tvUserName;
        CircleImageView ivUserAvatar;
    }

}
