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

    void listOlder(final int offset);

    /**
     * tagIds is a Set, so each tag id appears at most once. The media lists keep their order and
     * any duplicates.
     */
    void addPost(
        final String content,
        final List<String> imagesData,
        final List<VideoInput> videos,
        final List<PdfInputDTO> files,
        final ZonedDateTime validFrom,
        final boolean sendEmail,
        final Set<Integer> tagIds
    );

    /**
     * Only method here declared explicitly public; it is public either way in an interface.
     */
    public void deletePost(final int postId);
}
