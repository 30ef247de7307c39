/*
 * Declares three recommendation calls keyed by boxed Integer ids, so null can be passed.
 */
package sk.ixrenex.android.groupin.integration.service;

public interface RecommendationFacade
{
    void recommendPost(final Integer postId);

    void recommendApp(final Integer userId);

    void getPostRecommendationHash(final Integer postId);
}
