package powerpanel.business.cloud.database.model;

/**
 * The battery replacement date, where it came from, when it was updated and the battery life in
 * months. Every field is primitive, so none is null when the DAO quotes it into its SQL.
 */
public class BatteryReplacementDateInformation {
    /**
     * A new object holds 0 in every field, so an unset replacement date reads as 0, not as
     * missing.
     */
    long batteryReplacementDate;
    /**
     * The device login sends this as brdFrom and batteryLifeMonth as brdm.
     */
    int batteryReplacementDateFrom;
    /**
     * The device login sends this as the update time stamp, updateTs.
     */
    long batteryReplacementDateUpdateTime;
    int batteryLifeMonth;

    public long getBatteryReplacementDate() {
        return batteryReplacementDate;
    }

    public void setBatteryReplacementDate(long batteryReplacementDate) {
        this.batteryReplacementDate = batteryReplacementDate;
    }

    public int getBatteryReplacementDateFrom() {
        return batteryReplacementDateFrom;
    }

    public void setBatteryReplacementDateFrom(int batteryReplacementDateFrom) {
        this.batteryReplacementDateFrom = batteryReplacementDateFrom;
    }

    public long getBatteryReplacementDateUpdateTime() {
        return batteryReplacementDateUpdateTime;
    }

    public void setBatteryReplacementDateUpdateTime(long batteryReplacementDateUpdateTime) {
        this.batteryReplacementDateUpdateTime = batteryReplacementDateUpdateTime;
    }

    public int getBatteryLifeMonth() {
        return batteryLifeMonth;
    }

    public void setBatteryLifeMonth(int batteryLifeMonth) {
        this.batteryLifeMonth = batteryLifeMonth;
    }
}
