/*
 * One UPS status snapshot, used both as a Jackson JSON object and as a row of UPS_STATUS_RECORD
 * through UpsStatusRecordDao. Public fields are bound directly, each tagged with its JSON key, and
 * the enum fields travel to the database as integer codes.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import powerpanel.business.cloud.PublishData;

/**
 * JSON keys without a matching field are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpsStatusRecord {
    @JsonProperty("ts")
    public Long ts;

    /**
     * Excluded from JSON in both directions, yet still written and read back by the DAO, so it is
     * filled only by code that sets it or by a database read.
     */
    @JsonIgnore
    public String tsFormated;

    @JsonProperty("InSta")
    public PublishData.InputStatus        InSta;
    /**
     * Primitive float and int fields default to 0 when a key is absent, so 0 here cannot be told
     * apart from a missing reading, unlike the Long, String and enum fields, which stay null.
     */
    @JsonProperty("InVolt")
    public float                  InVolt;
    @JsonProperty("InFreq")
    public float                  InFreq;
         // Output status, voltage, frequency and current
    @JsonProperty("OutSta")
    public PublishData.OutputStatus       OutSta;
    @JsonProperty("OutVolt")
    public float                  OutVolt;
    @JsonProperty("OutFreq")
    public float                  OutFreq;
    @JsonProperty("OutCur")
    public float                  OutCur;
         // Battery status, capacity, run time and voltage
    @JsonProperty("BatSta")
    public PublishData.BatteryStatus      BatSta;
    @JsonProperty("BatCap")
    public float        BatCap;
    @JsonProperty("BatRun")
    public int             BatRun;
    @JsonProperty("BatVolt")
    public float                BatVolt;
    @JsonProperty("BatWar")
    public int             BatWar;
         // System status and temperature
    @JsonProperty("SysSta")
    public PublishData.SystemStatus       SysSta;
    @JsonProperty("SysTemp")
    public float                  SysTemp;
         // Environment temperature and humidity
    @JsonProperty("EnvTemp")
    public float                  EnvTemp;
    @JsonProperty("EnvHumi")
    public float                  EnvHumi;
    @JsonProperty("SN")
    public String                 SN;
    @JsonProperty("rFV")
    public String                 rFV;
    @JsonProperty("rSN")
    public String                 rSN;
    @JsonProperty("ReDate")
    public String                 ReDate;
    @JsonProperty("LP")
    public float                  LP;
    @JsonProperty("Model")
    public String                 Model;
    @JsonProperty("FV")
    public String                 FV;
    @JsonProperty("RatPow")
    public float                  RatPow;
    @JsonProperty("VoltRat")
    public String                 VoltRat;
    @JsonProperty("WorFreq")
    public String                 WorFreq;
    @JsonProperty("upsState")
    public PublishData.UpsState           upsState;
    /**
     * The DAO stores this as an integer code in the column it writes as the double-quoted TYPE.
     */
    @JsonProperty("Type")
    public PublishData.CloudClientType Type;
    @JsonProperty("Event")
    public String                 Event;
    @JsonProperty("NclOut")
    public String                 NclOut;
    @JsonProperty("DevOut")
    public PublishData.OutletState        DevOut;
    @JsonProperty("PowSour")
    public PublishData.PowerSource        PowSour;
    @JsonProperty("Dev")
    public PublishData.DeviceType         Dev;
    @JsonProperty("DevLoad")
    public float                  DevLoad;
    @JsonProperty("BatVoltRat")
    public float                  BatVoltRat;
    @JsonProperty("lFV")
    public String                 lFV;
    @JsonProperty("uFV")
    public String                 uFV;
    @JsonProperty("ExtData")
    public String                 ExtData;
}
