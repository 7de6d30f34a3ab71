package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.UpsStatusRecordDao;
import powerpanel.business.cloud.database.model.UpsStatusRecord;

/**
 * The UPS status records the host adds and the cleanup timer prunes.
 */
public class UpsStatusRecordService {
    private final UpsStatusRecordDao dao = new UpsStatusRecordDao();

    /**
     * True when the record was written.
     */
    public boolean addUpsStatusRecord(UpsStatusRecord upsStatusRecord) {
        // Records are only added here; nothing else in this service changes them.
        return dao.insertUpsStatusRecord(upsStatusRecord);
    }

    /**
     * Deletes the records older than the website setting's evt_log_dur, in seconds.
     */
    public void deleteUpsStatusRecordWithTimeLength(int evt_log_dur) {
        // The length is in seconds: 86400 keeps the last day of records and removes older ones.
        dao.deleteUpsStatusRecordByTime(evt_log_dur);
    }
}
