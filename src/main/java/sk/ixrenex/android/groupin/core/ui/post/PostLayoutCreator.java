/*
 * Binds one post to a set of row views: author name, relative date, text, avatar, images, video
 * thumbnails, audio and PDF entries, recent comments and the comment button label. Callers hand in
 * views they already found, and initPostLayout drives each display step in turn. Each step first
 * empties its container, so the same views can be bound again to another post. Clicks on media
 * start other components: the image gallery, an external video or PDF viewer, the audio service,
 * or a download through DownloadManager. Nothing about a post is kept in fields, so one shared
 * instance serves every row.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.S3ObjectUrlGenerator;
import sk.ixrenex.android.groupin.core.ui.post.audio.AudioPlayerService;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostImageEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostPdfEntity;
import sk.ixrenex.android.groupin.integration.model.PostVideoEntity;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class PostLayoutCreator {
	
	/**
	 * Number of most recent comments a preview shows. Full mode ignores it and lists every comment
	 * it is given.
	 */
	private static final int PREVIEW_COMMENTS = 3;

	private final Picasso picasso;
	/**
	 * Formats the absolute timestamp of each comment; the post itself gets a relative date
	 * instead.
	 */
	private final DateTimeFormatter dateTimeFormatter;
	/**
	 * Turns a stored media URL into one that can be fetched; used for PDF downloads and video
	 * playback.
	 */
	private final S3ObjectUrlGenerator urlGenerator;
    private final EventBus eventBus;
	
	@Inject
	public PostLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter, 
                             S3ObjectUrlGenerator urlGenerator, EventBus eventBus) {
		this.picasso = picasso;
		this.dateTimeFormatter = dateTimeFormatter;
		this.urlGenerator = urlGenerator;
        this.eventBus = eventBus;
	}
	
	/**
	 * llComments, vButtonsSeparator and icbComment may be null and are then skipped; every other
	 * view must exist. previewOnly shortens the text, limits comments to PREVIEW_COMMENTS and
	 * turns off the image and video click handlers.
	 */
	public void initPostLayout(final Context context, final PostInfo post, CircleImageView ivAvatar, TextView tvPostBy,
			IconTextView itvPostDate, TextView tvPostContent, ViewGroup vgImages, ViewGroup vgVideos,
			ViewGroup vgAudios, ViewGroup vgPdfs, final ViewGroup vgAudioPlayer, final Button bAudioPlayPause,
			final Button bAudioStop, final SeekBar sbAudioProgress, final TextView tvAudioTime,
            LinearLayout llComments, final View vButtonsSeparator, IconButton icbComment,
            final View vShare, final boolean previewOnly) {

		// Falls back to the login name when the nickname is null or empty.
		String postBy = post.getUser().getUserProfile().getNickname();
		if (TextUtils.isEmpty(postBy)){
			postBy = post.getUser().getLoginName();
		}
		tvPostBy.setText(postBy);

		// The timestamp is turned into epoch milliseconds (seconds times 1000) and shown relative
		// to now with minute resolution, e.g. "5 minutes ago", or as a date when FORMAT_SHOW_DATE
		// applies.
		itvPostDate.setText("{ion-android-time} " + DateUtils.getRelativeTimeSpanString(
                post.getAddedTimestamp().withZoneSameInstant(ZoneOffset.UTC).toEpochSecond() * 1000,
                new Date().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE));

		if (post.isHtml()) {
			// For HTML posts the preview text is cut to length before Html.fromHtml parses it.
			tvPostContent.setText(Html.fromHtml(previewOnly ? extractPostTextPreview(post.getPostContent())
					: post.getPostContent()));
		} else {
			tvPostContent.setText(previewOnly ? extractPostTextPreview(post.getPostContent())
					: post.getPostContent());
		}
		
		displayAvatar(post.getUser(), ivAvatar, context);

		displayImages(context, post.getPostImages(), vgImages, previewOnly);
		displayVideos(context, post.getPostVideos(), vgVideos, previewOnly);
		displayAudios(context, post.getPostAudios(), vgAudios, vgAudioPlayer, bAudioPlayPause, bAudioStop, sbAudioProgress,
                tvAudioTime, post, previewOnly);
		displayPdfs(context, post.getPostPdfs(), vgPdfs, previewOnly);
        if (llComments != null) {
		    displayComments(context, post.getComments(), llComments, previewOnly);
        }

        // The separator becomes INVISIBLE rather than GONE when the post has images or videos, so
        // it keeps its space in the layout; audio and PDFs alone leave it visible.
        if (vButtonsSeparator != null) {
            if (hasMedia(post)) {
                vButtonsSeparator.setVisibility(View.INVISIBLE);
            } else {
                vButtonsSeparator.setVisibility(View.VISIBLE);
            }
        }
        if (icbComment != null) {
            // Uses the server's total comment count, which can be higher than the number of
            // comments carried and shown. Example: label "Comment" with 12 comments gives "Comment
            // (12)".
            icbComment.setText(context.getResources().getString(R.string.groupin_posts_list_comment_button) +
                    " (" + post.getTotalCommentsCount() + ")");
        }
	}

	private void displayPdfs(final Context context, List<PostPdfEntity> postPdfs, ViewGroup vgPdfs, boolean previewOnly) {
        // Cleared first so a recycled row never keeps entries from the previous post.
        vgPdfs.removeAllViews();
		if (postPdfs != null) {
			Ln.v("Going to display %d post pdfs", postPdfs.size());
            LayoutInflater inflater = LayoutInflater.from(context);

            LinearLayout pdfLayout;
            Button bPdf;

            for (final PostPdfEntity pdf : postPdfs) {
                pdfLayout = (LinearLayout) inflater.inflate(R.layout.layout_pdf_placeholder, null);
                vgPdfs.addView(pdfLayout);

                bPdf = (Button) pdfLayout.findViewById(R.id.btn_pdf);
                bPdf.setText(pdf.getName());
                bPdf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // The name includes the id, so two PDFs with the same name stay separate
                        // files. Example: name "Report", id 12 gives "Report-12.pdf".
                        final String fileName = String.format("%s-%d.pdf", pdf.getName(), pdf.getId());
                        final File file = new File(dir, fileName);
                        // Canonical paths catch names that resolve elsewhere, such as a name with
                        // "../" in it, and the click then does nothing.
                        if (!isInsideDirectory(dir, file)) {
                            Ln.w("File %s is outside of %s, not opening it", file.getAbsolutePath(),
                                    dir.getAbsolutePath());
                            return;
                        }
                        // A file downloaded on an earlier click is opened directly. Otherwise it
                        // is downloaded under the same name, so a later click finds it.
                        if (file.exists()) {
                            Ln.d("File %s exists, going to open it via intent", file.getAbsolutePath());
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Uri path = Uri.fromFile(file);
                            intent.setDataAndType(path, "application/pdf");
                            // Needed because the context passed in may not be an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Ln.d("File %s does not exist, going to download it first", file.getAbsolutePath());
                            Toast.makeText(context, R.string.groupin_file_downloading, Toast.LENGTH_LONG).show();
                            // The request is built and enqueued on a plain background thread.
                            // DownloadManager shows the progress notification and writes into the
                            // public Downloads directory.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                DownloadManager.Request r = new DownloadManager.Request(
                                        Uri.parse(urlGenerator.generateUrl(pdf.getUrl())));
                                r.setMimeType("application/pdf");
                                r.setTitle(pdf.getName());
                                r.setDescription(context.getResources().getString(R.string.app_name));
                                r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                        fileName);
                                r.allowScanningByMediaScanner();
                                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                                // get download service and enqueue file
                                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(r);
                                }
                            }).start();
                        }
                    }
                });
            }
		}
	}

    /**
     * Appending the separator keeps a sibling directory whose name only starts with the same text
     * from passing the check. Any IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only images and videos count here; audio and PDF entries do not.
     */
    private boolean hasMedia(PostInfo post) {
        return (post.getPostImages() != null && !post.getPostImages().isEmpty()) ||
                (post.getPostVideos() != null && !post.getPostVideos().isEmpty());
    }

    private void displayAudios(final Context context, List<PostAudioEntity> postAudios,
                               ViewGroup vgAudios, ViewGroup vgAudioPlayer, final Button bAudioPlayPause,
                               final Button bAudioStop, final SeekBar sbAudioProgress, final TextView tvAudioTime,
                               final PostInfo post, final boolean previewOnly) {
        vgAudios.removeAllViews();
        if (postAudios != null) {
            Ln.v("Going to display %d post audios", postAudios.size());
            LayoutInflater inflater = LayoutInflater.from(context);

            FrameLayout audioLayout;

            // The index of each entry in postAudios is passed to the service together with the
            // whole post, so it can pick the right track.
            int audioNumber = 0;
            for (PostAudioEntity entity : postAudios) {
                audioLayout = (FrameLayout) inflater.inflate(R.layout.layout_audio_placeholder, null);
                vgAudios.addView(audioLayout);

                final int finalAudioNumber = audioNumber;
                audioLayout.findViewById(R.id.v_audio_thumbnail).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Ln.i("Starting service using intent");
                        // Starting the service again for another entry sends it a new intent.
                        Intent intent = new Intent(context, AudioPlayerService.class);
                        intent.putExtra("sk.ixrenex.android.groupin.audio.POST", post);
                        intent.putExtra("sk.ixrenex.android.groupin.audio.AUDIO_NR", finalAudioNumber);
                        context.startService(intent);
                    }
                });

                audioNumber++;
            }
        }
    }

	private void displayVideos(final Context context, List<PostVideoEntity> postVideos, ViewGroup vgVideos, boolean previewOnly) {
        vgVideos.removeAllViews();

        if (postVideos != null) {
			Ln.v("Going to display %d post videos", postVideos.size());
            LayoutInflater inflater = LayoutInflater.from(context);

            for (final PostVideoEntity video : postVideos) {
                final FrameLayout videoLayout = (FrameLayout) inflater.inflate(R.layout.layout_video_thumbnail, null);
                vgVideos.addView(videoLayout);

                ImageView iv = (ImageView) videoLayout.findViewById(R.id.iv_video_thumbnail);
                // The thumbnail is loaded from the stored URL as is. The play icon overlay is
                // added only after a successful load, so a failed thumbnail shows no play sign.
                picasso.load(video.getUrl()).into(iv, new Callback() {

                    @Override
                    public void onSuccess() {
                        Ln.d("Video thumbnail load success");
                        videoLayout.setForeground(context.getResources().getDrawable(
                                R.drawable.ic_play));
                    }

                    @Override
                    public void onError() {
                        Ln.d("Video thumbnail load error");
                    }
                });
                if (!previewOnly) {
                    videoLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri data = Uri.parse(urlGenerator.generateUrl(video.getUrl()));
                                    intent.setDataAndType(data, "video/*");
                                    context.startActivity(intent);
                                }
                            }).start();
                        }
                    });
                }
            }
		}
	}

	private void displayImages(Context context, List<PostImageEntity> images, ViewGroup vgImages, boolean previewOnly) {
        // A null or empty list hides the container with GONE. Otherwise one ImageView is added per
        // image, in list order.
        vgImages.removeAllViews();
		if (images != null) {
			if (images.isEmpty()) {
				vgImages.setVisibility(View.GONE);
			} else {
				vgImages.setVisibility(View.VISIBLE);
                // One listener is shared by every image, so tapping any image opens the gallery
                // with the full list, not just that image.
                View.OnClickListener listener = createOnClickListenerForGallery(context, images);

				Ln.v("Going to display %d post images", images.size());
				for (PostImageEntity image : images) {
					ImageView iv = new ImageView(context);
                    iv.setAdjustViewBounds(true);
                    // adjustViewBounds must be on for setMaxHeight to take effect. Full mode
                    // limits each image to 400dp, e.g. 800px at density 2.0.
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (!previewOnly) {
                        iv.setMaxHeight((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics()));
                    }
					vgImages.addView(iv);

					if (!previewOnly) {
                        iv.setOnClickListener(listener);
                    }
					picasso.load(image.getUrl().replace("image/", "image-thumbnails/")
							.replaceAll("(aws://[^/]+)", "$1-public"))
                            .placeholder(R.drawable.animation_progress)
							.into(iv);
				}
			}
		} else {
			vgImages.setVisibility(View.GONE);
		}
	}

    /**
     * The gallery receives the original full-size URLs, not the thumbnail URLs shown in the row.
     */
    private View.OnClickListener createOnClickListenerForGallery(final Context context,
                                                                 final List<PostImageEntity> images) {
        final ArrayList<String> imageUrls = new ArrayList<String>();
        for (PostImageEntity image: images) {
            imageUrls.add(image.getUrl());
        }
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putStringArrayListExtra("intent_param_images",
                        imageUrls);
                context.startActivity(intent);
            }
        };
    }

    private void displayComments(Context context, List<CommentInfo> comments, LinearLayout llComments, boolean previewOnly) {
        // To avoid duplication of comments, remove existing previous comments.
        // But do not remove the line separator, so a line between post head and its comments remains
        int numChildren = llComments.getChildCount();
        // Children to drop are collected first, because removing them inside the index loop would
        // shift the remaining indices and skip views.
        List<View> viewsToRemove = new ArrayList<View>();
        for (int i = 0; i < numChildren; i++) {
            View child = llComments.getChildAt(i);
            if (child.getId() != R.id.v_line_separator) {
                viewsToRemove.add(child);
            }
        }
        for (View v: viewsToRemove) {
            llComments.removeView(v);
        }

		if (comments == null || comments.isEmpty()) {
            llComments.setVisibility(View.GONE);
		} else {
            llComments.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(context);

            int numComments = comments.size();
            // A preview lists the last PREVIEW_COMMENTS comments the post carries
            int startingComment = previewOnly ? Math.max(numComments - PREVIEW_COMMENTS, 0) : 0;

			Ln.v("Number of post comments is %s, going to display %s of them", numComments,
                    startingComment == 0 ? "all" : numComments - startingComment);
			
			for (int i = startingComment; i < numComments; i++) {
                CommentInfo comment = comments.get(i);
                addPostComment(comment, llComments, inflater, context);
			}
		}
	}

	private String extractPostTextPreview(String postContent) {
		// A null content gives an empty preview. Longer text keeps its first 300 characters plus
		// an ellipsis, so 450 characters become 301.
		String textPreview = "";
		
		if (postContent != null) {
			textPreview = postContent;
			
			if (textPreview.length() > 300) {
				textPreview = textPreview.substring(0, 300) + "\u2026";
			}
		}
		
		return textPreview;
	}

	private void addPostComment(CommentInfo comment, LinearLayout parent, LayoutInflater inflater, Context context) {
		// Inflated with the parent but not attached, so the parent's layout params apply. It is
		// added only after every field is filled in.
		RelativeLayout rlComment = (RelativeLayout) inflater.inflate(R.layout.layout_comment_placeholder, parent, false);
		
		String commentBy = comment.getUser().getUserProfile().getNickname();
		if (TextUtils.isEmpty(commentBy)){
			commentBy = comment.getUser().getLoginName();
		}
		((TextView) rlComment.findViewById(R.id.txt_comment_name)).setText(commentBy);
		((TextView) rlComment.findViewById(R.id.txt_comment_date)).setText(dateTimeFormatter.format(comment.getAddedTimestamp()));
		((TextView) rlComment.findViewById(R.id.txt_comment_content)).setText(comment.getCommentContent());
		
		displayAvatar(comment.getUser(), (ImageView)rlComment.findViewById(R.id.img_comment_avatar), context);
		
		parent.addView(rlComment);
	}

	private void displayAvatar(UserEntity user, ImageView imageView, Context context) {
		// Only the first avatar the collection's iterator returns is shown. The collection must
		// not be null.
		if (!user.getUserAvatars().isEmpty()) {
			picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl())
                    .into(imageView);
		} else {
			// A recycled row may still wait for the previous user's avatar.
			picasso.cancelRequest(imageView);
			imageView.setImageResource(R.drawable.ic_user_black);
		}
	}
}
