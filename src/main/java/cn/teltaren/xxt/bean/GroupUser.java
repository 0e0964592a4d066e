/*
 * One group member that supports two transfer paths, Java Serializable and Android Parcelable. The
 * Parcelable path is hand-written: writeToParcel emits all thirteen fields in a fixed order, and
 * the protected Parcel constructor reads them back in that order, with checked packed into one
 * byte. UI-only fields such as flag and checked travel through both paths.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 群成员（10026）。type：1 老师，2 家长；sortLetters 是按姓名拼音算出的排序字母，
 * flag 和 checked 只在界面上使用（"add"/"delete" 按钮格、是否选中）。
 */
public class GroupUser implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long written with writeLong and read with readLong. Changing its type means changing both
	 * parcel methods together.
	 */
	private long id;
	private String name;
	private int type;
	private String avatarThumb;
	/** 群名片 */
	private String groupCard;
	/** 任教科目 */
	private String subject;
	private String nickName;
	/**
	 * An int flag that reads 0 when unset.
	 */
	private int needNotice;
	/** 1 表示班主任 */
	private int headMaster;
	/** 1 表示家委会成员 */
	private int opinionator;
	private String sortLetters;
	private String flag;
	private boolean checked;

	/**
	 * Public no-argument constructor for building a member field by field. The Parcel constructor
	 * is protected and is reached through CREATOR.
	 */
	public GroupUser() {
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public String getFlag() {
		return flag;
	}

	public String getGroupCard() {
		return groupCard;
	}

	public int getHeadMaster() {
		return headMaster;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNeedNotice() {
		return needNotice;
	}

	public String getNickName() {
		return nickName;
	}

	public int getOpinionator() {
		return opinionator;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getSubject() {
		return subject;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGroupCard(String groupCard) {
		this.groupCard = groupCard;
	}

	public void setHeadMaster(int headMaster) {
		this.headMaster = headMaster;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedNotice(int needNotice) {
		this.needNotice = needNotice;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOpinionator(int opinionator) {
		this.opinionator = opinionator;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written values is a file descriptor.
		return 0;
	}

	/**
	 * 写入顺序须与 GroupUser(Parcel) 的读取顺序一致。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.type);
		dest.writeString(this.avatarThumb);
		dest.writeString(this.groupCard);
		dest.writeString(this.subject);
		dest.writeString(this.nickName);
		dest.writeInt(this.needNotice);
		dest.writeInt(this.headMaster);
		dest.writeInt(this.opinionator);
		dest.writeString(this.sortLetters);
		dest.writeString(this.flag);
		// checked is written as a byte, 1 for true and 0 for false. The reader maps any non-zero
		// byte back to true.
		dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote. Reading an int where a long was written, or
	 * skipping a field, shifts every later read and garbles the member.
	 */
	protected GroupUser(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.type = in.readInt();
		this.avatarThumb = in.readString();
		this.groupCard = in.readString();
		this.subject = in.readString();
		this.nickName = in.readString();
		this.needNotice = in.readInt();
		this.headMaster = in.readInt();
		this.opinionator = in.readInt();
		this.sortLetters = in.readString();
		this.flag = in.readString();
		this.checked = in.readByte() != 0;
	}

	/**
	 * The static CREATOR the framework looks up to rebuild members. newArray returns an array of
	 * nulls of the requested size.
	 */
	public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
		@Override
		public GroupUser createFromParcel(Parcel source) {
			return new GroupUser(source);
		}

		@Override
		public GroupUser[] newArray(int size) {
			return new GroupUser[size];
		}
	};
}
