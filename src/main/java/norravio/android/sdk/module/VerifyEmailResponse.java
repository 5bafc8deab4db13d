/*
 * Result of an email verification check: whether the email is unregistered, whether a phone ticket
 * is also needed, and the email ticket. The only constructor rebuilds it from a Parcel, where the
 * two flags come as single bytes ahead of the ticket string. After that the setters can change it.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyEmailResponse implements Parcelable {
    /**
     * is not registered
     */
    private boolean isNotReg;
    /**
     * is need a phone ticket
     */
    private boolean needPhone;
    /**
     * email ticket
     */
    private String ticket;

    protected VerifyEmailResponse(Parcel in) {
        // Each flag is one byte, written as 1 for true and 0 for false, and any non-zero value
        // reads as true. The order isNotReg, needPhone, ticket must match writeToParcel.
        this.isNotReg = in.readByte() != 0;
        this.needPhone = in.readByte() != 0;
        this.ticket = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isNotReg ? 1 : 0));
        dest.writeByte((byte) (this.needPhone ? 1 : 0));
        dest.writeString(this.ticket);
    }

    public static final Parcelable.Creator<VerifyEmailResponse> CREATOR = new Parcelable.Creator<VerifyEmailResponse>() {
        @Override
        public VerifyEmailResponse createFromParcel(Parcel source) {
            return new VerifyEmailResponse(source);
        }

        @Override
        public VerifyEmailResponse[] newArray(int size) {
            return new VerifyEmailResponse[size];
        }
    };

    public boolean isNotReg() {
        return isNotReg;
    }

    public void setNotReg(boolean notReg) {
        isNotReg = notReg;
    }

    public boolean isNeedPhone() {
        return needPhone;
    }

    public void setNeedPhone(boolean needPhone) {
        this.needPhone = needPhone;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
