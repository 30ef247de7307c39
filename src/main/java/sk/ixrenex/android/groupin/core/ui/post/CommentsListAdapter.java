/*
 * Backs a list of comments whose rows are recycled through a view holder, and hands the filling of
 * each row to the injected CommentLayoutCreator. merge combines a freshly downloaded page with the
 * comments already held, treating both lists as ordered newest first. clear empties the list. Both
 * call notifyDataSetChanged so the list redraws. The constructor runs member injection, so
 * layoutCreator is set before any getView call.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;

public class CommentsListAdapter extends BaseAdapter {

    private List<CommentInfo> commentItems;
    private LayoutInflater inflater;
    private final Activity activity;

    @Inject
    CommentLayoutCreator layoutCreator;

    public CommentsListAdapter(Activity activity) {
        commentItems = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;

        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return commentItems.size();
    }

    @Override
    public CommentInfo getItem(int position) {
        return commentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return commentItems.get(position).getCommentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewGroup view = (ViewGroup) convertView;
        CommentViewHolder holder;
        // A null convertView means there is no recycled row. A row is then inflated, and its child
        // views are looked up once and cached in the tag, so recycled rows skip findViewById.
        if (view == null) {

            Ln.v("View was null, inflating new");

            view = (ViewGroup) inflater
                    .inflate(R.layout.layout_comment_placeholder, parent, false);

            // The background is set only on inflation, and recycled rows keep it.
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.appSubitem_backgroundColor));

            holder = new CommentViewHolder();
            holder.tvUserName = (TextView) view.findViewById(R.id.txt_comment_name);

            holder.ivUserAvatar = (CircleImageView) view.findViewById(R.id.img_comment_avatar);
            holder.tvContent = (TextView) view.findViewById(R.id.txt_comment_content);
            holder.tvDate = (TextView) view.findViewById(R.id.txt_comment_date);

            view.setTag(holder);
        }
        else {
            holder = (CommentViewHolder) view.getTag();
        }

        final CommentInfo commentInfoItem = commentItems.get(position);

        layoutCreator.initCommentLayout(commentInfoItem, holder.ivUserAvatar, holder.tvUserName,
                holder.tvContent, holder.tvDate);

        return view;
    }

    private static class CommentViewHolder {
        CircleImageView ivUserAvatar;
        TextView tvContent;
        TextView tvDate;
        TextView tvUserName;
    }


    /**
     * The downloaded page may overlap the held list at its oldest end. Held comments up to and
     * including the match are replaced by the downloaded ones. For example, held ids 5,4,3,2 and
     * downloaded 7,6,4 give 7,6,4,3,2, because id 4 is found at index 1 and copying starts at
     * index 2.
     */
    public void merge(List<CommentInfo> downloadedCommentInfo) {

        Ln.d("Merging %d new event attendance", downloadedCommentInfo.size());

        // if no data downloaded, return, do nothing
        if(downloadedCommentInfo.isEmpty()) {
            Ln.i("Downloaded event attendance empty, returning");
            return;
        }

        // if no data available, use all downloaded
        if(commentItems.isEmpty()) {
            Ln.i("Existing events empty, adding all downloaded events");
            commentItems.addAll(downloadedCommentInfo);

            notifyDataSetChanged();
            return;
        }

        // The newest downloaded comment is compared with the oldest held one. An equal timestamp
        // counts as older, so the page is appended.
        ZonedDateTime firstDownloadedCommentDate = downloadedCommentInfo.get(0).getAddedTimestamp();
        ZonedDateTime lastCommentDate = commentItems.get(commentItems.size() - 1).getAddedTimestamp();

        // if all the downloaded ones are older than oldest existing, just append
        if(!firstDownloadedCommentDate.isAfter(lastCommentDate)) {
            Ln.i("All downloaded posts older, adding them to the end");
            commentItems.addAll(downloadedCommentInfo);

            notifyDataSetChanged();
            return;
        }

        // The oldest downloaded comment is searched for among the held ones by id. The index just
        // after it is where held comments start to be kept.
        Integer lastDownloadedCommentId = downloadedCommentInfo.get(downloadedCommentInfo.size() - 1).getCommentId();

        int firstNotDownloadedIndex = -1;
        for (int i=0; i < commentItems.size(); i++) {
            if(commentItems.get(i).getCommentId().equals(lastDownloadedCommentId)) {
                firstNotDownloadedIndex = i + 1;
                break;
            }
        }

        // if not found, all downloaded ones are newer, just merge now
        if (firstNotDownloadedIndex == -1) {
            Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");

            // The caller's list is modified and then becomes the new content. The argument must
            // therefore accept add, and the caller sees it grow.
            downloadedCommentInfo.addAll(commentItems);
            commentItems.clear();
            commentItems.addAll(downloadedCommentInfo);

            notifyDataSetChanged();
            return;
        }

        // merging now
        Ln.i("Copying the events starting from %d behind the downloaded events", firstNotDownloadedIndex);
        // Held comments after the overlap are appended behind the downloaded page to keep
        // newest-first order.
        for (int i=firstNotDownloadedIndex; i < commentItems.size(); i++) {
            downloadedCommentInfo.add(commentItems.get(i));
        }

        commentItems.clear();
        commentItems.addAll(downloadedCommentInfo);

        notifyDataSetChanged();
    }

    /**
     * Empties the held list so that a following merge takes the whole downloaded page.
     */
    public void clear() {
        commentItems.clear();
        notifyDataSetChanged();
    }
}
