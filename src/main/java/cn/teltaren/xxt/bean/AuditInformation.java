/*
 * Parcelable carrier for one audit record id. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order; here that is just the single long.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权限查询结果中的审核信息，id 为审核记录的编号。
 */
public class AuditInformation implements Parcelable {

	private long id;

	public AuditInformation() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
	}

	/**
	 * Reads back exactly what writeToParcel wrote. A new field must be added to both, in the same
	 * position.
	 */
	protected AuditInformation(Parcel in) {
		this.id = in.readLong();
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild objects from a Parcel through the
	 * protected constructor.
	 */
	public static final Creator<AuditInformation> CREATOR = new Creator<AuditInformation>() {
		@Override
		public AuditInformation createFromParcel(Parcel source) {
			return new AuditInformation(source);
		}

		@Override
		public AuditInformation[] newArray(int size) {
			return new AuditInformation[size];
		}
	};
}
