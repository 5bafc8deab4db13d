/*
 * Carries email sign-up data through a Parcel: email, password, nickname, a TencentCaptchaResponse
 * and a VerifyEmailResponse. Everything is set in the constructor and read through getters.
 * clearVerifyEmailRsp is the only mutator and drops the email verification result.
 */
package norravio.android.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SignUpInfo implements Parcelable {
    private String email;
    private String password;
    private String nickname;
    private TencentCaptchaResponse captchaResponse;
    private VerifyEmailResponse verifyEmailResponse;

    public SignUpInfo(String email, String password, String nickname,
                      TencentCaptchaResponse captchaResponse,
                      VerifyEmailResponse verifyEmailResponse) {
        this.email = email;
        this.password = password;
        this.nickname = nickname;
        this.captchaResponse = captchaResponse;
        this.verifyEmailResponse = verifyEmailResponse;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public VerifyEmailResponse getVerifyEmailResponse() {
        return verifyEmailResponse;
    }

    public TencentCaptchaResponse getCaptchaResponse() {
        return captchaResponse;
    }

    /**
     * After this, writeToParcel writes a null in its place, and the copy rebuilt from that Parcel
     * returns null from getVerifyEmailResponse.
     */
    public void clearVerifyEmailRsp() {
        verifyEmailResponse = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.nickname);
        // writeParcelable stores each object's class name and accepts null, so either response may
        // be absent. The Parcel constructor reads them back in this same order.
        dest.writeParcelable(this.captchaResponse, flags);
        dest.writeParcelable(this.verifyEmailResponse, flags);
    }

    protected SignUpInfo(Parcel in) {
        this.email = in.readString();
        this.password = in.readString();
        this.nickname = in.readString();
        // readParcelable uses the given class loader to find the stored class and rebuild the
        // object.
        this.captchaResponse = in.readParcelable(CaptchaResponse.class.getClassLoader());
        this.verifyEmailResponse = in.readParcelable(VerifyEmailResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<SignUpInfo> CREATOR = new Parcelable.Creator<SignUpInfo>() {
        @Override
        public SignUpInfo createFromParcel(Parcel source) {
            return new SignUpInfo(source);
        }

        @Override
        public SignUpInfo[] newArray(int size) {
            return new SignUpInfo[size];
        }
    };
}
