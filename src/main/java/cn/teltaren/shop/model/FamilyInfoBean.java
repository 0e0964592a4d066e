/*
 * Carries an id, a name, a picture, an invitation status and a phone number, and passes them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because a Parcel stores values by position, not by name.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *@ClassName FamilyInfoBean
 *@Description 绑定家长实体类
 */
public class FamilyInfoBean implements Parcelable {

    /** 用户ID */
    private long familyId;
    /** 用户名 */
    private String familyName;
    /** 头像 */
    private String familyPic;
    private int invitationStatus;
    /** 绑定手机号 */
    private String phone;

    public FamilyInfoBean() {
    }

    public long getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFamilyPic() {
        return familyPic;
    }

    public int getInvitationStatus() {
        return invitationStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFamilyPic(String familyPic) {
        this.familyPic = familyPic;
    }

    public void setInvitationStatus(int invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, string, string, int, string. The constructor below reads the same
        // sequence, so changing only one side shifts every later value.
        dest.writeLong(this.familyId);
        dest.writeString(this.familyName);
        dest.writeString(this.familyPic);
        dest.writeInt(this.invitationStatus);
        dest.writeString(this.phone);
    }

    protected FamilyInfoBean(Parcel in) {
        this.familyId = in.readLong();
        this.familyName = in.readString();
        this.familyPic = in.readString();
        this.invitationStatus = in.readInt();
        this.phone = in.readString();
    }

    /**
     * The field must be a public static named CREATOR, because Android finds the factory by that
     * name when it rebuilds an instance.
     */
    public static final Parcelable.Creator<FamilyInfoBean> CREATOR = new Parcelable.Creator<FamilyInfoBean>() {
        @Override
        public FamilyInfoBean createFromParcel(Parcel source) {
            return new FamilyInfoBean(source);
        }

        @Override
        public FamilyInfoBean[] newArray(int size) {
            return new FamilyInfoBean[size];
        }
    };
}
