/*
 * Wraps a single URL for a post's image so it can be passed inside a Parcel. writeToParcel writes
 * the URL with writeValue, and CREATOR hands the parcel to the constructor, which reads it back.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a post, an aws:// URL.
 */
public class PostImageEntity implements Parcelable {

    private String url;

    public PostImageEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public PostImageEntity(Parcel source) {
        ClassLoader loader = PostImageEntity.class.getClassLoader();
        // A URL that was null when written comes back as null, because writeValue and readValue
        // carry nulls through.
        url = (String) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(url);
    }

    /**
     * Parcel calls this to recreate image entries and to build arrays of them.
     */
    public static final Parcelable.Creator<PostImageEntity> CREATOR = new Parcelable.Creator<PostImageEntity>() {
        @Override
        public PostImageEntity createFromParcel(Parcel source) {
            return new PostImageEntity(source);
        }

        @Override
        public PostImageEntity[] newArray(int size) {
            return new PostImageEntity[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
