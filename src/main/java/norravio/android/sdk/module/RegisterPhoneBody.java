/*
 * Mutable bean for a phone registration payload with Parcel support; Gson maps customTicket to the
 * JSON name custom_ticket. The boxed reusable and exp fields may be null, so writeToParcel and the
 * Parcel constructor add marker bytes to carry that null across. The two methods must keep the
 * same field order.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisterPhoneBody implements Parcelable {
    private String phone;
    private String ticket;
    @SerializedName("custom_ticket")
    private String customTicket;
    private Boolean reusable;
    private Long exp;
    private String sig;

    public RegisterPhoneBody() {

    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCustomTicket() {
        return customTicket;
    }

    public void setCustomTicket(String customTicket) {
        this.customTicket = customTicket;
    }

    public Boolean getReusable() {
        return reusable;
    }

    public void setReusable(Boolean reusable) {
        this.reusable = reusable;
    }

    public Long getExp() {
        return exp;
    }

    public void setExp(Long exp) {
        this.exp = exp;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.ticket);
        dest.writeString(this.customTicket);
        // Three-state byte: 0 for null, 1 for true, 2 for false. For example, reusable false
        // writes 2, which the reader turns back into false because 2 is not 1.
        dest.writeByte((byte) (this.reusable == null ? 0 : this.reusable ? 1 : 2));
        // A presence byte goes before exp so that null can be told apart from 0; the long follows
        // only when that byte is 1.
        if (this.exp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(exp);
        }
        dest.writeString(this.sig);
    }

    protected RegisterPhoneBody(Parcel in) {
        this.phone = in.readString();
        this.ticket = in.readString();
        this.customTicket = in.readString();
        byte tmpReusable = in.readByte();
        // Any byte other than 0 or 1 also decodes as false.
        this.reusable = tmpReusable == 0 ? null : tmpReusable == 1;
        byte flag = in.readByte();
        // Must read the same flag byte writeToParcel emitted before exp, or every later field
        // shifts.
        if (flag == 0) {
            this.exp = null;
        } else {
            this.exp = in.readLong();
        }
        this.sig = in.readString();
    }

    public static final Parcelable.Creator<RegisterPhoneBody> CREATOR = new Parcelable.Creator<RegisterPhoneBody>() {
        @Override
        public RegisterPhoneBody createFromParcel(Parcel source) {
            return new RegisterPhoneBody(source);
        }

        @Override
        public RegisterPhoneBody[] newArray(int size) {
            return new RegisterPhoneBody[size];
        }
    };
}
