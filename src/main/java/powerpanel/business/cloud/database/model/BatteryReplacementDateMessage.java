/*
 * Bean for a JSON message bound through Jackson; every field is a boxed type, so a key absent from
 * the JSON stays null instead of becoming 0.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatteryReplacementDateMessage {
    Integer cmd;
    String usn;
    Long brd;
    Integer from;
    String hmac;
    Long ts;
    Long update_ts;

    public Integer getCmd() {
        return cmd;
    }

    public void setCmd(Integer cmd) {
        this.cmd = cmd;
    }

    public String getUsn() {
        return usn;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public Long getBrd() {
        return brd;
    }

    public void setBrd(Long brd) {
        this.brd = brd;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    /**
     * Jackson strips get and lowercases the leading U, so this getter and its setter map to the
     * JSON key update_ts as written.
     */
    public Long getUpdate_ts() {
        return update_ts;
    }

    public void setUpdate_ts(Long update_ts) {
        this.update_ts = update_ts;
    }
}
