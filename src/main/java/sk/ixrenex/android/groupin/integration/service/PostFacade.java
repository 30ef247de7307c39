package sk.ixrenex.android.groupin.integration.service;

import java.util.List;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.VideoInput;

public interface PostFacade
{
    void getPost(int postId);

    void listNetworkTags();

    void listNewest();

    void listOlder(final int lastPostId);

    /**
     * networkTags is a Set, so each tag id appears at most once. The media lists keep their order
     * and any duplicates.
     */
    void addPost(
        final String text,
        final List<String> imageData,
        final List<VideoInput> videoData,
        final List<PdfInputDTO> pdfData,
        final ZonedDateTime until,
        final boolean allowSponsorship,
        final Set<Integer> networkTags
    );

    /**
     * Only method here declared explicitly public; it is public either way in an interface.
     */
    public void deletePost(final int postId);
}
