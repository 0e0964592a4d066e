/*
 * A category entry that implements Parcelable by hand. writeToParcel writes id, category,
 * background and thumb in that order, and CREATOR reads them back in the same order into a fresh
 * instance. A new field must be added on both sides at the same position, or every later field is
 * read from the wrong slot.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用分类（10095、100910）
 */
public class FoundCpTypeBean implements Parcelable {

	private int id;
	private String category;
	private String background;
	private String thumb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeString(background);
		dest.writeString(thumb);
	}

	/**
	 * The Parcelable contract requires a public static field named CREATOR. Without it, rebuilding
	 * an instance from a parcel fails at runtime.
	 */
	public static final Parcelable.Creator<FoundCpTypeBean> CREATOR = new Parcelable.Creator<FoundCpTypeBean>() {
		public FoundCpTypeBean createFromParcel(Parcel in) {
			FoundCpTypeBean bean = new FoundCpTypeBean();
			bean.id = in.readInt();
			bean.category = in.readString();
			bean.background = in.readString();
			bean.thumb = in.readString();
			return bean;
		}

		// Returns an array of nulls of the requested size for the framework to fill.
		public FoundCpTypeBean[] newArray(int size) {
			return new FoundCpTypeBean[size];
		}
	};
}
