/*
 * Holds the fields of an incoming JSON message as boxed values with plain getters and setters, so
 * keys missing from the JSON stay null.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ignoreUnknown lets Jackson skip JSON keys with no matching property instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveMessage {
    Integer times;
    String hmac;
    Integer dur;
    Boolean active;
    Long ts;

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public Integer getDur() {
        return dur;
    }

    public void setDur(Integer dur) {
        this.dur = dur;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
