/*
 * Adapter that feeds a ListView with post previews, newest first. getView reuses rows through a
 * tag-held PostViewHolder and hands the row's views to the injected PostLayoutCreator in preview
 * mode. Each click on a row opens the post details from the fragment. merge joins a newly
 * downloaded page into the list without duplicating posts, reload swaps in fresh comments for one
 * post, and onMovedToScrapHeap frees image bitmaps of rows that scroll away.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;

public class PostsListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	
	/**
	 * Ordered newest first. merge depends on this order.
	 */
	private List<PostInfo> posts = new ArrayList<>();
	private LayoutInflater inflater;

	@Inject private PostLayoutCreator layoutCreator;

	private final Activity activity;
    RoboFragment fragment;

    public PostsListAdapter(Activity postsActivity, RoboFragment fragment) {
		this.inflater = LayoutInflater.from(postsActivity);
		this.activity = postsActivity;
        this.fragment = fragment;
		// Fills the injected layoutCreator field; getView needs it to be set.
		RoboGuice.getInjector(postsActivity).injectMembers(this);
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public PostInfo getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Post ids serve as stable row ids.
		return posts.get(position).getPostId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = (ViewGroup) convertView;
		final PostViewHolder holder;
		// A row is inflated only when no recycled view is offered. Otherwise the cached holder
		// supplies the views, with no findViewById calls.
		if (view == null) {
			Ln.v("View was null, inflating new");
			view = (ViewGroup) inflater.inflate(R.layout.layout_post_preview, parent, false);
			
			holder = new PostViewHolder();

			holder.tvPostBy = (TextView) view.findViewById(R.id.tv_post_by);
			holder.itvPostDate = (IconTextView) view.findViewById(R.id.itv_post_previev_date);
			holder.tvPostContent = (TextView) view.findViewById(R.id.tv_post_list_preview_content);
			holder.vLineSeparator = view.findViewById(R.id.v_line_separator);
			holder.ivPostAvatar = (CircleImageView) view.findViewById(R.id.iv_post_preview_post_avatar);
			holder.llComments = (LinearLayout) view.findViewById(R.id.ll_post_preview_comments);
			holder.vgImages = (ViewGroup) view.findViewById(R.id.vg_post_images);
			holder.vgVideos = (ViewGroup) view.findViewById(R.id.vg_post_videos);
			holder.vgAudios = (ViewGroup) view.findViewById(R.id.vg_post_audios);
			holder.vgPdfs = (ViewGroup) view.findViewById(R.id.vg_post_pdfs);
			holder.bAudioPlayPause = (Button) view.findViewById(R.id.btn_play_pause);
			holder.bAudioStop = (Button) view.findViewById(R.id.btn_stop);
			holder.sbAudioProgress = (SeekBar) view.findViewById(R.id.sb_audio_progress);
			holder.tvAudioTime = (TextView) view.findViewById(R.id.tv_audio_time);
            holder.vButtonsSeparator = view.findViewById(R.id.v_buttons_separator);
            holder.icbComment = (IconButton) view.findViewById(R.id.icb_comment);
            holder.vShare = view.findViewById(R.id.v_share);

			view.setTag(holder);
		} else {
			holder = (PostViewHolder) view.getTag();
		}
		
		final PostInfo post = posts.get(position);

		layoutCreator.initPostLayout(activity, post, holder.ivPostAvatar, holder.tvPostBy, holder.itvPostDate,
                holder.tvPostContent, holder.vgImages, holder.vgVideos, holder.vgAudios, holder.vgPdfs,
                holder.vgAudioPlayer, holder.bAudioPlayPause, holder.bAudioStop, holder.sbAudioProgress,
                holder.tvAudioTime, holder.llComments, holder.vButtonsSeparator, holder.icbComment,
                holder.vShare,
                true);

        // The whole item, the comment button and the share view all open the post details
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // A new listener per bind captures this position's post, so a recycled row never opens
            // the post it showed before.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("intent_param_post_info", post);
                // Started from the fragment, so the result reaches the fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_POST_DETAILS);
            }
        };

        view.setOnClickListener(onClickListener);
        holder.icbComment.setOnClickListener(onClickListener);
        holder.vShare.setOnClickListener(onClickListener);

        return view;
	}

    /**
     * Merge the provided list of posts with the already downloaded ones.
     *
     * @param downloadedPosts
     */
	public void merge(List<PostInfo> downloadedPosts) {
		// Expects downloadedPosts ordered newest first. In the overlap cases the caller's list is
		// changed and becomes the new content. Example: existing [9,8,7,6] and downloaded
		// [11,10,9,8]. Post 8 sits at index 1, so 7 and 6 are appended, giving [11,10,9,8,7,6],
		// with the downloaded copies replacing 9 and 8.
		Ln.d("Merging %d new posts", downloadedPosts.size());
		
		// An empty page changes nothing and does not notify the list.
		if (downloadedPosts.isEmpty()) {
			Ln.i("Downloaded posts empty, returning");
		} else if (posts.isEmpty()) {
			Ln.i("Existing posts empty, adding all downloaded posts");
			posts.addAll(downloadedPosts);
			notifyDataSetChanged();
		} else {
            ZonedDateTime firstDownloadedPostDate = downloadedPosts.get(0).getAddedTimestamp();

            // The posts are already sorted in the list, so the last post would be the oldest
            ZonedDateTime lastPostDate = posts.get(posts.size() - 1).getAddedTimestamp();

            // If the first downloaded post was added before the oldest existing one
            if (firstDownloadedPostDate.isBefore(lastPostDate)) {
				Ln.i("All downloaded posts older, adding them to the end");
				posts.addAll(downloadedPosts);
				notifyDataSetChanged();
			} else {
                // Only the last downloaded post's id is matched. Existing posts that come before
                // it in the list are dropped, since the page is taken to contain them.
                Integer lastDownloadedPostId = downloadedPosts.get(downloadedPosts.size() - 1).getPostId();

                // Search for the existing post matching the last downloaded one
                int firstNotDownloadedIndex = -1;
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getPostId().equals(lastDownloadedPostId)) {
                        firstNotDownloadedIndex = i + 1; // We need to start from the post behind the last downloaded one
                        break;
                    }
                }

                if (firstNotDownloadedIndex != -1) {
                    Ln.i("Copying the posts starting from %d behind the downloaded posts", firstNotDownloadedIndex);
                    for (int i = firstNotDownloadedIndex; i < posts.size(); i++) {
                        downloadedPosts.add(posts.get(i));
                    }

                    posts.clear();
                    posts.addAll(downloadedPosts);
                    notifyDataSetChanged();
                } else {
                    Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
                    downloadedPosts.addAll(posts);
                    posts.clear();
                    posts.addAll(downloadedPosts);
                    notifyDataSetChanged();
                }
			}
		}
	}

    /**
     * Replaces the comments of the listed post having the same id as the given one
     *
     * @param post
     */
    public void reload(PostInfo post) {
        // Only the comments of the first post with a matching id are replaced, followed by a
        // redraw. Other fields keep their listed values.
        for (PostInfo p: posts) {
            if (p.getPostId().equals(post.getPostId())) {
                p.setComments(post.getComments());
                notifyDataSetChanged();
                return;
            }
        }
        Ln.w("Wanted to reload post with id %d, but it was not present in the list", post.getPostId());
    }
	
	/**
	 * Clears all list items
	 */
	public void clear() {
		this.posts.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		PostViewHolder holder = (PostViewHolder) view.getTag();
		if (holder != null) {
			ViewGroup vg = holder.vgImages;
    		int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView childImage = (ImageView) child;
                    childImage.setImageDrawable(null);
                    childImage.setImageBitmap(null);
                }
            }
		}
	}
	
	/**
	 * Caches the views of one inflated row. It is stored as the row's tag and read back when the
	 * row is recycled.
	 */
	private static class PostViewHolder {
		
		TextView tvPostBy;
		IconTextView itvPostDate;
		TextView tvPostContent;
		View vLineSeparator;
        CircleImageView ivPostAvatar;
	    LinearLayout llComments;
		ViewGroup vgImages;
		ViewGroup vgVideos;
		ViewGroup vgAudios;
		ViewGroup vgPdfs;
		ViewGroup vgAudioPlayer;
		Button bAudioPlayPause;
		Button bAudioStop;
		SeekBar sbAudioProgress;
		TextView tvAudioTime;
        View vButtonsSeparator;
        IconButton icbComment;
        View vShare;
	}

}
