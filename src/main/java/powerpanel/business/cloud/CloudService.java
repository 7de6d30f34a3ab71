/*
 * Acts as the single shared entry point for the cloud feature. On first use it reads settings from
 * a classpath properties file, creates the database-backed services and opens the file and memory
 * databases. It also starts one daemon timer, which runs a record cleanup once a minute and is
 * shared with the website manager and the publisher. Callers then drive login, logout and
 * preference changes, which keep the website session and the publisher's device subscription in
 * step. Incoming status data goes through handlePublishData, which checks the cloud preference,
 * makes sure of a website login and records device identity before the publisher sends the data.
 */
package powerpanel.business.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.MemoryDatabaseHelper;
import powerpanel.business.cloud.database.model.ActiveMessage;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;
import powerpanel.business.cloud.database.model.BatteryTestMessage;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.ActiveMessageService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateMessageService;
import powerpanel.business.cloud.database.service.BatteryTestMessageService;
import powerpanel.business.cloud.database.service.CloudDeviceInformationService;
import powerpanel.business.cloud.database.service.CloudPreferenceService;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.UpsStatusRecordService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.website.CloudWebsiteManager;

public class CloudService {

	/**
	 * Looked up through the class loader, so the file must be on the classpath rather than in the
	 * working directory.
	 */
	private String CONFIG_FILE = "cloudConfig.properties";
	/**
	 * Filled once by loadConfig; if the file cannot be found, no setter is called and every
	 * setting keeps CloudConfig's initial value.
	 */
	private CloudConfig config = null;

	/**
	 * Created lazily by getInstance; every caller shares this one object, its services and its
	 * timer.
	 */
	private static CloudService instance = null;

	private CloudPreferenceService cloudPreferenceService = null;
	private DeviceInformationService deviceInformationService = null;
	private WebsiteSettingService websiteSettingService = null;
	private ActiveMessageService activeMessageService = null;
	private UpsStatusRecordService upsStatusRecordService = null;
	private BatteryTestMessageService batteryTestMessageService = null;
	private BatteryReplacementDateMessageService batteryReplacementDateMessageService = null;
	private BatteryReplacementDateInformationService batteryReplacementDateInformationService = null;

	private CloudWebsiteManager websiteClient = null;
	private CloudPublisher cloudPublisher = null;

	/**
	 * Created by startCleanupTimer and then passed to the website manager and publisher, so it
	 * must exist before they are built.
	 */
	private Timer timer = null;
	private TimerTask cleanupTask = null;
	/**
	 * Both the delay before the first cleanup and the gap between runs, in milliseconds: 60 * 1000
	 * = 60000.
	 */
	private final long cleanupPeriod = 60 * 1000; // 1 minute
	
	/**
	 * Only the first call runs the constructor and its whole startup sequence; later calls return
	 * the same object.
	 */
	public static CloudService getInstance() {
		if (instance == null) {
			instance = new CloudService();
		}
		return instance;
	}

	/**
	 * The order matters: logging is set up before loadConfig writes to the log, the services exist
	 * before the cleanup task can call them, and config and timer must both be ready before they
	 * are handed to the website manager and publisher.
	 */
	private CloudService() {
		//Init log service
		initLogger();
		//Load configuration
		loadConfig();
		//Init database service
		initServices();
		//Init database
		initDatabase();
		//Start cleanup task
		startCleanupTimer();

		//Create cloud website and cloud publish manager
		websiteClient = new CloudWebsiteManager(timer, config);
		cloudPublisher = new CloudPublisher(this, timer, config);
	}

	private void initLogger() {
		Log.init();
	}

