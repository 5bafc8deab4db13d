/*
 * Immutable pairing of a country name with its dialling code that can travel through a Parcel.
 * getChinaCode builds a fresh instance for China on each call.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class CountryCode implements Parcelable {
    private final String country, code;

    public CountryCode(@NonNull String country, @NonNull String code) {
        this.country = country;
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    public static CountryCode getChinaCode() {
        return new CountryCode("中国", "+86");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written country first, then code; the Parcel constructor reads them back in that same
        // order.
        dest.writeString(this.country);
        dest.writeString(this.code);
    }

    protected CountryCode(Parcel in) {
        this.country = in.readString();
        this.code = in.readString();
    }

    public static final Parcelable.Creator<CountryCode> CREATOR = new Parcelable.Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
