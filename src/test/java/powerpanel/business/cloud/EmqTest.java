package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static powerpanel.business.cloud.TestServers.device;
import static powerpanel.business.cloud.TestServers.waitFor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import powerpanel.business.cloud.database.dao.EmqAuthenticationDao;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.EmqAuthentication;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.emq.EmqHandler;

/**
 * Publishing and broker commands through CloudService, with a second client on the embedded
 * broker.
 */
class EmqTest {
    private CloudService cloud;

    @BeforeEach
    void startOnANewConnection() throws Exception {
        cloud = TestServers.useAccount();
        // a connection lives about ten seconds; each test waits for the last one to end
        EmqHandler emq = EmqHandler.getInstance(null, null);
        assertTrue(waitFor(() -> !emq.isConnected(), 15000));
    }

    @Test
    void statusIsPublishedWithEnumIndexesAndTheDeviceStored() throws Exception {
        BlockingConnection client = TestServers.client("c/ppp-SN-PUB/pub");
        cloud.handlePublishData(status("SN-PUB"));

        Message message = client.receive(10, TimeUnit.SECONDS);
        assertNotNull(message);
        JsonNode json = new ObjectMapper().readTree(message.getPayload());
        assertEquals("SN-PUB", json.get("SN").asText());
        assertEquals(4, json.get("InSta").asInt());
        assertEquals(1, json.get("PowSour").asInt());
        assertEquals("0001", json.get("Event").get("U").asText());
        DeviceInformation stored = new DeviceInformationService().getDeviceInformation();
        assertEquals("OL1500", stored.getModelName());
        assertEquals("FW-2", stored.getFirmwareVersion());
        assertEquals("SN-PUB", stored.getSerialNumber());
        client.disconnect();
    }

    @Test
    void savedDeviceTakesCommandsAndIgnoresOthers() throws Exception {
        BlockingConnection client = TestServers.client();
        cloud.handlePublishData(status("SN-A"));
        assertTrue(waitFor(EmqHandler.getInstance(null, null)::isSubscribed, 5000));
        assertTrue(cloud.saveDeviceInformation(device("OL3000", "SN-B")));

        // resent until the new subscription is in place
        assertTrue(waitFor(() -> send(client, "c/ppp-SN-B/sub", "{\"times\":1,\"hmac\":\"h\",\"dur\":30,\"active\":true,\"ts\":1}")
                && cloud.getActiveMessage() != null && cloud.getActiveMessage().getDur() == 30, 5000));
        assertEquals(30, cloud.getWebsiteSetting().getFreq_app_act());

        send(client, "c/ppp-SN-B/btest_sub", "{\"b_test\":0,\"usn\":\"SN-B\",\"hmac\":\"h\",\"from\":1,\"ts\":2}");
        send(client, "c/ppp-SN-B/brd_sub", "{\"cmd\":0,\"usn\":\"SN-B\",\"brd\":1767225600000,\"from\":2,\"ts\":3}");
        assertTrue(waitFor(() -> cloud.getBatteryReplacementDateMessage() != null
                && cloud.getBatteryReplacementDateMessage().getTs() == 3, 3000));
        assertEquals("SN-B", cloud.getBatteryTestMessage().getUsn());
        assertEquals(0, cloud.getBatteryTestMessage().getDtime());
        assertEquals(1767225600000L, cloud.getBatteryReplacementDateMessage().getBrd());

        // a usn naming another device, and the replaced device's topic, are ignored
        send(client, "c/ppp-SN-B/btest_sub", "{\"b_test\":0,\"usn\":\"SN-OTHER\",\"dtime\":7,\"ts\":4}");
        send(client, "c/ppp-SN-A/btest_sub", "{\"b_test\":0,\"usn\":\"SN-A\",\"dtime\":8,\"ts\":5}");
        send(client, "c/ppp-SN-B/brd_sub", "{\"cmd\":0,\"usn\":\"SN-B\",\"brd\":1767225600000,\"ts\":6}");
        assertTrue(waitFor(() -> cloud.getBatteryReplacementDateMessage().getTs() == 6, 3000));
        assertEquals(2L, cloud.getBatteryTestMessage().getTs());
        client.disconnect();
    }

    @Test
    void aClientFirstBuiltWithoutCredentialsIsBuiltAgainOnceTheyAreStored() throws Exception {
        ClassLoader module = TestServers.freshModule(TestServers.config);
        module.loadClass(CloudService.class.getName()).getMethod("getInstance").invoke(null);
        Class<?> handler = module.loadClass(EmqHandler.class.getName());
        Object emq = handler.getMethod("getInstance", Timer.class, module.loadClass(CloudConfig.class.getName()))
                .invoke(null, null, null);
        Method publish = handler.getMethod("publish", String.class, String.class);
        BlockingConnection client = TestServers.client("c/ppp-SN-FRESH/pub");

        EmqAuthenticationDao credentials = new EmqAuthenticationDao();
        EmqAuthentication stored = credentials.getAuthentication();
        credentials.clearTable();
        publish.invoke(emq, "SN-FRESH", "{\"n\":1}");
        credentials.insertAuthentication(stored);
        publish.invoke(emq, "SN-FRESH", "{\"n\":2}");

        Message message = client.receive(10, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals("{\"n\":2}", new String(message.getPayload()));
        client.disconnect();
    }

    @Test
    void nothingIsPublishedWhileCloudIsDisabled() throws Exception {
        BlockingConnection client = TestServers.client("c/ppp-SN-OFF/pub");
        cloud.setCloudPreference(TestServers.preference(false, TestServers.PASSWORD));
        cloud.handlePublishData(status("SN-OFF"));
        assertNull(client.receive(4, TimeUnit.SECONDS));
        client.disconnect();
    }

    private static boolean send(BlockingConnection client, String topic, String json) {
        try {
            client.publish(topic, json.getBytes(), QoS.AT_MOST_ONCE, false);
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PublishData status(String serialNumber) {
        PublishData data = new PublishData();
        data.SN = serialNumber;
        data.Model = "OL1500";
        data.FV = "FW-2";
        data.InSta = PublishData.InputStatus.NORMAL;
        data.PowSour = PublishData.PowerSource.BATTERY;
        data.Event = new PublishEvent();
        data.Event.U = PublishEvent.getEventInHexString(PublishEvent.UpsStatusEvent.ID_UPS_OVERLOAD.value());
        data.tstamp = System.currentTimeMillis();
        return data;
    }
}
