/*
 * Holds a post's PDF as an id, a name and a URL, and makes it parcelable. writeToParcel writes id,
 * name and url in that order, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PDF of a post, an aws:// URL with its name.
 */
public class PostPdfEntity implements Parcelable {

    private Integer id;
    private String name;
    private String url;

    public PostPdfEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public PostPdfEntity(Parcel source) {
        ClassLoader loader = PostPdfEntity.class.getClassLoader();
        // The three reads must follow the writes exactly. Because name and url are both strings,
        // swapping them on one side would not fail but would exchange the values.
        id = (Integer) source.readValue(loader);
        name = (String) source.readValue(loader);
        url = (String) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(url);
    }

    /**
     * Parcel uses this to rebuild a PDF entry from its parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PostPdfEntity> CREATOR = new Parcelable.Creator<PostPdfEntity>() {
        @Override
        public PostPdfEntity createFromParcel(Parcel source) {
            return new PostPdfEntity(source);
        }

        @Override
        public PostPdfEntity[] newArray(int size) {
            return new PostPdfEntity[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
