/*
 * Holds three boxed values that Jackson reads from and writes to the JSON keys "Res", "Date" and
 * "From", each reachable through a plain getter and setter.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BatTestResult {

    /**
     * Boxed types let an absent key stay null rather than turning into zero.
     */
    @JsonProperty(value = "Res")
    Integer Res;

    @JsonProperty(value = "Date")
    Long Date;

    @JsonProperty(value = "From")
    Integer From;

    public Integer getRes() {
        return Res;
    }

    public void setRes(Integer res) {
        Res = res;
    }

    public Long getDate() {
        return Date;
    }

    public void setDate(Long date) {
        Date = date;
    }

    public Integer getFrom() {
        return From;
    }

    public void setFrom(Integer from) {
        From = from;
    }
}
