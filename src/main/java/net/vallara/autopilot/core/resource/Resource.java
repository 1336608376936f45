/*
 * Parcelable resource reference that adds a value and a checksum to the source and type held by
 * BaseResource. parse builds one from a config node's "value", "checksum" and "type" entries, and
 * ofRemote builds a remote one with an empty checksum. Both return null when the value is empty.
 * The source starts empty and is set through setSource. writeToParcel writes source, type, value
 * and checksum, the order the private Parcel constructor reads them back.
 */
package net.vallara.autopilot.core.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.BaseResource;
import com.priledor.style.picscollage.ConfigNode;
import com.priledor.style.picscollage.ConfigNodes;

public class Resource extends BaseResource implements Parcelable {
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new Resource[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Resource(parcel, (byte) 0);
        }
    };
    public String checksum;
    public String value;

    // Entry point for CREATOR; the byte only tells this constructor apart.
    Resource(Parcel in, byte marker) {
        this(in);
    }

    public static Resource parse(ConfigNode tagNode) {
        String value2 = ConfigNodes.getString(tagNode, "value");
        String checksum2 = ConfigNodes.getString(tagNode, "checksum");
        String type = ConfigNodes.getString(tagNode, "type");
        int typeIndex = -1;
        // String switch in hash-then-equals form: "local" gives index 0, "remote" gives 1, and any
        // other text leaves -1.
        switch (type.hashCode()) {
            case -934610874:
                if (type.equals("remote")) {
                    typeIndex = 1;
                    break;
                }
                break;
            case 103145323:
                if (type.equals("local")) {
                    typeIndex = 0;
                    break;
                }
                break;
        }
        // 2 marks a local resource, 1 a remote one
        int resourceType;
        // Only "local" maps to 2; "remote" and unrecognized types both fall to the default and
        // become 1.
        switch (typeIndex) {
            case 0:
                resourceType = 2;
                break;
            default:
                resourceType = 1;
                break;
        }
        // The type is parsed first, but an empty value still makes the whole result null.
        if (TextUtils.isEmpty(value2)) {
            return null;
        }
        return new Resource(value2, checksum2, resourceType);
    }

    public static Resource ofRemote(String value2) {
        if (TextUtils.isEmpty(value2)) {
            return null;
        }
        return new Resource(value2, "", 1);
    }

    private Resource(String value2, String checksum2, int type) {
        super("", type);
        this.value = value2;
        this.checksum = checksum2;
    }

    private Resource(Parcel in) {
        // Source and type are read first because the superclass constructor needs them, which
        // matches the write order.
        super(in.readString(), in.readInt());
        this.value = in.readString();
        this.checksum = in.readString();
    }

    public final void setSource(String source) {
        this.source = source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeInt(this.type);
        dest.writeString(this.value);
        dest.writeString(this.checksum);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
