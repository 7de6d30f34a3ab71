package powerpanel.business.cloud.website;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import powerpanel.business.cloud.CloudConfig;
import powerpanel.business.cloud.CloudWebsiteEvent;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.CloudDeviceInformationService;
import powerpanel.business.cloud.database.service.CloudPreferenceService;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.util.Log;

/**
 * Client of the maker's website: the account login and logout on the auth host, the device login
 * and the device name on the device host. Requests and answers are JSON over HTTP POST.
 */
public class CloudWebsiteManager {
    /**
     * Used for both connecting and reading, so one request can hold its thread for about 20 s plus
     * the write.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Timer timer;
    private final String authHost;
    private final String deviceHost;
    private final ObjectMapper mapper = new ObjectMapper();

    private final CloudPreferenceService cloudPreferenceService = new CloudPreferenceService();
    private final DeviceInformationService deviceInformationService = new DeviceInformationService();
    private final WebsiteSettingService websiteSettingService = new WebsiteSettingService();
    private final BatteryReplacementDateInformationService batteryReplacementDateInformationService = new BatteryReplacementDateInformationService();
    private final CloudDeviceInformationService cloudDeviceInformationService = new CloudDeviceInformationService();

    /**
     * volatile so a login on one thread is seen by ensureLogin on another.
     */
    private volatile boolean loggedIn = false;

    /**
     * The timer is shared with the rest of the module; events are sent on it.
     */
    public CloudWebsiteManager(Timer timer, CloudConfig config) {
        this.timer = timer;
        this.authHost = config.getWebsiteAuthHost();
        this.deviceHost = config.getWebsiteDeviceHost();
    }

    /**
     * Logs in with the stored preference's account. The website's setting is stored when its Flag
     * is true, and the result is that Flag. Without a valid preference nothing is sent.
     */
    public boolean loginWebsiteWithPreference() {
        CloudPreference preference = cloudPreferenceService.getCloudPreference();
        // A disabled preference passes this check even without account or password and is still
        // sent.
        if (!CloudPreferenceService.isCloudPreferenceValid(preference)) {
            Log.println(4, "login website ignored, cloud preference is invalid.");
            return false;
        }
        // The account login fills only account and password; every device part stays null.
        LoginWithDeviceInfoRequest request = new LoginWithDeviceInfoRequest(preference.getAccount(),
                preference.getPassword(), null, null, null, null, null);
        try {
            WebsiteSetting setting = post(authHost + "/login", request, WebsiteSetting.class);
            // A missing or false Flag counts as failure.
            loggedIn = Boolean.TRUE.equals(setting.getFlag());
            if (loggedIn) {
                // Stored only on success, so a failed login keeps the previous setting and
                // frequencies.
                websiteSettingService.setWebsiteSetting(setting);
            } else {
                Log.println(4, "login website failed, msg: " + setting.getMessage());
            }
        } catch (IOException e) {
            Log.println(e);
            // An unreachable site, an error status or an unreadable answer all end here and clear
            // the logged-in state.
            loggedIn = false;
        }
        Log.println(2, "login website, result: " + loggedIn);
        return loggedIn;
    }

    /**
     * True when already logged in; otherwise logs in.
     */
    public boolean ensureLogin() {
        // Once logged in, no request is sent until logout clears the flag; a failed login is
        // retried on every call.
        return loggedIn || loginWebsiteWithPreference();
    }

    /**
     * Tells the website that the stored account logs out and drops the logged-in state. The result
     * is the website's.
     */
    public boolean logoutWebsite() {
        // Cleared before the request, so the state drops even when the website cannot be reached.
        loggedIn = false;
        CloudPreference preference = cloudPreferenceService.getCloudPreference();
        Map<String, Object> request = new HashMap<>();
        // With no preference stored the request still goes out, with a null Account.
        request.put("Account", preference == null ? null : preference.getAccount());
        try {
            return isSuccess(post(authHost + "/logout", request, CommonResponse.class));
        } catch (IOException e) {
            Log.println(e);
        }
        return false;
    }

