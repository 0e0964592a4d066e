/*
 * Holds one reward: icon, name, info and picture strings, a reward id, a status, a user reward id
 * and a creation time. It implements Parcelable so it can pass between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is how Android rebuilds an instance from a Parcel.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 奖励
 */
public class Reward implements Parcelable {

    private String rewardIcon;
    private int rewardId;
    private String rewardInfo;
    private String rewardName;
    private String rewardPic;
    private int rewardStatus;
    private int userRewardId;
    private long createTime;

    /**
     * Leaves every field at its default, for callers that fill the reward through the setters.
     */
    public Reward() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getRewardInfo() {
        return rewardInfo;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardPic() {
        return rewardPic;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public int getUserRewardId() {
        return userRewardId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setRewardIcon(String rewardIcon) {
        this.rewardIcon = rewardIcon;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardInfo(String rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public void setRewardPic(String rewardPic) {
        this.rewardPic = rewardPic;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public void setUserRewardId(int userRewardId) {
        this.userRewardId = userRewardId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in this fixed order: icon, id, info, name, pic, status, userRewardId,
     * createTime. Parcel keeps no field names, so a new field must be added at the same position
     * here and in the Parcel constructor. Otherwise, for example, an int would be read back where
     * a string was written. writeString accepts null, and readString returns null for it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rewardIcon);
        parcel.writeInt(rewardId);
        parcel.writeString(rewardInfo);
        parcel.writeString(rewardName);
        parcel.writeString(rewardPic);
        parcel.writeInt(rewardStatus);
        parcel.writeInt(userRewardId);
        parcel.writeLong(createTime);
    }
    /**
     * Android looks up this public static field by name to unmarshal Rewards. createFromParcel
     * hands the work to the Parcel constructor, and newArray only allocates an array of nulls of
     * the requested size.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel parcel) {
            return new Reward(parcel);
        }

        @Override
        public Reward[] newArray(int i) {
            return new Reward[i];
        }
    };

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    protected Reward(Parcel parcel) {
        rewardIcon = parcel.readString();
        rewardId = parcel.readInt();
        rewardInfo = parcel.readString();
        rewardName = parcel.readString();
        rewardPic = parcel.readString();
        rewardStatus = parcel.readInt();
        userRewardId = parcel.readInt();
        createTime = parcel.readLong();
    }
}
