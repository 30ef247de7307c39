package sk.ixrenex.android.groupin.core.network.aws;

import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import roboguice.util.Ln;

/**
 * {@link RequestHandler} implementation for Picasso that loads images from AWS S3.
 * Without a NetworkHandler this implementation uses AWS SDK to download images.
 */
public class AwsRequestHandler extends RequestHandler {

    private final AmazonS3 amazonS3;

    /**
     * Null until setPicasso succeeds; while null, load reads objects directly through the AWS SDK.
     */
    private RequestHandler networkRequestHandler;

    private final S3ObjectUrlGenerator urlGenerator;

    /**
     * Matches keys ending with one of these extensions, in any letter case; such keys are served
     * as their PNG thumbnail.
     */
    private final Pattern videoUriPattern = Pattern.compile(
            ".*(mp4|3gp|3gpp|webm|mkv|mov|mpeg)$",
            Pattern.CASE_INSENSITIVE);

    @Inject
    public AwsRequestHandler(AmazonS3 amazonS3,
                             S3ObjectUrlGenerator urlGenerator) {
        this.amazonS3 = amazonS3;
        this.urlGenerator = urlGenerator;
    }

    /**
     * Method that will set the NetworkHandler of the Picasso instance to which this
     * instance of {@link AwsRequestHandler} is added.
     * This NetworkHandler will then be used to load aws requests through pre-signed urls,
     * so that Picasso's caching applies to them.
     */
    public void setPicasso(Picasso picasso) {

        RequestHandler networkRequestHandler = null;

        try {
            // Reads Picasso's private handler list by reflection; any of the caught failures
            // leaves the handler null, which selects the direct S3 path in load.
            Field f = picasso.getClass().getDeclaredField("requestHandlers");
            f.setAccessible(true);
            List<RequestHandler> picassoRequestHandlers = (List<RequestHandler>) f.get(picasso);
            // The NetworkHandler should be the last element of this array
            networkRequestHandler = picassoRequestHandlers.get(picassoRequestHandlers.size() - 1);
        }
        catch (IllegalAccessException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
        }
        catch (NoSuchFieldException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
        }
        catch (NullPointerException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
        }
        catch (ClassCastException e) {
            Ln.e(e, "Could not get the Picasso NetworkHandler using reflection");
        }

        this.networkRequestHandler = networkRequestHandler;

    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "aws".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {

        String bucket = request.uri.getHost();
        String key = request.uri.getPath().substring(1);
        Result result;

        if (videoUriPattern.matcher(key).matches()) {
            String videoThumbnailUrl = key + "-thumbnail-00001.png";
            if (networkRequestHandler == null) {
                Ln.d("Going to download uncached video thumbnail from url '%s'", videoThumbnailUrl);
                // The direct path reads thumbnails from the bucket name plus -public, e.g. bucket
                // media-public with key v/clip.mp4-thumbnail-00001.png.
                S3Object s3Object = amazonS3.getObject(bucket + "-public", videoThumbnailUrl);
                result = new Result(s3Object.getObjectContent(), Picasso.LoadedFrom.NETWORK);
            }
            else {
                // Appends the suffix to the full aws URI and presigns it, so this path reads the
                // thumbnail from the original bucket.
                Request newRequest = request.buildUpon()
                    .setUri(Uri.parse(urlGenerator.generateUrl(request.uri.toString() + "-thumbnail-00001.png")))
                    .build();
                Ln.d("Delegating aws request to NetworkRequestHandler with url %s", newRequest.uri.toString());
                // networkPolicy is passed on unchanged so Picasso's cache rules apply to the
                // presigned URL.
                result = networkRequestHandler.load(newRequest, networkPolicy);
            }
        }
        else {
            if (networkRequestHandler == null) {
                Ln.d("Going to perform uncached AWS request for bucket %s and key %s", bucket, key);
                // We load the image uncached from AWS
                S3Object s3Object = amazonS3.getObject(bucket, key);
                result = new Result(s3Object.getObjectContent(), Picasso.LoadedFrom.NETWORK);
            }
            else {
                Request newRequest = request.buildUpon()
                        .setUri(Uri.parse(urlGenerator.generateUrl(request.uri.toString())))
                        .build();
                Ln.d("Delegating aws request to NetworkRequestHandler with url '%s'", newRequest.uri.toString());
                // We load the image from AWS by delegating the request to the NetworkRequestHandler
                // with a url got from S3ObjectUrlGenerator. This way we get Picasso's caching capabilities
                // also for loading pictures from AWS s3
                result = networkRequestHandler.load(newRequest, networkPolicy);
            }
        }

        return result;

    }

}