	/**
	 * A missing file or a read error is logged and never thrown, leaving config non-null but with
	 * no values set.
	 */
	private void loadConfig() {
		config = new CloudConfig();

		InputStream inputStream = null;
		try {
			inputStream = getClass().getClassLoader().getResourceAsStream(CONFIG_FILE);
			Log.println(2, "read config file: " + CONFIG_FILE);
			if (inputStream != null) {
				Properties properties = new Properties();
				properties.load(inputStream);

				Log.println(2, "loaded properties: ");
				// Writes every key and value to the log at level 2, hosts and keystore path
				// included.
				properties.forEach((key, value) -> {
					Log.println(2, "key: " + key + ", value: " + value);
				});

				{ // Emqx Host
					String emqHost = properties.getProperty(CloudConfig.emqHostKey);
					config.setEmqHost(emqHost);
				}
				{ // Emqx Port
					String emqPort = properties.getProperty(CloudConfig.emqPortKey);
					config.setEmqPort(emqPort);
				}
				{ // Emqx Keystore Path
					String emqKeystorePath = properties.getProperty(CloudConfig.emqKeystorePathKey);
					config.setEmqKeystorePath(emqKeystorePath);
				}
				{ // Website Host
					String websiteAuthHost = properties.getProperty(CloudConfig.websiteAuthHostKey);
					config.setWebsiteAuthHost(websiteAuthHost);
				}
				{ // TLS
					String emqTlsEnable = properties.getProperty(CloudConfig.emqTlsEnableKey);
					// Only the text "enable" turns TLS on, in any letter case: "Enable" gives
					// true, "yes" gives false, and a missing key gives null rather than false.
					Boolean tlsEnabled = emqTlsEnable == null ? null : emqTlsEnable.equalsIgnoreCase("enable");
					config.setEmqTlsEnabled(tlsEnabled);
				}
				{ // Device Host
					String websiteDeviceHost = properties.getProperty(CloudConfig.websiteDeviceHostKey);
					config.setWebsiteDeviceHost(websiteDeviceHost);
				}
				{ // Product Name
					String productName = properties.getProperty(CloudConfig.softwareKey);
					config.setProductName(productName);
				}
			} else {
				Log.println(4, "can not load resource file: " + CONFIG_FILE);
			}
		} catch (IOException e) {
			Log.println(e);
		} finally {
			// Runs whether load succeeded or threw, so the stream is closed on both paths.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.println(e);
				}
			}
		}
	}

	private void initServices() {
		cloudPreferenceService = new CloudPreferenceService();
		deviceInformationService = new DeviceInformationService();
		websiteSettingService = new WebsiteSettingService();
		activeMessageService = new ActiveMessageService();
		upsStatusRecordService = new UpsStatusRecordService();
		batteryTestMessageService = new BatteryTestMessageService();
		batteryReplacementDateMessageService = new BatteryReplacementDateMessageService();
		batteryReplacementDateInformationService = new BatteryReplacementDateInformationService();
	}

	private void initDatabase() {
		FileDatabaseHelper.initDatabase();
		MemoryDatabaseHelper.initDatabase();
	}

	private void startCleanupTimer() {
		// The second argument makes it a daemon thread, so this timer alone does not keep the JVM
		// running.
		timer = new Timer("Cloud Service Timer", true);

		cleanupTask = new TimerTask() {
			public void run() {
				// Each run rereads the setting, so a changed duration takes effect on the next
				// minute; nothing is deleted when the setting is absent, null, zero or negative.
				WebsiteSetting websiteSetting = websiteSettingService.getWebsiteSetting();
				if (websiteSetting != null) {
					Integer evt_log_dur = websiteSetting.getEvt_log_dur();
					if (evt_log_dur != null && evt_log_dur > 0) {
						upsStatusRecordService.deleteUpsStatusRecordWithTimeLength(evt_log_dur);
					}
				}
			}
		};
		// First run one minute after startup, then repeated every minute.
		timer.schedule(cleanupTask, cleanupPeriod, cleanupPeriod);
	}

	/**
	 * The website login result is the only return value; re-subscribing and the device login run
	 * only after it succeeds, and the device login only when the stored device information passes
	 * isDeviceInfoValid.
	 */
	public boolean login() {
		boolean success = websiteClient.loginWebsiteWithPreference();
		if (success) {
			cloudPublisher.subscribeIfNeeded();
			// resend subscribe devices
			DeviceInformation deviceInformation = deviceInformationService.getDeviceInformation();
			if (DeviceInformationService.isDeviceInfoValid(deviceInformation)) {
				websiteClient.loginWithDeviceInfo();
			}
		}
		return success;
	}

	/**
	 * Unsubscribes the device before ending the website session; the result reflects only the
	 * website logout.
	 */
	public boolean logout() {
		cloudPublisher.unsubscribeDevice();
		return websiteClient.logoutWebsite();
	}

	public CloudPreference getCloudPreference() {
		return cloudPreferenceService.getCloudPreference();
	}

	/**
	 * An invalid preference stores nothing and returns false. Otherwise, if it differs from the
	 * stored one, the old session is ended first; then it is saved and, when cloud is enabled and
	 * policy agreed, a login follows. The return value is the save result, so a failed login is
	 * only logged.
	 */
	public boolean setCloudPreference(CloudPreference preference) {
		boolean success = false;
		
		Log.println(2, "Update cloud preference.");
		if (isCloudPreferenceValid(preference)) {
			//Logout from website at first.
			if (cloudPreferenceService.isPreferenceChanged(preference)) {
				Log.println(2, "Cloud preference changed, start logout process.");
				logout();
			}
			
			success = cloudPreferenceService.setCloudPreference(preference);
			//Check if need to login
			if (preference.isCloudEnableAndAgreePolicy()) {
				Log.println(2, "Cloud preference was enable and policy was agree, start login process.");
				if (!login()) {
					Log.println(4, "Something wrong, login website failed.");
				}
			}
		}  else {
			Log.println(4, "cloud preference is invalid");
		}

		return success;
	}

	public boolean isCloudPreferenceValid(CloudPreference preference) {
		return CloudPreferenceService.isCloudPreferenceValid(preference);
	}

	/**
	 * Unlike login, this only tries the website login and leaves the subscription and device login
	 * untouched.
	 */
	public boolean verifyLogin() {
		Log.println(2, "Verify cloud preference, try to login ...");
		boolean success = websiteClient.loginWebsiteWithPreference();
		Log.println(2, "Verify cloud preference, try to login ..., result: " + success);
		return success;
	}

	/**
	 * Returns false without contacting the website unless cloud is enabled and the policy agreed.
	 */
	public boolean verifyCode(String code) {
		boolean result = false;
		if (cloudPreferenceService.isCloudEnableAndAgreePolicy()) {
			result = websiteClient.updateCloudDeviceName(code);
		}
		return result;
	}

	/**
	 * Syncs the name from the website first, then reads the local copy. The stored cloud name is
	 * used if it is non-empty, else the device model name; without any cloud device info the
	 * result is "" even when device information exists.
	 */
	public String getDeviceName() {
		String devName = "";
		websiteClient.syncCloudDeviceName();
		CloudDeviceInformationService cloudDeviceInformationService = new CloudDeviceInformationService();
		CloudDeviceInfo cloudDeviceInfo = cloudDeviceInformationService.getCloudDeviceInfo();
		DeviceInformation deviceInformation = deviceInformationService.getDeviceInformation();
		if (cloudDeviceInfo != null) {
			if (cloudDeviceInfo.getDeviceName() != null && !cloudDeviceInfo.getDeviceName().isEmpty()) {
				devName = cloudDeviceInfo.getDeviceName();
			} else {
				if (deviceInformation == null) {
					devName = "";
				} else {
					devName = deviceInformation.getModelName();
				}
			}
		}

		return devName;
	}

	/**
	 * Does nothing and returns false unless cloud is enabled and the policy agreed. A changed
	 * device is unsubscribed before saving so that the later subscribeIfNeeded can subscribe the
	 * new identity; that call runs even when the save fails.
	 */
	public boolean saveDeviceInformation(DeviceInformation deviceInformation) {
		boolean success = false;

		if (cloudPreferenceService.isCloudEnableAndAgreePolicy()) {
			if (deviceInformationService.isDeviceInfoChanged(deviceInformation)) {
				cloudPublisher.unsubscribeDevice();
			}
			success = deviceInformationService.setDeviceInformation(deviceInformation);
			if (success) {
				//Login with the saved device info
				websiteClient.loginWithDeviceInfo();
			}
			
			cloudPublisher.subscribeIfNeeded();
		}

		return success;
	}

	public WebsiteSetting getWebsiteSetting() {
		return websiteSettingService.getWebsiteSetting();
	}

	public ActiveMessage getActiveMessage() {
		return activeMessageService.getActiveMessage();
	}

	public BatteryTestMessage getBatteryTestMessage() {
		return batteryTestMessageService.getBatteryTestMessage();
	}

	public BatteryReplacementDateMessage getBatteryReplacementDateMessage() {
		return batteryReplacementDateMessageService.getBatteryReplacementDateMessage();
	}

	/**
	 * Returns true when the save succeeds; on failure it logs every field of the argument and
	 * returns false.
	 */
	public boolean saveBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryReplacementDateInfo) {
		boolean success = batteryReplacementDateInformationService.setBatteryReplacementDateInformation(batteryReplacementDateInfo);
		if (success) {
			return success;
		} else {
			Log.println(4, "Update Battery Replacement Date Information Failed" 
										+ " : BatteryReplacementDate " + batteryReplacementDateInfo.getBatteryReplacementDate() 
										+ " / BatteryReplacementDateFrom " + batteryReplacementDateInfo.getBatteryReplacementDateFrom()
										+ " / BatteryReplacementDateUpdateTime " + batteryReplacementDateInfo.getBatteryReplacementDateUpdateTime()
										+ " / BatteryLifeMonth " + batteryReplacementDateInfo.getBatteryLifeMonth());
		}
		return false;
	}

	/**
	 * Each gate logs and drops the data: null input, cloud disabled or policy not agreed, failed
	 * login, failed device update. Only data that passes all four reaches the publisher.
	 */
	public void handlePublishData(PublishData publishData) {
		if (publishData == null) {
			Log.println(4, "Invalid publish data: null");
			return;
		}
		if (cloudPreferenceService.isCloudEnableAndAgreePolicy() == false) {
			Log.println(4, "isCloudEnableAndAgreePolicy: false. Ignore notification.");
			return;
		}

		boolean success = websiteClient.ensureLogin();
		if (success == false) {
			Log.println(4, "Login failed!!. Ignore notification.");
			return;
		}

		success = updateDeviceFromPublish(publishData);
		if (success == false) {
			Log.println(4, "Update device failed!!. Ignore nitification.");
			return;
		}

		cloudPublisher.publish(publishData);
	}

	/**
	 * Copies model, firmware and serial number from the incoming data onto the stored device
	 * information, or onto a new one. If the service reports that record already exists, nothing
	 * is written. Otherwise it is saved, and because of the && the device login is skipped when
	 * the save fails.
	 */
	private boolean updateDeviceFromPublish(PublishData publishData) {
		boolean success = false;
		DeviceInformation deviceInformation = deviceInformationService.getDeviceInformation();
		if (deviceInformation == null) {
			deviceInformation = new DeviceInformation();
		}

		deviceInformation.setModelName(publishData.Model);
		deviceInformation.setFirmwareVersion(publishData.FV);
		deviceInformation.setSerialNumber(publishData.SN);

		boolean isDeviceInfoExist = deviceInformationService.isDeviceInformationExist(deviceInformation);
		if (isDeviceInfoExist) {
			success = true;
		} else {
			success = deviceInformationService.setDeviceInformation(deviceInformation)
					&& websiteClient.loginWithDeviceInfo();
		}

		return success;
	}

	public void addUpsStatusRecord(UpsStatusRecord upsStatusRecord) {
		upsStatusRecordService.addUpsStatusRecord(upsStatusRecord);
	}

	/**
	 * Ignored unless cloud is enabled and the policy agreed.
	 */
	public void notifyWebsiteEvent(CloudWebsiteEvent.CloudWebsiteEventType event) {
		if (cloudPreferenceService.isCloudEnableAndAgreePolicy()) {
			Log.println(2, "Cloud website event occurred, event: " + event + ", event id: " + event.value());
			websiteClient.onCloudWebsiteEvent(event);
		}
	}

	/**
	 * Reaching the config through getInstance runs the full startup, databases and timer included,
	 * before the keystore path is printed.
	 */
	public static void main(String[] argv) {
		Log.println(2, CloudService.getInstance().config.getEmqKeystorePath());
	}
}
