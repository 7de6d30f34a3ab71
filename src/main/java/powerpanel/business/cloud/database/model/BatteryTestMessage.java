/*
 * Bean for a JSON message bound through Jackson; every field is boxed, so a key absent from the
 * JSON leaves null rather than 0.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatteryTestMessage {
    Integer b_test;
    String usn;
    String hmac;
    Integer dtime;
    Integer from;
    Long ts;

    /**
     * Maps to the JSON property b_test, since Jackson lowercases the leading B after stripping
     * get.
     */
    public Integer getB_test() {
        return b_test;
    }

    public void setB_test(Integer b_test) {
        this.b_test = b_test;
    }

    public String getUsn() {
        return usn;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public Integer getDtime() {
        return dtime;
    }

    public void setDtime(Integer dtime) {
        this.dtime = dtime;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
