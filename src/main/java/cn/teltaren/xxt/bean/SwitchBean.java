/*
 * Acts as an outer holder for switch-type replies and carries only the nested TipMsgObject.
 * TipMsgObject is Parcelable, so a tip can be passed between Android components. CREATOR is the
 * static factory the Parcelable contract uses to rebuild single objects and arrays.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开关类应答。
 */
public class SwitchBean {

	/**
	 * 提示消息（JX 发现页「活动」项）：msgState 非 0 时打开 h5Url 页面（标题 title），否则提示 content。
	 */
	public static class TipMsgObject implements Parcelable {

		private int msgState;
		private String h5Url;
		private String title;
		private String content;

		public TipMsgObject() {
		}

		/**
		 * Reads msgState, h5Url, title and content in exactly the order writeToParcel writes them.
		 * If one order changes without the other, values land in the wrong fields.
		 */
		protected TipMsgObject(Parcel in) {
			msgState = in.readInt();
			h5Url = in.readString();
			title = in.readString();
			content = in.readString();
		}

		public static final Creator<TipMsgObject> CREATOR = new Creator<TipMsgObject>() {
			@Override
			public TipMsgObject createFromParcel(Parcel in) {
				return new TipMsgObject(in);
			}

			@Override
			public TipMsgObject[] newArray(int size) {
				return new TipMsgObject[size];
			}
		};

		public int getMsgState() {
			return msgState;
		}

		public void setMsgState(int msgState) {
			this.msgState = msgState;
		}

		public String getH5Url() {
			return h5Url;
		}

		public void setH5Url(String h5Url) {
			this.h5Url = h5Url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(msgState);
			dest.writeString(h5Url);
			dest.writeString(title);
			dest.writeString(content);
		}
	}
}
