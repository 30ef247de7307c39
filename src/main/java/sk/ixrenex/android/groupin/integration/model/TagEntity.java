/*
 * Pairs a tag id with its text value and makes the pair parcelable, so tags can be passed between
 * components. writeToParcel writes id then value, and the Parcel constructor, used by CREATOR,
 * reads them in that order.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of the network that a post can carry.
 */
public class TagEntity implements Parcelable {

    private Integer id;
    private String value;

    public TagEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public TagEntity(Parcel source) {
        ClassLoader loader = TagEntity.class.getClassLoader();
        // An unset id was written as null and reads back as null rather than zero, because the
        // field is a boxed Integer.
        id = (Integer) source.readValue(loader);
        value = (String) source.readValue(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(value);
    }

    /**
     * Parcel calls this to recreate tags and to allocate tag arrays.
     */
    public static final Parcelable.Creator<TagEntity> CREATOR = new Parcelable.Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel source) {
            return new TagEntity(source);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
