/*
 * A cloud space listed in the user's info. sandboxId and magic identify it in listing and download
 * calls; name and usedSpace describe it. Only getters are public. The no-argument constructor lets
 * a parser create it, and the Parcel constructor rebuilds it from what writeToParcel wrote.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A storage space of the cloud drive. Parcelable because NorravioFile carries it in a Parcel.
 */
public class Sandbox implements Parcelable {
    private long sandboxId;
    private String magic;
    private String name;
    private long usedSpace;

    public Sandbox() {
    }

    public long getSandboxId() {
        return sandboxId;
    }

    public String getMagic() {
        return magic;
    }

    public String getName() {
        return name;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, string, string, long. The Parcel constructor must read in this same
        // order, or every field after the first mismatch reads the wrong bytes.
        dest.writeLong(this.sandboxId);
        dest.writeString(this.magic);
        dest.writeString(this.name);
        dest.writeLong(this.usedSpace);
    }

    /** Reads in the order writeToParcel writes. */
    protected Sandbox(Parcel in) {
        this.sandboxId = in.readLong();
        this.magic = in.readString();
        this.name = in.readString();
        this.usedSpace = in.readLong();
    }

    public static final Parcelable.Creator<Sandbox> CREATOR = new Parcelable.Creator<Sandbox>() {
        @Override
        public Sandbox createFromParcel(Parcel source) {
            return new Sandbox(source);
        }

        @Override
        public Sandbox[] newArray(int size) {
            // Returns an array of nulls for the Parcel to fill.
            return new Sandbox[size];
        }
    };
}