    /**
     * Logs the stored device in, with its battery test and battery replacement date. False, and
     * nothing sent, when no device is stored.
     */
    public boolean loginWithDeviceInfo() {
        CloudPreference preference = cloudPreferenceService.getCloudPreference();
        DeviceInformation deviceInformation = deviceInformationService.getDeviceInformation();
        // Only presence is checked here, not isCloudPreferenceValid, so the account may be null or
        // empty.
        if (preference == null || deviceInformation == null) {
            Log.println(4, "login with device info ignored, no preference or device information.");
            return false;
        }
        AddDeviceParam addDeviceParam = new AddDeviceParam();
        addDeviceParam.setModel(deviceInformation.getModelName());
        addDeviceParam.setDeviceSN(deviceInformation.getSerialNumber());
        addDeviceParam.setFirmwareVersion(deviceInformation.getFirmwareVersion());
        BatTestResult batTest = new BatTestResult();
        // Values go as stored; a device never tested sends zeros.
        batTest.setRes(deviceInformation.getBatTRes());
        batTest.setDate(deviceInformation.getBatTDate());
        batTest.setFrom(deviceInformation.getBatTFrom());
        // Stays null when no replacement date is stored, and the request then carries that part as
        // null.
        BrdInfo batRep = null;
        BatteryReplacementDateInformation brdInformation = batteryReplacementDateInformationService.getBatteryReplacementDateInformation();
        if (brdInformation != null) {
            batRep = new BrdInfo();
            batRep.setBrd(brdInformation.getBatteryReplacementDate());
            batRep.setBrdFrom(brdInformation.getBatteryReplacementDateFrom());
            batRep.setUpdateTs(brdInformation.getBatteryReplacementDateUpdateTime());
            batRep.setBrdm(brdInformation.getBatteryLifeMonth());
        }
        LoginWithDeviceInfoRequest request = new LoginWithDeviceInfoRequest(preference.getAccount(),
                preference.getPassword(), null, addDeviceParam, batTest, batRep, deviceInformation.getSerialNumber());
        try {
            boolean success = isSuccess(post(deviceHost + "/login", request, CommonResponse.class));
            Log.println(2, "login with device info, result: " + success);
            return success;
        } catch (IOException e) {
            Log.println(e);
        }
        return false;
    }

    /**
     * Stores the name the website holds for the stored device; nothing changes when the website
     * does not answer one.
     */
    public void syncCloudDeviceName() {
        Map<String, Object> request = deviceRequest();
        // Without a stored preference or a serial number nothing is sent and the stored name
        // stays.
        if (request == null) {
            return;
        }
        try {
            storeDeviceName(post(deviceHost + "/info", request, DeviceInfo.class));
        } catch (IOException e) {
            Log.println(4, "sync cloud device name failed, msg: " + e.getMessage());
        }
    }

    /**
     * Sends the code the user typed; the website checks it and answers the device's record, whose
     * name is stored. A refused code gives false and stores nothing.
     */
    public boolean updateCloudDeviceName(String code) {
        Map<String, Object> request = deviceRequest();
        if (request == null) {
            return false;
        }
        request.put("Code", code);
        try {
            // A refused code must come back as an error status: any answer that parses counts as
            // success and its name is stored.
            storeDeviceName(post(deviceHost + "/verify", request, DeviceInfo.class));
            return true;
        } catch (IOException e) {
            Log.println(4, "verify code failed, msg: " + e.getMessage());
        }
        return false;
    }

    /**
     * Sends the device login again on the shared timer, so the caller is not held.
     */
    public void onCloudWebsiteEvent(CloudWebsiteEvent.CloudWebsiteEventType type) {
        // Delay 0 runs it at once on the timer thread, after tasks already queued. An unchecked
        // exception here would stop the shared Timer for every task.
        timer.schedule(new TimerTask() {
            public void run() {
                // The type is only logged: every event sends the same full device login.
                Log.println(2, "send cloud website event: " + type);
                loginWithDeviceInfo();
            }
        }, 0);
    }

    // account and serial number of the stored device, or null when either is missing
    private Map<String, Object> deviceRequest() {
        CloudPreference preference = cloudPreferenceService.getCloudPreference();
        // Null without a serial number, since UpsSn is what names the device to the website.
        DeviceInformation deviceInformation = deviceInformationService.getDeviceInformationWithSnComplete();
        if (preference == null || deviceInformation == null) {
            return null;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("Account", preference.getAccount());
        request.put("UpsSn", deviceInformation.getSerialNumber());
        return request;
    }

    // a device the user has not named is stored with an empty name, so the model name stands in
    private void storeDeviceName(DeviceInfo deviceInfo) {
        CloudDeviceInfo cloudDeviceInfo = new CloudDeviceInfo();
        // A null name from the website is stored as empty.
        cloudDeviceInfo.setDeviceName(deviceInfo.getDeviceName() == null ? "" : deviceInfo.getDeviceName());
        cloudDeviceInformationService.setCloudDeviceInfo(cloudDeviceInfo);
    }

    private static boolean isSuccess(CommonResponse response) {
        // Both fields may be absent; a missing result counts as failure.
        if (response.msg != null) {
            Log.println(2, "website msg: " + response.msg.body);
        }
        return Boolean.TRUE.equals(response.result);
    }

    // an answer with an error status throws IOException
    private <T> T post(String url, Object body, Class<T> answerType) throws IOException {
        // A new connection per call; the finally block disconnects it even when writing or reading
        // fails.
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the output stream ends the request body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                mapper.writeValue(out, body);
            }
            // For an error status getInputStream throws IOException, which is how callers see a
            // refusal.
            try (InputStream in = connection.getInputStream()) {
                // An empty or malformed body also throws an IOException from Jackson, so callers
                // treat it like a failed request.
                return mapper.readValue(in, answerType);
            }
        } finally {
            connection.disconnect();
        }
    }
}
