/*
 * Reads a JSON reply made of a Boolean "result" and a "msg" object whose "body" text is kept,
 * skipping unknown keys at both levels.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {
	@JsonProperty("msg")
	public Message msg;
	@JsonProperty("result")
	public Boolean result;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public class Message {
		@JsonProperty("body") public String body;
	}
}
