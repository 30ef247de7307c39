/*
 * Holds one login record as a mutable bean: its id, creation time, app and OS versions, and device
 * details. It can move between Android components as a Parcel or through Java serialization.
 * Parcel round-trips go through writeToParcel and the Parcel constructor, which must handle the
 * fields in exactly the same order. CREATOR links the two for the Android framework. In code,
 * instances come from the full constructor, or from the no-argument constructor followed by the
 * setters.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.threeten.bp.ZonedDateTime;

public class UserLoginEntity implements Serializable, Parcelable
{

    /**
     * A boxed Integer, so it is null until set; the Parcel constructor fills it by autoboxing the
     * result of readInt.
     */
    private Integer ulId;

    /**
     * Goes into and out of a Parcel through Java serialization rather than a Parcel primitive.
     */
    private ZonedDateTime created;

    private String appVersion;

    private String osType;

    private String osVersion;

    private String deviceManufacturer;

    private String deviceType;

    private String deviceUid;

    private String deviceResolution;

    public UserLoginEntity(
        final Integer ulId,
        final ZonedDateTime created,
        final String appVersion,
        final String osType,
        final String osVersion,
        final String deviceManufacturer,
        final String deviceType,
        final String deviceUid,
        final String deviceResolution)
    {
        this.ulId = ulId;
        this.created = created;
        this.appVersion = appVersion;
        this.osType = osType;
        this.osVersion = osVersion;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceType = deviceType;
        this.deviceUid = deviceUid;
        this.deviceResolution = deviceResolution;
    }

    /**
     * Leaves every field null, so the values must come from the setters afterwards.
     */
    public UserLoginEntity()
    {
    }

    /**
     * Reads the nine values in the order writeToParcel writes them: ulId, then created, then the
     * seven strings. Reordering either side without the other puts values into the wrong fields;
     * for example, appVersion would receive osType's text.
     */
    public UserLoginEntity(Parcel source)
    {
        this.ulId = source.readInt();
        // readSerializable returns a Serializable, so the cast restores the ZonedDateTime; a null
        // that was written comes back as null.
        this.created = (ZonedDateTime) source.readSerializable();
        this.appVersion = source.readString();
        this.osType = source.readString();
        this.osVersion = source.readString();
        this.deviceManufacturer = source.readString();
        this.deviceType = source.readString();
        this.deviceUid = source.readString();
        this.deviceResolution = source.readString();
    }

    @Override
    public int describeContents()
    {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    /**
     * The field order here is the layout that the Parcel constructor depends on; flags is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.ulId);
        dest.writeSerializable(this.created);
        dest.writeString(this.appVersion);
        dest.writeString(this.osType);
        dest.writeString(this.osVersion);
        dest.writeString(this.deviceManufacturer);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceUid);
        dest.writeString(this.deviceResolution);
    }

    public Integer getUlId()
    {
        return ulId;
    }

    public void setUlId(final Integer ulId)
    {
        this.ulId = ulId;
    }

    public ZonedDateTime getCreated()
    {
        return created;
    }

    public void setCreated(final ZonedDateTime created)
    {
        this.created = created;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(final String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getOsType()
    {
        return osType;
    }

    public void setOsType(final String osType)
    {
        this.osType = osType;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public void setOsVersion(final String osVersion)
    {
        this.osVersion = osVersion;
    }

    public String getDeviceManufacturer()
    {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(final String deviceManufacturer)
    {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(final String deviceType)
    {
        this.deviceType = deviceType;
    }

    public String getDeviceUid()
    {
        return deviceUid;
    }

    public void setDeviceUid(final String deviceUid)
    {
        this.deviceUid = deviceUid;
    }

    public String getDeviceResolution()
    {
        return deviceResolution;
    }

    public void setDeviceResolution(final String deviceResolution)
    {
        this.deviceResolution = deviceResolution;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of the
     * given size with every slot null.
     */
    public static final Creator<UserLoginEntity> CREATOR = new Creator<UserLoginEntity>()
    {
        @Override
        public UserLoginEntity createFromParcel(Parcel source)
        {
            return new UserLoginEntity(source);
        }

        @Override
        public UserLoginEntity[] newArray(int size)
        {
            return new UserLoginEntity[size];
        }
    };
}
