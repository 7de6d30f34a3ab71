/*
 * Plain settings object read from JSON, with unknown properties ignored. The boxed fields stay
 * null when absent from the input, while isAppActive, a primitive boolean, defaults to false.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PublishSetting {
	public Integer appMessageTimes;
	public boolean isAppActive;
	public Long appMessageTimestamp;
	
	public Integer freq_constant;
	public Integer freq_app_act;
	public Integer dur_stat_lost;
	public Integer dur_apn_lost;
	public String evt_log_send;
	public Integer evt_log_dur;
	
	public Long batteryTestTimestamp;
	public Integer batteryTestDelayTime;
	public Integer batteryTestFrom;
	
	public Long batteryReplacementDateTimestamp;
	
	public Long batteryReplacementDate;
	
	public Integer batteryReplacementDateFrom;
	
	public Long batteryReplacementDateUpdateTimestamp;
}
