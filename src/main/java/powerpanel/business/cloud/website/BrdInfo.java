/*
 * Carries four values under the JSON keys "Brd", "BrdFrom", "UpdateTs" and "Brdm", with a getter
 * and setter for each, so the object can be built in code or by Jackson.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BrdInfo {
    @JsonProperty(value = "Brd")
    Long Brd;

    @JsonProperty(value = "BrdFrom")
    Integer BrdFrom;

    /**
     * The field is spelled in lower case while its key starts with a capital; the annotation keeps
     * the key as "UpdateTs".
     */
    @JsonProperty(value = "UpdateTs")
    Long updateTs;

    @JsonProperty(value = "Brdm")
    Integer Brdm;

    public Long getBrd() {
        return Brd;
    }
    public void setBrd(Long brd) {
        Brd = brd;
    }
    public Integer getBrdFrom() {
        return BrdFrom;
    }
    public void setBrdFrom(Integer brdFrom) {
        BrdFrom = brdFrom;
    }
    public Long getUpdateTs() {
        return updateTs;
    }
    public void setUpdateTs(Long updateTs) {
        this.updateTs = updateTs;
    }
    public Integer getBrdm() {
        return Brdm;
    }
    public void setBrdm(Integer brdm) {
        Brdm = brdm;
    }

}
