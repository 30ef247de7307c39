/*
 * Describes one level of group access: a UserAccess value, its description and its price. It
 * implements Parcelable for passing between Android components and Serializable for Java
 * serialization.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupAccessType implements Serializable, Parcelable {

    UserAccess name;

    String description;

    BigDecimal price;

    /**
     * Leaves name, description and price null until set.
     */
    public GroupAccessType() {

    }

    public GroupAccessType(UserAccess name, String description, BigDecimal price) {
        this.name = name;
        this.description = description;
        this.price = price;
    }

    /**
     * Reads the fields in write order. The price is never null afterwards, because writeToParcel
     * always writes a number string. A null price therefore comes back as BigDecimal zero and
     * cannot be told apart from a real zero.
     */
    public GroupAccessType(Parcel in) {
        name = (UserAccess)in.readSerializable();
        description = in.readString();
        price = new BigDecimal(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(name);
        dest.writeString(description);
        //price may be null; it is written as "0" then
        if(price != null) {
            // toPlainString avoids exponent notation. For example, new BigDecimal("1E+3") is
            // written as "1000" and read back as 1000 with scale 0 instead of -3.
            dest.writeString(price.toPlainString());
        }
        else{
            dest.writeString("0");
        }
    }

    public static final Parcelable.Creator<GroupAccessType> CREATOR = new Parcelable.Creator<GroupAccessType>() {
        @Override
        public GroupAccessType createFromParcel(Parcel source) {
            return new GroupAccessType(source);
        }

        @Override
        public GroupAccessType[] newArray(int size) {
            return new GroupAccessType[size];
        }
    };

    public UserAccess getName() {
        return name;
    }

    public void setName(UserAccess name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
