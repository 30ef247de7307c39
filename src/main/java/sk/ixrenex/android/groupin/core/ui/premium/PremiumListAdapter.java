/*
 * Backs a ListView of premium groups; each row is bound through PremiumLayoutCreator and opens the
 * group's posts when tapped. Rows keep a PremiumViewHolder as the view's tag, so child lookups run
 * once per inflated view. merge folds a downloaded page into the list and clear empties it, and
 * both notify the list. Activities started from rows go through the passed fragment, so their
 * results return to it.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.Role;

public class PremiumListAdapter extends BaseAdapter {

    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    private PremiumLayoutCreator layoutCreator;
    private final Role currentUserRole;
    private List<GroupInfo> groups;
    private LayoutInflater inflater;
    private final Activity activity;
    private final RoboFragment roboFragment;

    public PremiumListAdapter(Activity activity, RoboFragment roboFragment, Role currentUserRole) {
        this.groups = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.roboFragment = roboFragment;
        this.currentUserRole = currentUserRole;

        // RoboGuice fills the @Inject fields through the activity's injector, so layoutCreator is
        // ready before the first getView.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return groups.size();
    }
    @Override
    public GroupInfo getItem(int position) {
        return groups.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The group's id serves as the row id.
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) convertView;
        final PremiumViewHolder holder;
        // Only a freshly inflated row looks up its children; a recycled row reads the holder from
        // its tag.
        if (view == null) {
            Ln.v("View was null, inflating new");
            view = (ViewGroup) inflater.inflate(R.layout.layout_premium_preview, parent, false);
            holder = new PremiumViewHolder();
            holder.tvPremiumAlreadyBought = (TextView) view.findViewById(R.id.tv_premium_already_bought);
            holder.btnPremiumAccessNow = (Button) view.findViewById(R.id.btn_premium_buy);
            holder.tvPremiumDate = (TextView) view.findViewById(R.id.tv_premium_preview_date);
            holder.tvPremiumName = (TextView) view.findViewById(R.id.tv_premium_preview_name);
            holder.tvUserName = (TextView) view.findViewById(R.id.tv_premium_by);
            holder.ivPremiumAvatar = (ImageView) view.findViewById(R.id.iv_premium_avatar);
            holder.ivUserAvatar = (CircleImageView) view.findViewById(R.id.iv_premium_preview_avatar);
            view.setTag(holder);
        } else {
            holder = (PremiumViewHolder) view.getTag();
        }

        final GroupInfo group = groups.get(position);
        layoutCreator.initPremiumLayout(group,
                holder.tvUserName,
                holder.tvPremiumDate,
                holder.tvPremiumName,
                holder.btnPremiumAccessNow,
                holder.tvPremiumAlreadyBought,
                holder.ivPremiumAvatar,
                holder.ivUserAvatar,
                roboFragment);

        // The listener is replaced on every bind, so a recycled row opens its current group.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PremiumPostsListActivity.class);
                intent.putExtra("INTENT_PARAM_GROUP_INFO", group);
                roboFragment.startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_PREMIUM_POSTS);
            }
        });

        return view;
    }

    /**
     * @param downloadedGroups A slice of GroupInfo objects to merge into the current list.
     */
    public void merge(List<GroupInfo> downloadedGroups) {
        // downloadedGroups is extended in place and then copied in, so the caller must pass a
        // modifiable list, which ends up holding the merged contents.
        Ln.d("Merging %d new groups", downloadedGroups.size());
        // An empty page leaves the list and its views untouched, with no notify.
        if (downloadedGroups.isEmpty()) {
            Ln.i("Downloaded grouops empty, returning");
        } else {

            if (!groups.isEmpty()) {
                // The last downloaded group's id marks where the page overlaps the existing list;
                // everything up to and including that match is replaced by the page.
                Integer lastDownloadedGroupId = downloadedGroups.get(
                        downloadedGroups.size() - 1).getGroupId();
                int firstNotDownloadedIndex = -1;

                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getGroupId().equals(lastDownloadedGroupId)) {
                        firstNotDownloadedIndex = i + 1;
                        break;
                    }
                }

                // Example: existing [5, 4, 3, 2] and downloaded [7, 6, 4]. The 4 is found at index
                // 1, so index 2 onward ([3, 2]) is kept and the list becomes [7, 6, 4, 3, 2]; the
                // existing 5 is dropped.
                if (firstNotDownloadedIndex != -1) {

                    Ln.i("Copying the group starting from %d behind the downloaded groups",
                            firstNotDownloadedIndex);

                    for (int i = firstNotDownloadedIndex; i < groups.size(); i++) {
                        downloadedGroups.add(groups.get(i));
                    }

                    groups.clear();
                    groups.addAll(downloadedGroups);
                    notifyDataSetChanged();
                } else {
                    // Example: downloaded [7, 6] placed before existing [3, 2] gives [7, 6, 3, 2].
                    // Only the last downloaded id is compared, so other ids present in both lists
                    // appear twice.
                    Ln.i("All downloaded are newer than the newest existing, " +
                            "appending them to the beginning");

                    downloadedGroups.addAll(groups);
                    groups.clear();
                    groups.addAll(downloadedGroups);
                    notifyDataSetChanged();
                }
            } else {
                Ln.i("Existing groups empty, adding all downloaded groups");


                groups.addAll(downloadedGroups);
                notifyDataSetChanged();
            }

        }
    }

    public void clear() {
        groups.clear();
        // Notifies so the list shows no rows at once.
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once when the row is inflated and reused on every bind.
     */
    private static class PremiumViewHolder {
        TextView tvUserName;
        TextView tvPremiumDate;
        TextView tvPremiumName;
        Button btnPremiumAccessNow;
        ImageView ivPremiumAvatar;
        CircleImageView ivUserAvatar;
        TextView tvPremiumAlreadyBought;
    }
}
