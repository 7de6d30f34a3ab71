/*
 * Drives CloudService as a host would, all through its singleton. EMQ credentials are written
 * straight through the DAO. Next come the preference, built from the command-line account and
 * password, and then the device. A normal reading follows, then an outage reading on the same
 * object. After eight seconds it reads back the website setting and any broker commands, printing
 * those that are not null.
 */
import powerpanel.business.cloud.CloudService;
import powerpanel.business.cloud.PublishData;
import powerpanel.business.cloud.PublishEvent;
import powerpanel.business.cloud.database.dao.EmqAuthenticationDao;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.EmqAuthentication;
import powerpanel.business.cloud.database.model.WebsiteSetting;

/**
 * Does the host program's part, against the broker and the website stand-in on this machine:
 * stores EMQ credentials, sets the cloud preference, saves the UPS, hands two status readings to
 * the module and prints what came back. Arguments: ACCOUNT PASSWORD (the stand-in's).
 */
public class HostExample {
    public static void main(String[] args) throws Exception {
        CloudService cloud = CloudService.getInstance();

        // EMQ credentials are provisioned outside the module; any pair serves the local broker
        EmqAuthenticationDao authenticationDao = new EmqAuthenticationDao();
        // Clearing first leaves this pair as the only row in the table.
        authenticationDao.clearTable();
        EmqAuthentication authentication = new EmqAuthentication();
        authentication.setAccount("ups");
        authentication.setPassword("ups-secret");
        authenticationDao.insertAuthentication(authentication);

        CloudPreference preference = new CloudPreference();
        // Both flags true make isCloudEnableAndAgreePolicy hold; an enabled preference with an
        // empty account or password fails isCloudPreferenceValid, and the website login then sends
        // nothing.
        preference.setCloudEnable(true);
        preference.setAgreePolicy(true);
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException here, after the
        // credentials are stored but before the preference is.
        preference.setAccount(args[0]);
        preference.setPassword(args[1]);
        cloud.setCloudPreference(preference);
        System.out.println("EXAMPLE login: " + cloud.verifyLogin());

        // Model name and serial number are what isDeviceInfoValid requires; the battery test
        // fields stay 0.
        DeviceInformation device = new DeviceInformation();
        device.setModelName("OL1500");
        device.setSerialNumber("EXAMPLE-SN-1");
        device.setFirmwareVersion("FW-1");
        System.out.println("EXAMPLE device saved: " + cloud.saveDeviceInformation(device));

        PublishData reading = new PublishData();
        reading.Model = "OL1500";
        reading.FV = "FW-1";
        reading.SN = "EXAMPLE-SN-1";
        reading.InSta = PublishData.InputStatus.NORMAL;
        reading.InVolt = 230;
        reading.PowSour = PublishData.PowerSource.UTILITY;
        reading.BatCap = 100;
        reading.tstamp = System.currentTimeMillis();
        cloud.handlePublishData(reading);

        // The same object is reused, so Model, FV, SN and BatCap keep their first values.
        reading.InSta = PublishData.InputStatus.POWER_OUTAGE;
        reading.InVolt = 0;
        reading.PowSour = PublishData.PowerSource.BATTERY;
        reading.Event = new PublishEvent();
        reading.Event.I = PublishEvent.getEventInHexString(PublishEvent.InputEvent.ID_UTILITY_FAILURE.value());
        reading.tstamp = System.currentTimeMillis();
        cloud.handlePublishData(reading);

        System.out.println("EXAMPLE device name: " + cloud.getDeviceName());
        System.out.println("EXAMPLE waiting 8 s for broker commands on c/ppp-EXAMPLE-SN-1/sub, /btest_sub, /brd_sub ...");
        // The wait lets broker messages arrive; a command sent later is not printed.
        Thread.sleep(8000);
        WebsiteSetting setting = cloud.getWebsiteSetting();
        System.out.println("EXAMPLE frequencies: freq_constant " + setting.getFreq_constant()
                + ", freq_app_act " + setting.getFreq_app_act());
        // Each getter is null when nothing of that kind was stored.
        if (cloud.getActiveMessage() != null) {
            System.out.println("EXAMPLE active message: dur " + cloud.getActiveMessage().getDur()
                    + ", active " + cloud.getActiveMessage().getActive());
        }
        if (cloud.getBatteryTestMessage() != null) {
            System.out.println("EXAMPLE battery test command: usn " + cloud.getBatteryTestMessage().getUsn()
                    + ", dtime " + cloud.getBatteryTestMessage().getDtime());
        }
        if (cloud.getBatteryReplacementDateMessage() != null) {
            System.out.println("EXAMPLE battery replacement date command: brd " + cloud.getBatteryReplacementDateMessage().getBrd());
        }
    }
}
