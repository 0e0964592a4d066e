/*
 * Holds a client id and url, a status, a trial download link and package name, a token, and role
 * and audit details. Android can pass it between components because it is a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because
 * Parcel data carries no field names. CREATOR is the static entry point Android uses to rebuild
 * instances.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionResult implements Parcelable {

  /**
   * These fields are package-private, so other classes in this package can reach them without the
   * accessors.
   */
  long cpId;// 客户ID
  String cpUrl;
  int status;// 状态
  String downloadUrl;// 试用版地址
  String packageName;// 试用版包名
  String token;
  RoleInformation roleInformation;
  AuditInformation auditInfomation;

  /**
   * Creates an empty result for filling through setters; every field starts at 0 or null.
   */
  public PermissionResult() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public AuditInformation getAuditInfomation() {
    return auditInfomation;
  }

  public long getCpId() {
    return cpId;
  }

  public String getCpUrl() {
    return cpUrl;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getPackageName() {
    return packageName;
  }

  public RoleInformation getRoleInformation() {
    return roleInformation;
  }

  public int getStatus() {
    return status;
  }

  public String getToken() {
    return token;
  }

  public void setAuditInfomation(AuditInformation auditInfomation) {
    this.auditInfomation = auditInfomation;
  }

  public void setCpId(long cpId) {
    this.cpId = cpId;
  }

  public void setCpUrl(String cpUrl) {
    this.cpUrl = cpUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setRoleInformation(RoleInformation roleInformation) {
    this.roleInformation = roleInformation;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.cpId);
    dest.writeString(this.cpUrl);
    dest.writeInt(this.status);
    dest.writeString(this.downloadUrl);
    dest.writeString(this.packageName);
    dest.writeString(this.token);
    // Nested objects are written with their class name, so RoleInformation and AuditInformation
    // must be Parcelable; flags are passed through unchanged.
    dest.writeParcelable(this.roleInformation, flags);
    dest.writeParcelable(this.auditInfomation, flags);
  }

  protected PermissionResult(Parcel in) {
    this.cpId = in.readLong();
    this.cpUrl = in.readString();
    this.status = in.readInt();
    this.downloadUrl = in.readString();
    this.packageName = in.readString();
    this.token = in.readString();
    // Each nested object is read with its own class's loader, which lets Android find the class
    // named in the parcel.
    this.roleInformation = in.readParcelable(RoleInformation.class.getClassLoader());
    this.auditInfomation = in.readParcelable(AuditInformation.class.getClassLoader());
  }

  /**
   * Android looks up this static field by name when unmarshalling; newArray supplies typed arrays
   * when results are parcelled as an array.
   */
  public static final Creator<PermissionResult> CREATOR = new Creator<PermissionResult>() {
    @Override
    public PermissionResult createFromParcel(Parcel source) {
      return new PermissionResult(source);
    }

    @Override
    public PermissionResult[] newArray(int size) {
      return new PermissionResult[size];
    }
  };
}
