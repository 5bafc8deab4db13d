/*
 * Mutable bean for a captcha result, filled by Gson or through setters and passed through a
 * Parcel; is_zh_CN and custom_ticket are mapped by SerializedName. writeToParcel and the Parcel
 * constructor handle the six fields in one fixed order: exp, reusable, isZhCN, url, customTicket,
 * sig.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TencentCaptchaResponse implements Parcelable {
    private long exp;
    private boolean reusable;
    @SerializedName("is_zh_CN")
    private boolean isZhCN;
    private String url;
    @SerializedName("custom_ticket")
    private String customTicket;
    private String sig;

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isIsZhCN() {
        return isZhCN;
    }

    public void setIsZhCN(boolean isZhCN) {
        this.isZhCN = isZhCN;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustomTicket() {
        return customTicket;
    }

    public void setCustomTicket(String customTicket) {
        this.customTicket = customTicket;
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
        // exp is a primitive, so a value that was never set is written as 0 and cannot be told
        // apart from a real 0.
        dest.writeLong(this.exp);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.reusable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isZhCN ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.customTicket);
        dest.writeString(this.sig);
    }

    /**
     * Leaves exp at 0, both flags false and the strings null until Gson or the setters fill them.
     */
    public TencentCaptchaResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; reading url before the two flag
     * bytes would misread every later value.
     */
    protected TencentCaptchaResponse(Parcel in) {
        this.exp = in.readLong();
        this.reusable = in.readByte() != 0;
        this.isZhCN = in.readByte() != 0;
        this.url = in.readString();
        this.customTicket = in.readString();
        this.sig = in.readString();
    }

    public static final Parcelable.Creator<TencentCaptchaResponse> CREATOR = new Parcelable.Creator<TencentCaptchaResponse>() {
        @Override
        public TencentCaptchaResponse createFromParcel(Parcel source) {
            return new TencentCaptchaResponse(source);
        }

        @Override
        public TencentCaptchaResponse[] newArray(int size) {
            return new TencentCaptchaResponse[size];
        }
    };
}
