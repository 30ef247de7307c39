package sk.ixrenex.android.groupin.core.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the app.
 */
public final class GroupinConstants {

    /**
     * Public HTTPS host of each storage bucket, by the bucket name that aws:// URLs carry. Share
     * images point at https://host/key.
     */
    public static final Map<String, String> BUCKET_PUBLIC_ENDPOINTS;

    static {
        Map<String, String> endpoints = new HashMap<>();
        endpoints.put("harborview-media", "harborview-media-public.s3.amazonaws.com");
        BUCKET_PUBLIC_ENDPOINTS = Collections.unmodifiableMap(endpoints);
    }

    /**
     * A price that new BigDecimal reads: digits with at most one decimal point, e.g. "25" or
     * "12.5". Price forms refuse any other text.
     */
    public static final String PRICE_PATTERN = "\\d+\\.?\\d*|\\.\\d+";

    private GroupinConstants() {}
}
