/*
 * Wraps a single URL for a post's video so it can be carried in a Parcel. writeToParcel writes the
 * URL with writeValue, and the Parcel constructor, reached through CREATOR, reads it back.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of a post, an aws:// URL.
 */
public class PostVideoEntity implements Parcelable {

    private String url;

    public PostVideoEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public PostVideoEntity(Parcel source) {
        ClassLoader loader = PostVideoEntity.class.getClassLoader();
        // Because readValue tags each value with its type, a null URL is restored as null rather
        // than as an empty string.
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
     * Parcel calls this to recreate video entries and to allocate arrays of them.
     */
    public static final Parcelable.Creator<PostVideoEntity> CREATOR = new Parcelable.Creator<PostVideoEntity>() {
        @Override
        public PostVideoEntity createFromParcel(Parcel source) {
            return new PostVideoEntity(source);
        }

        @Override
        public PostVideoEntity[] newArray(int size) {
            return new PostVideoEntity[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
