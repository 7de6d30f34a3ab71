package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static powerpanel.business.cloud.TestServers.PASSWORD;
import static powerpanel.business.cloud.TestServers.device;
import static powerpanel.business.cloud.TestServers.preference;
import static powerpanel.business.cloud.TestServers.waitFor;
import static powerpanel.business.cloud.TestServers.website;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.dao.CloudDeviceInfoDao;
import powerpanel.business.cloud.database.dao.UpsStatusRecordDao;
import powerpanel.business.cloud.database.dao.WebsiteSettingDao;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.CloudDeviceInformationService;

/**
 * The calls the host makes on CloudService, against the website stand-in.
 */
class CloudServiceTest {

    @Test
    void mainPrintsTheConfiguredKeystorePath() throws Exception {
        TestServers.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CloudService.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains(TestServers.config.getProperty("EMQ_KEYSTORE_PATH")));
    }

    @Test
    void startsFromSettingsWithoutTheTlsKey() throws Exception {
        TestServers.start();
        Properties settings = new Properties();
        settings.putAll(TestServers.config);
        settings.remove(CloudConfig.emqTlsEnableKey);
        TestServers.freshModule(settings).loadClass(CloudService.class.getName())
                .getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    @Test
    void cloudPreferenceIsRefusedWhenInvalidAndLogsInWhenEnabled() throws Exception {
        CloudService cloud = TestServers.useAccount();
        assertFalse(cloud.setCloudPreference(preference(true, "")));
        assertEquals(PASSWORD, cloud.getCloudPreference().getPassword());

        new WebsiteSettingDao().clearTable();
        assertTrue(cloud.setCloudPreference(preference(true, PASSWORD)));
        assertTrue(cloud.getCloudPreference().isCloudEnableAndAgreePolicy());
        assertTrue(cloud.getWebsiteSetting().getFlag());
    }

    @Test
    void websiteLoginVerifyAndLogout() throws Exception {
        CloudService cloud = TestServers.start();
        assertTrue(cloud.setCloudPreference(preference(true, "wrong")));
        assertFalse(cloud.verifyLogin());

        cloud.setCloudPreference(preference(true, PASSWORD));
        assertTrue(cloud.login());
        assertTrue(cloud.verifyLogin());
        assertTrue(cloud.logout());
    }

    @Test
    void verifyCodeStoresTheNameOnlyForTheIssuedCode() throws Exception {
        CloudService cloud = TestServers.useAccount();
        assertTrue(cloud.saveDeviceInformation(device("OL1500", "SN-CODE")));
        website.nameDevice("SN-CODE", "Office UPS");
        new CloudDeviceInfoDao().clearTable();

        assertFalse(cloud.verifyCode("not-the-code"));
        assertNull(new CloudDeviceInformationService().getCloudDeviceInfo());
        assertTrue(cloud.verifyCode(cloud.getWebsiteSetting().getAcode()));
        assertEquals("Office UPS", new CloudDeviceInformationService().getCloudDeviceInfo().getDeviceName());
    }

    @Test
    void deviceNameComesFromTheWebsiteElseFromTheModel() throws Exception {
        CloudService cloud = TestServers.useAccount();
        cloud.saveDeviceInformation(device("OL1000", "SN-NAMED"));
        website.nameDevice("SN-NAMED", "Lab UPS");
        assertEquals("Lab UPS", cloud.getDeviceName());

        cloud.saveDeviceInformation(device("OL2000", "SN-UNNAMED"));
        assertEquals("OL2000", cloud.getDeviceName());
    }

    @Test
    void batteryReplacementDateIsStored() throws Exception {
        CloudService cloud = TestServers.start();
        assertTrue(cloud.saveBatteryReplacementDateInformation(replacementDate(1767225600000L)));
        BatteryReplacementDateInformation stored = new BatteryReplacementDateInformationService().getBatteryReplacementDateInformation();
        assertEquals(1767225600000L, stored.getBatteryReplacementDate());
        assertEquals(2, stored.getBatteryReplacementDateFrom());
        assertEquals(36, stored.getBatteryLifeMonth());
    }

    @Test
    void websiteEventSendsTheDeviceLoginAgain() throws Exception {
        CloudService cloud = TestServers.useAccount();
        cloud.saveDeviceInformation(device("OL1500", "SN-EVENT"));
        cloud.saveBatteryReplacementDateInformation(replacementDate(1798761600000L));

        cloud.notifyWebsiteEvent(CloudWebsiteEvent.CloudWebsiteEventType.BATTERY_REPLACEMENT_DATE);
        assertTrue(waitFor(() -> website.lastDeviceLogin("SN-EVENT").path("BatRep").path("Brd").asLong() == 1798761600000L, 5000));
    }

    @Test
    void cleanupTimerDeletesRecordsOlderThanTheWebsiteSetting() throws Exception {
        CloudService cloud = TestServers.useAccount();
        long keepMs = cloud.getWebsiteSetting().getEvt_log_dur() * 1000L;
        cloud.addUpsStatusRecord(record("SN-OLD", System.currentTimeMillis() - keepMs - 60000));
        cloud.addUpsStatusRecord(record("SN-NEW", System.currentTimeMillis()));
        assertTrue(records("SN-OLD") > 0);

        // the timer runs every minute
        assertTrue(waitFor(() -> records("SN-OLD") == 0, 65000));
        assertTrue(records("SN-NEW") > 0);
    }

    @Test
    void failedSettingAndRecordStatementsReleaseTheirConnections() throws Exception {
        TestServers.start();
        long before = sessions();
        execute("ALTER TABLE website_setting RENAME TO website_setting_away",
                "ALTER TABLE UPS_STATUS_RECORD RENAME TO UPS_STATUS_RECORD_AWAY");
        try {
            WebsiteSettingDao settings = new WebsiteSettingDao();
            assertNull(settings.getWebsiteSetting());
            settings.clearTable();
            assertFalse(settings.insertWebsiteSetting(new WebsiteSetting()));
            UpsStatusRecordDao records = new UpsStatusRecordDao();
            assertFalse(records.insertUpsStatusRecord(record("SN-LOST", System.currentTimeMillis())));
            records.deleteUpsStatusRecordByTime(60);
            assertTrue(records.getUpsStatusRecordWithTimeLength(60).isEmpty());
        } finally {
            execute("ALTER TABLE website_setting_away RENAME TO website_setting",
                    "ALTER TABLE UPS_STATUS_RECORD_AWAY RENAME TO UPS_STATUS_RECORD");
        }
        // another thread's statement may be open for a moment
        assertTrue(waitFor(() -> sessions() <= before, 3000));
    }

    private static long sessions() {
        try (Connection c = FileDatabaseHelper.getConnection(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void execute(String... statements) throws SQLException {
        try (Connection c = FileDatabaseHelper.getConnection(); Statement st = c.createStatement()) {
            for (String sql : statements) {
                st.executeUpdate(sql);
            }
        }
    }

    private static BatteryReplacementDateInformation replacementDate(long date) {
        BatteryReplacementDateInformation information = new BatteryReplacementDateInformation();
        information.setBatteryReplacementDate(date);
        information.setBatteryReplacementDateFrom(2);
        information.setBatteryReplacementDateUpdateTime(System.currentTimeMillis());
        information.setBatteryLifeMonth(36);
        return information;
    }

    private static UpsStatusRecord record(String serialNumber, long ts) {
        UpsStatusRecord record = new UpsStatusRecord();
        record.SN = serialNumber;
        record.ts = ts;
        record.InSta = PublishData.InputStatus.NORMAL;
        return record;
    }

    private static long records(String serialNumber) {
        List<UpsStatusRecord> all = new UpsStatusRecordDao().getUpsStatusRecordWithTimeLength(Integer.MAX_VALUE / 1000);
        return all.stream().filter(r -> serialNumber.equals(r.SN)).count();
    }
}
