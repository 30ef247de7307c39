package sk.ixrenex.android.groupin.core.network.aws;

import android.net.Uri;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

import roboguice.util.Ln;

/**
 * Class that generates a pre-signed URLs for S3 objects (images etc.) which can be used
 * to access private objects on AWS S3.
 */
@Singleton
public class S3ObjectUrlGenerator {

    /**
     * Keyed by the full aws URI string; entries are replaced when expired and never removed.
     */
    private final Map<String, TemporalCacheItem> cacheMap = Collections.synchronizedMap(new HashMap<>());

    private static final Duration URL_VALIDITY_DURATION = Duration.ofHours(24);

    private final AmazonS3 amazonS3;

    @Inject
    public S3ObjectUrlGenerator(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    /**
     * Method that generates a pre-signed url for a given aws url.
     * If the aws url passed here is of the form "aws://[BUCKET-name]/[KEY]", then it generates
     * a pre-signed url that will last for a time defined in {@link #URL_VALIDITY_DURATION}.
     * Generated urls are cached until they expire.
     * <p>
     * If it is not an aws url but the url of some other scheme, it just returns it unchanged.
     */
    public String generateUrl(final String uriString) {

        final Uri uri = Uri.parse(uriString);
        final String result;

        if ("aws".equals(uri.getScheme())) {
            // Lookup and insert are separate steps, so two threads can each presign the same URI;
            // the later put wins.
            TemporalCacheItem cacheItem = cacheMap.get(uriString);
            if (cacheItem == null || Instant.now().isAfter(cacheItem.invalidAfter)) {
                final String bucket = uri.getHost();
                final String key = uri.getPath().substring(1);
                final Date urlValidityEnd = DateTimeUtils.toDate(
                    ZonedDateTime.now().plus(URL_VALIDITY_DURATION).toInstant());
                final URL url = amazonS3.generatePresignedUrl(bucket, key, urlValidityEnd, HttpMethod.GET);
                result = url.toString();
                Ln.d("Going to return pre-signed URL for bucket " + bucket + " and key " + key + ": " + result);
                // The cache gives a URL up an hour before its 24 hours end, so a reused URL has at
                // least an hour left.
                cacheMap.put(uriString, new TemporalCacheItem(result, URL_VALIDITY_DURATION.minusHours(1)));
            }
            else {
                result = cacheItem.uri;
            }
        }
        else {
            // Non-aws URIs are returned as given and never cached.
            result = uriString;
            Ln.d("Going to return unchanged URI: " + result);
        }

        return result;
    }

    private class TemporalCacheItem {

        final String uri;
        final Instant invalidAfter;

        public TemporalCacheItem(String uri) {
            this(uri, URL_VALIDITY_DURATION);
        }

        public TemporalCacheItem(String uri, Duration duration) {
            this.uri = uri;
            this.invalidAfter = Instant.now().plus(duration);
        }

    }

}
