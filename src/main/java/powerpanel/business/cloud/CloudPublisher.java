/*
 * Sends device data to EMQ and keeps the device subscribed. publish fills in a missing SN from the
 * stored device information, serializes the object to JSON with Jackson and passes it to the
 * EmqHandler obtained at construction. After each attempt that passes the website-setting check,
 * publish calls subscribeIfNeeded, so the subscription follows the first publish. Subscribe and
 * unsubscribe both check isSubscribed on that shared handler first.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Timer;

import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.emq.EmqHandler;
import powerpanel.business.cloud.util.Log;

public class CloudPublisher {
    private final CloudService cloudService;
    private final EmqHandler emqHandler;

    public CloudPublisher(CloudService cloudService, Timer timer, CloudConfig cloudConfig) {
        this.cloudService = cloudService;
        this.emqHandler = EmqHandler.getInstance(timer, cloudConfig);
    }

    /**
     * Subscribes with the stored serial number. When there is no device information or the serial
     * number is empty, nothing is subscribed and a log line is written instead.
     */
    private void subscribeDevice() {
        final String deviceSn = getSerialNumber();
        if (deviceSn == null || deviceSn.isEmpty()) {
            Log.println("EMQ subscribe ignored. SN is null or empty.");

            return;
        }

        emqHandler.subscribe(deviceSn);
    }

    public void subscribeIfNeeded() {
        if (!emqHandler.isSubscribed()) {
            subscribeDevice();
        }
    }

    public void unsubscribeDevice() {
        if (emqHandler.isSubscribed()) {
            emqHandler.unsubscribeAllTopics();
        }
    }

    /**
     * Nothing is sent or subscribed while no website setting is stored. Serialization errors are
     * only logged, and subscribeIfNeeded still runs afterwards.
     */
    public void publish(PublishData publishData) {
        final WebsiteSettingService websiteSettingService = new WebsiteSettingService();
        if (websiteSettingService.getWebsiteSetting() == null) {
            return;
        }
        // JsonParseException and JsonMappingException are subtypes of IOException, so they must be
        // caught before it; all three branches only log.
        try {
            fillSerialNumber(publishData);
            ObjectMapper mapper = new ObjectMapper();

            // enum should be serialized from index instead of string
            mapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
            String json = mapper.writeValueAsString(publishData);
            sendToEmq(publishData.SN, json);
        } catch (JsonParseException e) {
            Log.println(e);
        } catch (JsonMappingException e) {
            Log.println(e);
        } catch (IOException e) {
            Log.println(e);
        }

        subscribeIfNeeded();
    }

    /**
     * Changes the caller's object. An SN that is already set is kept; otherwise it is replaced by
     * the stored serial number, which may itself be null.
     */
    private void fillSerialNumber(PublishData publishData) {
        if (publishData.SN == null || publishData.SN.isEmpty()) {
            publishData.SN = getSerialNumber();
        }
    }

    private String getSerialNumber() {
        final DeviceInformationService deviceInformationService = new DeviceInformationService();
        final DeviceInformation deviceInformation = deviceInformationService.getDeviceInformationWithSnComplete();
        String serialNumber = null;
        if (deviceInformation != null) {
            serialNumber = deviceInformation.getSerialNumber();
        }

        return serialNumber;
    }

    private void sendToEmq(String serialNumber, String json){
        emqHandler.publish(serialNumber, json);
    }
}
