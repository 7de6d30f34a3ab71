/*
 * Holds the website settings that WebsiteSettingDao reads from and writes to website_setting, and
 * is also bound from JSON by Jackson. Fields are public and also exposed through getters and
 * setters, which the DAO uses; the DAO maps each field to a snake_case column except DevicesInfor.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import powerpanel.business.cloud.website.DeviceInfo;

/**
 * Unknown JSON keys are skipped rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebsiteSetting {
    public String TopicId;
	/**
	 * Boxed types let a value be absent: a null Flag or Integer reaches the INSERT as SQL NULL,
	 * whereas reading a NULL column back gives false or 0.
	 */
	public Boolean Flag;
	public String Message;
	public String OtpKey;
	public String ExtMsg;
	public Integer freq_constant;
	public Integer freq_app_act;
	public Integer dur_stat_lost;
	public Integer dur_apn_lost;
	public String acode;
	/**
	 * Kept only in memory and JSON; WebsiteSettingDao neither reads nor writes it.
	 */
	public List<DeviceInfo>  DevicesInfor;
	public String evt_log_send;
	public Integer evt_log_dur;

	public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        this.TopicId = topicId;
    }

    public Boolean getFlag() {
        return Flag;
    }

    public void setFlag(Boolean flag) {
        this.Flag = flag;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public String getOtpKey() {
        return OtpKey;
    }

    public void setOtpKey(String otpKey) {
        this.OtpKey = otpKey;
    }

    public String getExtMsg() {
        return ExtMsg;
    }

    public void setExtMsg(String extMsg) {
        this.ExtMsg = extMsg;
    }


	
	public Integer getFreq_constant() {
        return freq_constant;
    }

    public void setFreq_constant(Integer freq_constant) {
        this.freq_constant = freq_constant;
    }

	public Integer getFreq_app_act() {
        return freq_app_act;
    }

    public void setFreq_app_act(Integer freq_app_act) {
        this.freq_app_act = freq_app_act;
    }

	public Integer getDur_stat_lost() {
        return dur_stat_lost;
    }

    public void setDur_stat_lost(Integer dur_stat_lost) {
        this.dur_stat_lost = dur_stat_lost;
    }

	public Integer getDur_apn_lost() {
        return dur_apn_lost;
    }

    public void setDur_apn_lost(Integer dur_apn_lost) {
        this.dur_apn_lost = dur_apn_lost;
    }

	public String getAcode() {
        return acode;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

	public String getEvt_log_send() {
        return evt_log_send;
    }

    public void setEvt_log_send(String evt_log_send) {
        this.evt_log_send = evt_log_send;
    }

	public Integer getEvt_log_dur() {
        return evt_log_dur;
    }

    public void setEvt_log_dur(Integer evt_log_dur) {
        this.evt_log_dur = evt_log_dur;
    }
}
