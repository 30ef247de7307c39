/*
 * Wraps a single URL for a post's audio and lets it travel inside a Parcel. writeToParcel writes
 * the URL with writeValue, and the Parcel constructor, called by CREATOR, reads it back.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file of a post, an aws:// URL.
 */
public class PostAudioEntity implements Parcelable {

    private String url;

    public PostAudioEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public PostAudioEntity(Parcel source) {
        ClassLoader loader = PostAudioEntity.class.getClassLoader();
        // readValue gives back null when a null URL was written, so the field survives the round
        // trip unchanged.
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
     * Parcel uses this to rebuild instances and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<PostAudioEntity> CREATOR = new Parcelable.Creator<PostAudioEntity>() {
        @Override
        public PostAudioEntity createFromParcel(Parcel source) {
            return new PostAudioEntity(source);
        }

        @Override
        public PostAudioEntity[] newArray(int size) {
            return new PostAudioEntity[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
