/*
 * Holds one message entry: two image addresses, a page address, two ids, a time, a title, an
 * introduction and a read count kept as a string. As a Parcelable, it can travel in Intents and
 * Bundles and is rebuilt through CREATOR.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FoundCPBean  implements Parcelable{

    private String messageCoverImage;
    private String messageHtmlUrl;
    private long messageId;
    private String messageImage;
    private String messageIntroduction;
    private long messageProductId;
    private String messageTime;
    private String messageTitle;
    private String readTime;//阅读次数


    /**
     * Leaves every string null and both ids 0 until the setters run.
     */
    public FoundCPBean() {
    }

    public String getMessageCoverImage() {
        return messageCoverImage;
    }

    /**
     * TuijianFragment passes this value as the url extra to BrowserActivity when an item is
     * tapped; it is null if it was never set.
     */
    public String getMessageHtmlUrl() {
        return messageHtmlUrl;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getMessageImage() {
        return messageImage;
    }

    public String getMessageIntroduction() {
        return messageIntroduction;
    }

    public long getMessageProductId() {
        return messageProductId;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setMessageCoverImage(String messageCoverImage) {
        this.messageCoverImage = messageCoverImage;
    }

    public void setMessageHtmlUrl(String messageHtmlUrl) {
        this.messageHtmlUrl = messageHtmlUrl;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageImage(String messageImage) {
        this.messageImage = messageImage;
    }

    public void setMessageIntroduction(String messageIntroduction) {
        this.messageIntroduction = messageIntroduction;
    }

    public void setMessageProductId(long messageProductId) {
        this.messageProductId = messageProductId;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values in declaration order. Parcel.writeString accepts null, so unset strings come
        // back as null after the round trip.
        dest.writeString(this.messageCoverImage);
        dest.writeString(this.messageHtmlUrl);
        dest.writeLong(this.messageId);
        dest.writeString(this.messageImage);
        dest.writeString(this.messageIntroduction);
        dest.writeLong(this.messageProductId);
        dest.writeString(this.messageTime);
        dest.writeString(this.messageTitle);
        dest.writeString(this.readTime);
    }

    /**
     * Must read in exactly the order writeToParcel uses. For example, reading messageId before
     * messageHtmlUrl would take a string slot as a long and misalign every later field.
     */
    protected FoundCPBean(Parcel in) {
        this.messageCoverImage = in.readString();
        this.messageHtmlUrl = in.readString();
        this.messageId = in.readLong();
        this.messageImage = in.readString();
        this.messageIntroduction = in.readString();
        this.messageProductId = in.readLong();
        this.messageTime = in.readString();
        this.messageTitle = in.readString();
        this.readTime = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances; newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<FoundCPBean> CREATOR = new Parcelable.Creator<FoundCPBean>() {
        @Override
        public FoundCPBean createFromParcel(Parcel source) {
            return new FoundCPBean(source);
        }

        @Override
        public FoundCPBean[] newArray(int size) {
            return new FoundCPBean[size];
        }
    };
}
