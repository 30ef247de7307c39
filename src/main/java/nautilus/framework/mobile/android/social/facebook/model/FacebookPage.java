/*
 * Parcelable bean for a managed page: id, name, category, the page's own access token and its
 * permission names, so pages can be passed in intents or bundles. writeToParcel and the parcel
 * constructor handle the fields in one fixed order, and CREATOR rebuilds instances through that
 * constructor.
 */
package nautilus.framework.mobile.android.social.facebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook page the signed-in account manages, with the page's own access token.
 */
public class FacebookPage implements Parcelable {

    private String id;
    private String name;
    private String category;
    private String accessToken;
    private List<String> perms;

    public FacebookPage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    public FacebookPage(Parcel source) {
        id = source.readString();
        name = source.readString();
        category = source.readString();
        accessToken = source.readString();
        // readStringList fills an existing list, so a fresh one is created first.
        perms = new ArrayList<>();
        source.readStringList(perms);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(accessToken);
        // The permission list is written last, matching where the constructor reads it.
        dest.writeStringList(perms);
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel the type, including
     * arrays of it.
     */
    public static final Parcelable.Creator<FacebookPage> CREATOR = new Parcelable.Creator<FacebookPage>() {
        @Override
        public FacebookPage createFromParcel(Parcel source) {
            return new FacebookPage(source);
        }

        @Override
        public FacebookPage[] newArray(int size) {
            return new FacebookPage[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<String> getPerms() {
        return perms;
    }

    public void setPerms(List<String> perms) {
        this.perms = perms;
    }
}
