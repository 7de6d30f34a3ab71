package powerpanel.business.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.dao.EmqAuthenticationDao;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.EmqAuthentication;
import standin.WebsiteStandIn;

/**
 * Starts, once for the test run, an embedded broker and the website stand-in at the addresses the
 * tests' cloudConfig.properties names, and provisions the module's EMQ credentials.
 */
final class TestServers {
    static final String ACCOUNT = "user@example.com";
    static final String PASSWORD = "secret";
    private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";
    static final Properties config = new Properties();
    static WebsiteStandIn website;
    private static int clients = 0;

    static synchronized CloudService start() throws Exception {
        if (website == null) {
            try (InputStream in = TestServers.class.getClassLoader().getResourceAsStream("cloudConfig.properties")) {
                config.load(in);
            }
            // the module connects over TLS with a keystore made here, under the password
            // EmqHandler names; the tests' own clients use the plain port beside it
            String keystore = config.getProperty("EMQ_KEYSTORE_PATH");
            new File(keystore).delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keystore, "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-alias", "broker",
                    "-keyalg", "RSA", "-dname", "CN=" + config.getProperty("EMQ_HOST"), "-validity", "2").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            Properties broker = new Properties();
            broker.setProperty("host", config.getProperty("EMQ_HOST"));
            broker.setProperty("port", String.valueOf(plainPort()));
            broker.setProperty("ssl_port", config.getProperty("EMQ_PORT"));
            broker.setProperty("ssl_provider", "JDK");
            broker.setProperty("jks_path", keystore);
            broker.setProperty("key_store_type", "pkcs12");
            broker.setProperty("key_store_password", KEYSTORE_PASSWORD);
            broker.setProperty("key_manager_password", KEYSTORE_PASSWORD);
            broker.setProperty("allow_anonymous", "true");
            broker.setProperty("allow_zero_byte_client_id", "true");
            broker.setProperty("persistence_enabled", "false");
            new Server().startServer(new MemoryConfig(broker));
            website = new WebsiteStandIn(URI.create(config.getProperty("WEBSITE_AUTH_HOST")).getPort(), ACCOUNT, PASSWORD);

            FileDatabaseHelper.initDatabase();
            EmqAuthenticationDao authenticationDao = new EmqAuthenticationDao();
            authenticationDao.clearTable();
            EmqAuthentication authentication = new EmqAuthentication();
            authentication.setAccount("ups");
            authentication.setPassword("ups-secret");
            authenticationDao.insertAuthentication(authentication);
        }
        return CloudService.getInstance();
    }

    static CloudPreference preference(boolean enable, String password) {
        CloudPreference preference = new CloudPreference();
        preference.setCloudEnable(enable);
        preference.setAgreePolicy(true);
        preference.setAccount(ACCOUNT);
        preference.setPassword(password);
        return preference;
    }

    /** Sets the enabled, agreed preference of the stand-in's account, which logs in. */
    static CloudService useAccount() throws Exception {
        CloudService cloud = start();
        cloud.setCloudPreference(preference(true, PASSWORD));
        return cloud;
    }

    static DeviceInformation device(String model, String serialNumber) {
        DeviceInformation device = new DeviceInformation();
        device.setModelName(model);
        device.setSerialNumber(serialNumber);
        device.setFirmwareVersion("FW-1");
        return device;
    }

    /** A second client on the broker, subscribed to the given topics. */
    static synchronized BlockingConnection client(String... topics) throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setHost("tcp://" + config.getProperty("EMQ_HOST") + ":" + plainPort());
        mqtt.setClientId("test-client-" + (++clients));
        BlockingConnection connection = mqtt.blockingConnection();
        connection.connect();
        for (String topic : topics) {
            connection.subscribe(new Topic[] { new Topic(topic, QoS.AT_MOST_ONCE) });
        }
        return connection;
    }

    private static int plainPort() {
        return Integer.parseInt(config.getProperty("EMQ_PORT")) + 1;
    }

    /**
     * A second copy of the module's classes, as a new start of it would load them, that reads the
     * given settings as its cloudConfig.properties; the libraries and databases are this run's.
     */
    static ClassLoader freshModule(Properties settings) throws Exception {
        Path dir = Files.createTempDirectory("module");
        try (OutputStream out = Files.newOutputStream(dir.resolve("cloudConfig.properties"))) {
            settings.store(out, null);
        }
        URL classes = CloudService.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[] { dir.toUri().toURL(), classes }, TestServers.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("powerpanel.")) {
                        loaded = findClass(name);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
    }

    static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }
}
