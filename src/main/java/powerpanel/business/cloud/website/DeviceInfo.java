/*
 * Describes one device record read from JSON under capitalized keys, each stored in a private
 * field behind a getter and setter. Unknown keys in the record are skipped. Ids are kept as Long,
 * users, times and names as String, and DeviceType as Integer.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in the record that have no field here are dropped instead of making reading fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo {
	@JsonProperty("Model")
	private String model;
	/**
	 * CreateId and UpdateId are numeric, unlike CreateUser and UpdateUser, which are text.
	 */
	@JsonProperty("CreateId")
	private Long createId;
	@JsonProperty("Id")
	private Long id;
	@JsonProperty("AccountId")
	private Long accountId;
	/**
	 * Callers reach this through getDeviceSn and setDeviceSn, whose spelling differs from the
	 * field and from the key "DeviceSN".
	 */
	@JsonProperty("DeviceSN")
	private String DeviceSN;
	@JsonProperty("UpdateUser")
	private String updateUser;
	@JsonProperty("CreateUser")
	private String CreateUser;
	@JsonProperty("OSVersion")
	private String OSVersion;
	@JsonProperty("UpdateId")
	private Long updateId;
	/**
	 * Boxed so that a record without "DeviceType" yields null rather than zero.
	 */
	@JsonProperty("DeviceType")
	private Integer deviceType;
	/**
	 * Both timestamps stay as the raw strings from the JSON, so any parsing or comparison has to
	 * happen in the caller.
	 */
	@JsonProperty("UpdateTime")
	private String updateTime;
	@JsonProperty("CreateTime")
	private String createTime;
	@JsonProperty("DeviceName")
	private String deviceName;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getDeviceSn() {
		return DeviceSN;
	}

	public void setDeviceSn(String deviceSn) {
		DeviceSN = deviceSn;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}

	public Long getUpdateId() {
		return updateId;
	}

	public void setUpdateId(Long updateId) {
		this.updateId = updateId;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
