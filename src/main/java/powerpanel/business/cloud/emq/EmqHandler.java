/*
 * Keeps one MQTT client link to a broker, over plain tcp or TLS 1.2, and uses it to receive device
 * commands and publish device data. A connection opens on demand, and each successful connect
 * schedules a teardown 10 seconds later. Incoming messages are routed by topic suffix, parsed from
 * JSON and stored through database services; active-mode messages also update the website setting
 * frequencies. The connected and subscribed flags are guarded by two static locks, and
 * connectionLock is always taken first. A publish made while disconnected starts a connect, then
 * polls for up to 3 seconds and retries once. The static test methods build their own separate
 * clients and share no state with the instance.
 */
package powerpanel.business.cloud.emq;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Future;
import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import powerpanel.business.cloud.CloudConfig;
import powerpanel.business.cloud.database.model.ActiveMessage;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;
import powerpanel.business.cloud.database.model.BatteryTestMessage;
import powerpanel.business.cloud.database.model.EmqAuthentication;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.ActiveMessageService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateMessageService;
import powerpanel.business.cloud.database.service.BatteryTestMessageService;
import powerpanel.business.cloud.database.service.EmqAuthenticationService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.util.Log;

/**
 * Single shared handler created through getInstance. All instance state lives here and is changed
 * by the public methods and by the MQTT library's callbacks.
 */
public class EmqHandler {
	/**
	 * Caller-supplied timer that runs the delayed clearConnection task scheduled in onConnected.
	 */
	private final Timer timer;
	private final String host;
	private final String port;
	private final String brokerUrl;
	/**
	 * A null value counts as false, because every check is written as useTls != null && useTls.
	 */
	private final Boolean useTls;
	/**
	 * Path to a PKCS12 store. An empty string makes createSslContext initialise the context with
	 * the platform default managers.
	 */
	private final String keyStorePath;

	/**
	 * Each topic is the prefix, a serial and a suffix, so "ABC" with subSuffix gives
	 * "c/ppp-ABC/sub". onPublish tests "/sub" first; the other two suffixes contain "_sub" rather
	 * than "/sub", so they are not caught by that first test.
	 */
	private final String topicPrefix = "c/ppp-";
	private final String pubSuffix = "/pub";
	private final String subSuffix = "/sub";
	private final String btestSubSuffix = "/btest_sub";
	private final String brdSubSuffix = "/brd_sub";
	/**
	 * Used both to open the PKCS12 store and to unlock its keys in createSslContext.
	 */
	private final String keyStorePassword = "<KEYSTORE_PASSWORD>";

	/**
	 * Built lazily by initConnection and reused for every later connection. It is set back to null
	 * when building fails, so the next call tries again.
	 */
	private MQTT mqtt = null;
	/**
	 * A new connection is created on each initConnection and set back to null by clearConnection.
	 */
	private CallbackConnection connection = null;
	/**
	 * The listener and callbacks below are created once in initListeners and shared by every
	 * connection the handler opens.
	 */
	private Listener listener = null;
	private Callback<Void> connectCallback = null;
	private Callback<Void> disconnectCallback = null;
	private Callback<byte[]> subscribeCallback = null;
	private Callback<Void> unsubscribeCallback = null;
	private Callback<Void> publishCallback = null;
	private Callback<Void> publishRetryCallback = null;

	// Where both are held, connectionLock is taken first.
	private static Object connectionLock = new Object();
	/**
	 * Guards the subscribed flag. It is static, so it is shared across instances, although
	 * getInstance creates only one.
	 */
	private static Object subscribeLock = new Object();

	/**
	 * Set true by the listener's onConnected and false by onDisconnected or clearConnection.
	 * Readers go through isConnected.
	 */
	private boolean connected = false;
	/**
	 * Set by the subscribe and unsubscribe callbacks and cleared by clearConnection, so subscribe
	 * sends a new request after a reconnect.
	 */
	private boolean subscribed = false;

	// retry init connection interval if fail
	private final long reconnectIntervalMs = 3000;

	// delay before disconnecting once connected
	private final long disconnectAfterMs = 10000;

	// max retry publish count, if connection broken
	private final int maxPublishRetries = 1;

	// current retry count for publish
	private int publishRetryCount = 0;

	// record publish topic, if it needs to retry
	private String pendingPublishTopic = null;

	// record publish message, if it needs to retry
	private String pendingPublishMessage = null;

	// record subscribed topics, use to check if a topic has already been
	// subscribed.
	private List<String> subscribedTopics = null;

	// Get client credential for EMQ from Database
	private EmqAuthenticationService authenticationService = null;

	/**
	 * The only instance. It is created on the first getInstance call and never replaced.
	 */
	private static EmqHandler instance = null;

	/**
	 * The first call decides the timer and config. Later calls return the same instance and ignore
	 * their arguments.
	 */
	public static EmqHandler getInstance(Timer timer, CloudConfig cloudConfig) {
		if (instance == null) {
			instance = new EmqHandler(timer, cloudConfig);
		}
		return instance;
	}

	/**
	 * Only reads the config and prepares listeners; no connection is opened until publish or
	 * initConnection runs.
	 */
	private EmqHandler(Timer timer, CloudConfig cloudConfig) {
		this.timer = timer;
		String protocol = "tcp";

		host = cloudConfig.getEmqHost();
		port = cloudConfig.getEmqPort();
		useTls = cloudConfig.getEmqTlsEnabled();
		keyStorePath = cloudConfig.getEmqKeystorePath();
		if (useTls != null && useTls) {
			protocol = "tlsv1.2";
		}
		brokerUrl = protocol + "://" + host + ":" + port;

		// Initialize listener
		initListeners();

		// Starts empty and is filled by recordSubscribedTopic. It is emptied by
		// unsubscribeAllTopics and trimmed by unsubscribe.
		subscribedTopics = new ArrayList<>();
		authenticationService = new EmqAuthenticationService();
	}

	/**
	 * Initialize listener for EMQ
	 */
	private void initListeners() {
		// One listener for every connection. It dispatches incoming messages and keeps the
		// connected flag in step with the broker.
		listener = new Listener() {

			@Override
			public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
				String t = topic.toString();
				Log.println(2, "listen onPublish: " + t);
				// The payload is decoded as UTF-8 before it is parsed as JSON.
				String message = new String(body.toByteArray(), StandardCharsets.UTF_8);
				Log.println(2, "emq onPublish(subscribed) message: " + message);
				try {
					ObjectMapper mapper = new ObjectMapper();
					// Dispatches on the topic suffix. A topic that matches none of the three
					// suffixes is only logged and acknowledged.
					if (t.contains(subSuffix)) {
						// readValue throws on malformed JSON or a shape that does not match. The
						// catches below log the error, and the message is still acknowledged.
						ActiveMessage am = mapper.readValue(message, ActiveMessage.class);
						if (am != null) {
							// save to database
							ActiveMessageService ams = new ActiveMessageService();
							// The message is stored first and then applied to the website setting,
							// so the stored copy exists even if the setting row is missing.
							ams.setActiveMessage(am);
							// apply active mode
							applyActiveMessage(am);
						}
					} else if (t.contains(btestSubSuffix)) {
						// Handle Battery Test command
						BatteryTestMessage btm = mapper.readValue(message, BatteryTestMessage.class);
						// Accepted only when b_test equals 0, usn is set, and the topic is exactly
						// the btest topic for that usn. For example, usn "X" needs
						// "c/ppp-X/btest_sub". Anything else is dropped without a log entry.
						if (btm != null) {
							if (btm.getB_test() != null && btm.getB_test().equals(0) // Check
																						// command
									&& btm.getUsn() != null && t.equals(topicPrefix + btm.getUsn() + btestSubSuffix)) {
								// Check omit Starting time parameter
								if (btm.getDtime() == null) {
									// A missing start time is stored as 0.
									btm.setDtime(0);
								}
								// set up database service
								BatteryTestMessageService btms = new BatteryTestMessageService();
								btms.setBatteryTestMessage(btm);
							}
						}
					} else if (t.contains(brdSubSuffix)) {
						// Handle battery replacement date
						BatteryReplacementDateMessage brdm = mapper.readValue(message, BatteryReplacementDateMessage.class);
						// Needs a brd value, cmd equal to 0, and a topic that exactly matches
						// "c/ppp-" + usn + "/brd_sub". Otherwise nothing is stored.
						if ((brdm != null) && (brdm.getBrd() != null)) {
							if (brdm.getCmd() != null // Check command
									&& brdm.getCmd().equals(0)
									&& brdm.getUsn() != null
									&& t.equals(topicPrefix + brdm.getUsn() + brdSubSuffix)) {
								BatteryReplacementDateMessageService brdms = new BatteryReplacementDateMessageService();
								brdms.setBatteryReplacementDateMessage(brdm);
							}
						}
					}
				} catch (JsonParseException e) {
					Log.println(e);
				} catch (JsonMappingException e) {
					Log.println(e);
				} catch (IOException e) {
					Log.println(e);
				} catch (Exception e) {
					Log.println("Unexcepted exception occurred!!");
					Log.println(e);
				}
				// Runs after every outcome, including parse failures, so the broker is never left
				// waiting for an acknowledgement.
				ack.run();
			}

			@Override
			public void onFailure(Throwable value) {
				// Tears down the current connection, then reconnects after retryInitConnection's
				// 3000 ms sleep, which blocks the thread that delivered this failure.
				Log.println(4, "emq listen onFailure.");
				Log.println(4, value.getMessage());

				// clear and retry init connection -- do action
				clearConnection();
				retryInitConnection();
			}

			@Override
			public void onDisconnected() {
				// Only clears the flag; reconnection happens on the next publish or onFailure.
				synchronized (connectionLock) {
					Log.println(4, "emq listen onDisconnected.");
					connected = false;
				}
			}

			@Override
			public void onConnected() {
				synchronized (connectionLock) {
					Log.println(4, "emq listen onConnected.");
					connected = true;

					// Start timer to disconnect
					Log.println(2, "EMQ disconnect after interval(ms) " + disconnectAfterMs);
					// Each connect schedules its own teardown. A connect at t=0 is cleared at
					// t=10000 ms whether or not a publish is still pending. Reconnecting adds
					// another task without cancelling earlier ones.
					timer.schedule(new TimerTask() {
						public void run() {
							clearConnection();
						}
					}, disconnectAfterMs);
				}
			}
		};

		// Only logs. The connected flag is driven by the listener's onConnected, not by this
		// success callback.
		connectCallback = new Callback<Void>() {
			@Override
			public void onFailure(Throwable value) {
				Log.println(4, "emq connect failed.");
				if (value != null) {
					Log.println(4, "emq connect failed, msg: " + value.getMessage());
				}
			}

			@Override
			public void onSuccess(Void v) {
				Log.println(2, "emq connect success");
			}
		};

		disconnectCallback = new Callback<Void>() {
			@Override
			public void onFailure(Throwable value) {
				Log.println(4, "emq disconnect failed, msg: " + value.getMessage());
			}

			@Override
			public void onSuccess(Void v) {
				Log.println(2, "emq disconnect success");
			}
		};

		// Marks the subscription as active once the broker replies. The returned bytes are only
		// logged.
		subscribeCallback = new Callback<byte[]>() {
			@Override
			public void onFailure(Throwable value) {
				synchronized (subscribeLock) {
					Log.println(4, "emq subscribe failed, msg: " + value.getMessage());
					subscribed = false;
				}
			}

			@Override
			public void onSuccess(byte[] bytes) {
				synchronized (subscribeLock) {
					Log.println(2, "emq subscribe success");
					if (bytes != null) {
						Log.println(2, "emq subscribe success, bytes: " + Arrays.toString(bytes));
					}
					subscribed = true;
				}
			}
		};

		// Success clears the subscribed flag; failure is only logged and leaves the flag as it
		// was.
		unsubscribeCallback = new Callback<Void>() {
			@Override
			public void onSuccess(Void value) {
				synchronized (subscribeLock) {
					Log.println(2, "emq unsubscribe success");
					subscribed = false;
				}
			}

			@Override
			public void onFailure(Throwable value) {
				Log.println(4, "emq unsubscribe failed, msg: " + value.getMessage());
			}
		};

		// A failed first send is retried once from the pending fields. A success clears them.
		publishCallback = new Callback<Void>() {
			@Override
			public void onFailure(Throwable value) {
				Log.println(4, "emq publish failed, msg: " + value.getMessage());

				// retryPublish may block this callback thread for up to 3000 ms while it waits for
				// a connection.
				if (shouldRetryPublish()) {
					retryPublish(pendingPublishTopic, pendingPublishMessage);
				}
			}

			@Override
			public void onSuccess(Void v) {
				Log.println(2, "emq publish success");
				clearPendingPublish();
			}
		};

		// retryPublish has already raised publishRetryCount to 1. With maxPublishRetries 1, the
		// check 1 < 1 fails, so a failed retry is not repeated.
		publishRetryCallback = new Callback<Void>() {
			@Override
			public void onFailure(Throwable value) {
				Log.println(4, "emq publish retry failed, msg: " + value.getMessage());

				// retry again
				if (shouldRetryPublish()) {
					retryPublish(pendingPublishTopic, pendingPublishMessage);
				}
			}

			@Override
			public void onSuccess(Void v) {
				Log.println(2, "emq publish retry success");
				clearPendingPublish();
			}
		};
	}

	/**
	 * Connect to EMQ server. If EMQ server already connected, do nothing.
	 */
	private void initConnection() {
		// Holds connectionLock for the whole setup, so this cannot interleave with
		// clearConnection, subscribe or the unsubscribe methods.
		synchronized (connectionLock) {
			Log.println(2, "init emq connection ..");
			// Returns at once when a connection is up. Publishing relies on this to avoid opening
			// a second link.
			if (isConnected()) {
				Log.println(2, "emq connection has already been established.");
				return;
			}

			// make sure pre-connection data is clear
			clearConnection();

			// The client is built once and reused, so credentials are read from the database only
			// until a connect builds it whole.
			if (mqtt == null) {
				// Account and password come from the database in decrypted form and are read only
				// while mqtt still has to be built.
				EmqAuthentication authentication = authenticationService.getAuthenticationWithDecryption();
				try {
					mqtt = new MQTT();
					mqtt.setHost(brokerUrl);
					mqtt.setReceiveBufferSize(6554);
					mqtt.setTrafficClass(4);
					mqtt.setUserName(Buffer.utf8(authentication.getAccount()));
					mqtt.setPassword(Buffer.utf8(authentication.getPassword()));

					if (useTls != null && useTls) {
						SSLContext sslContext = createSslContext();
						mqtt.setSslContext(sslContext);
					}
				} catch (URISyntaxException e) {
					Log.println(e);
					// Dropping the half-built client makes the next initConnection read the
					// credentials and build it again.
					mqtt = null;
				} catch (Exception e) {
					Log.println("Unexcepted exception occurred!!");
					Log.println(e);
					mqtt = null;
				}
			}

			// release resource even already disconnect
			if (connection != null) {
				connection.disconnect(disconnectCallback);
			}

			// async process
			try {
				// Each call creates a fresh CallbackConnection from the shared client. Errors are
				// logged, and the later steps still run.
				connection = mqtt.callbackConnection();
				Log.println(2, "mqtt.callbackConnection Success");
			} catch (Exception e)
			{ Log.println(4, "mqtt.callbackConnection Failed : " +  e); }
			
			try {
                // The listener must be attached before connect, otherwise onConnected would not be
                // seen and the connected flag would stay false.
                connection.listener(listener);
                Log.println(2, "connection.listener Success");
			}
			catch (Exception e)
			{ Log.println(4, "connection.listener Failed : " +  e); 
			  if (connection == null) { Log.println(4, "connection is null");}
			}
			
			try {
				// connect is asynchronous. It returns before onConnected fires, which is why
				// publish polls isConnected afterwards.
				connection.connect(connectCallback);
				Log.println(2, "connection.connect Success");
		     }
		     catch (Exception e)
		     { Log.println(4, "connection.connect Failed : " +  e);
		       if (connection == null) { Log.println(4, "connection is null");}
		     }
			
			
		}
	}

	/**
	 * Retry init connection when failed to connect EMQ
	 */
	private void retryInitConnection() {
		// Called from the listener's onFailure. The whole wait and reconnect happen on that same
		// thread.
		Log.println(2, "retry init emq connection ..");
		try {
			Log.println(2, "retry init emq connection after interval(s): " + reconnectIntervalMs);
			// Waits 3000 ms between the failure and the next connect attempt.
			Thread.sleep(reconnectIntervalMs);
		} catch (InterruptedException e) {
			Log.println(e);
		}
		// Skips the reconnect if some other path connected during the sleep.
		if (isConnected()) {
			Log.println(2, "retry init emq connection, emq connection already established.");
			return;
		}
		// run() is called directly, so initConnection executes synchronously on the current
		// thread.
		new Runnable() {
			@Override
			public void run() {
				Log.println(2, "retry init emq connection. If failed, emq client would keep trying to connect...");
				initConnection();
			}
		}.run();
	}

	/**
	 * Unsubscribe all topics and disconnect EMQ connection, then reset the
	 * connection state.
	 */
	private void clearConnection() {
		// Also called by the timer task 10 seconds after each connect and by initConnection before
		// it builds a new link.
		synchronized (connectionLock) {
			Log.println(2, "clear emq connection ..");
			if (connection != null) {
				// unsubscribe
				unsubscribeAllTopics();
				
				try {
				    connection.disconnect(disconnectCallback);
				    Log.println(2, "connection.disconnect Success");
				}
				catch (Exception e)
				{ Log.println(4, "connection.disconnect Failed : " +  e);
				  if (connection == null) { Log.println(4, "connection is null");}
				}
			}
			// The reset lets the next initConnection start from nothing and makes subscribe resend
			// its request.
			connection = null;
			connected = false;
			subscribed = false;
		}
	}

	/**
	 * Check if connected to EMQ
	 * 
	 * @return true already established, false otherwise
	 */
	public boolean isConnected() {
		// Java monitors are reentrant, so methods already holding connectionLock can call this
		// method.
		synchronized (connectionLock) {
			return connected;
		}
	}

	/**
	 * Check if topic subscribed or not
	 * 
	 * @return true already subscribed, false otherwise
	 */
	public boolean isSubscribed() {
		synchronized (subscribeLock) {
			return subscribed;
		}
	}

	/**
	 * Subscribe EMQ topic, eg: c/ppp-{topic}/sub
	 * 
	 * @param snAsTopicMiddle
	 *            topic middle part name
	 */
	public void subscribe(String snAsTopicMiddle) {
		// For serial "ABC" this requests three topics at QoS at most once: c/ppp-ABC/sub,
		// c/ppp-ABC/btest_sub and c/ppp-ABC/brd_sub.
		Log.println(2, "Try to subscribe EMQ  topics...");
		// A null or empty serial would produce a topic like "c/ppp-/sub", so the call is refused
		// instead.
		if ((snAsTopicMiddle == null) || (snAsTopicMiddle.isEmpty())) {
			Log.println(4, "invalid topic, ignore subscribe");
			return;
		}
		String subscribeTopic = topicPrefix + snAsTopicMiddle + subSuffix;
		String btestTopic = topicPrefix + snAsTopicMiddle + btestSubSuffix;
		String brdTopic = topicPrefix + snAsTopicMiddle + brdSubSuffix;
		Topic[] topics = { new Topic(subscribeTopic, QoS.AT_MOST_ONCE), new Topic(btestTopic, QoS.AT_MOST_ONCE),
				new Topic(brdTopic, QoS.AT_MOST_ONCE) };

		// Takes connectionLock and then, through isSubscribed, subscribeLock, following the
		// declared lock order.
		synchronized (connectionLock) {
			if (isConnected()) {
				// The subscribed flag is set only when the broker's reply reaches
				// subscribeCallback, not when the request is sent.
				if (!isSubscribed()) {
					for (Topic topic : topics) {
						Log.println(2, "EMQ subscribe topic: " + topic.name().toString());
						// record
						recordSubscribedTopic(topic.name().toString());
					}
					try {
					    // Not connected means nothing is sent. Unlike publish, subscribe never
					    // starts a connection.
					    connection.subscribe(topics, subscribeCallback);
					    Log.println(2, "connection.subscribe Success");
					} catch (Exception e) { Log.println(4, "connection.subscribe Failed : " +  e);
					                        if (connection == null) { Log.println(4, "connection is null");}
					}
				} else {
					for (Topic topic : topics) {
						Log.println(2, "EMQ already subscribe topic: " + topic.name().toString());
					}
				}
			} else {
				for (Topic topic : topics) {
					Log.println(4, "Emq server is not connectted, ignore subscribe topic: " + topic.name().toString());
				}
			}
		}
	}

	/**
	 * Record subscribed topic
	 * 
	 * @param topic
	 *            the topic to record
	 */
	private void recordSubscribedTopic(String topic) {
		// Linear search keeps the list free of duplicates, so repeated subscribe calls for the
		// same serial add nothing.
		boolean recorded = false;
		for (String t : subscribedTopics) {
			if (t.equals(topic)) {
				recorded = true;
				break;
			}
		}
		if (!recorded) {
			Log.println(2, "Record EMQ subscribe topic: " + topic);
			subscribedTopics.add(topic);
		} else {
			Log.println(2, "EMQ subscribe topic already in record, topic: " + topic);
		}
	}

	/**
	 * Convert string List to UTF8Buffer array
	 * 
	 * @param topics
	 *            the list of topics
	 * @return UTF8Buffer array
	 */
	private UTF8Buffer[] toUtf8Buffers(List<String> topics) {
		// Returns null for an empty or missing list, and unsubscribeAllTopics treats null as
		// nothing to remove.
		if ((topics == null) || (topics.isEmpty())) {
			return null;
		}
		UTF8Buffer[] bufs = new UTF8Buffer[topics.size()];
		for (int i = 0; i < topics.size(); i++) {
			bufs[i] = new UTF8Buffer(topics.get(i).getBytes());
		}
		return bufs;
	}

	/**
	 * Unsubscribe all topics
	 */
	public void unsubscribeAllTopics() {
		// Sends one unsubscribe request for every recorded topic and then empties the record
		// without waiting for the broker's reply.
		Log.println(2, "Try to unsubscribe all EMQ  topics...");
		synchronized (connectionLock) {
			if (isConnected()) {
				UTF8Buffer[] bufs = toUtf8Buffers(subscribedTopics);
				if (bufs != null) {
					Log.println(2, "EMQ unsubscribe all topics.");
					for (UTF8Buffer buf : bufs) {
						Log.println(2, "EMQ unsubscribe all topics: " + buf.toString());
					}
					try {
					    connection.unsubscribe(bufs, unsubscribeCallback);
					} catch (Exception e) { Log.println(4, "connection.unsubscribe Failed : " +  e);
                    if (connection == null) { Log.println(4, "connection is null");}
                    }
					Log.println(2, "clear EMQ subscribe all topics in recored.");
					// Cleared even if the request threw, so a failed unsubscribe is not repeated
					// later.
					subscribedTopics.clear();
				} else {
					Log.println(2, "no EMQ subscribe topics in recored.");
				}
			} else {
				Log.println(4, "Emq connection is still disconnected, abort unsubscribe all topics.");
			}
		}
	}

	/**
	 * Unsubscribe EMQ topic, eg: c/ppp-{topic}/sub
	 * 
	 * @param snAsTopicMiddle
	 *            topic middle part name
	 */
	public void unsubscribe(String snAsTopicMiddle) {
		// Removes only the "/sub" topic for the serial; the btest and brd topics stay subscribed
		// and recorded.
		Log.println(2, "Try to unsubscribe EMQ topic...");
		synchronized (connectionLock) {
			String topic = topicPrefix + snAsTopicMiddle + subSuffix;
			if (isConnected()) {
				UTF8Buffer[] bufs = { new UTF8Buffer(topic.getBytes()) };
				Log.println(2, "EMQ unsubscribe topic: " + topic);
				try {
				    connection.unsubscribe(bufs, unsubscribeCallback);
				    Log.println(2, "connection.unsubscribe Success");
				} catch (Exception e) { Log.println(4, "connection.unsubscribe Failed : " +  e);
                if (connection == null) { Log.println(4, "connection is null");}
    			}
				
				// The record is updated at once, whatever the broker later replies.
				subscribedTopics.removeIf((t) -> t.equals(topic));
			} else {
				Log.println(4, "Emq connection is still disconnected, abort unsubscribe topic: " + topic);
			}
		}
	}

	/**
	 * Publish EMQ topic, eg: c/ppp-{topic}/pub, Reconnect and retry if connection
	 * broken.
	 * 
	 * @param snAsTopicMiddle
	 *            topic middle part name
	 * @param message
	 *            the message to publish
	 */
	public void publish(String snAsTopicMiddle, String message) {
		// Empty serials or messages are rejected before any state changes, so the previous pending
		// publish is kept.
		if ((snAsTopicMiddle == null) || (snAsTopicMiddle.isEmpty()) || (message == null) || (message.isEmpty())) {
			Log.println(4, "invalid topic or message, ignore publish");
			return;
		}
		String topic = topicPrefix + snAsTopicMiddle + pubSuffix;
		// Storing the topic and message before sending lets publishCallback retry. The count
		// resets to 0 for each new publish.
		pendingPublishTopic = topic;
		pendingPublishMessage = message;
		publishRetryCount = 0;
		// When connected, sends once at QoS at most once without the retain flag, and the result
		// arrives in publishCallback.
		if (isConnected()) {
			try {
			    connection.publish(topic, message.getBytes(), QoS.AT_MOST_ONCE, false, publishCallback);
			} catch (Exception e) { Log.println(4, "connection.publish Failed : " +  e);
            if (connection == null) { Log.println(4, "connection is null");}
			}
			Log.println(2, "EMQ publish topic: " + topic + ", message: " + message);
		} else {
			Log.println(2, "EMQ prepare publish topic: " + topic + ", message: " + message);
			// When disconnected, connects and then waits in retryPublish, blocking the caller for
			// up to 3000 ms. That send is already the single retry, so count becomes 1.
			initConnection();
			retryPublish(pendingPublishTopic, pendingPublishMessage);
		}
	}

	/**
	 * Check if should retry publish
	 * 
	 * @return true if a pending publish exists and retries are left
	 */
	private boolean shouldRetryPublish() {
		// With maxPublishRetries 1, a pending message is retried at most once; the count resets
		// with each new publish and in clearPendingPublish.
		if ((pendingPublishTopic != null) && (pendingPublishMessage != null) && (publishRetryCount < maxPublishRetries)) {
			return true;
		}
		return false;
	}

	/**
	 * Clear pending publish record
	 */
	private void clearPendingPublish() {
		// Called after any successful send, leaving nothing for a later failure callback to retry.
		pendingPublishTopic = null;
		pendingPublishMessage = null;
		publishRetryCount = 0;
	}

	/**
	 * Retry publish after emq disconnected
	 * 
	 * @param topic
	 *            the full topic to publish to
	 * @param message
	 *            the message to publish
	 */
	private void retryPublish(String topic, String message) {
		// Polls every 200 ms for at most 3000 ms. It always sleeps at least once, and with no
		// connection it stops after 15 sleeps, when the remaining time reaches 0.
		int totalSleepMillis = 3000;
		int sleepInterval = 200;
		do {
			try {
				Log.println(2, "Wait until emq server connected(ms): " + sleepInterval);
				Thread.sleep(sleepInterval);
			} catch (InterruptedException e) {
				Log.println(e);
			}
			totalSleepMillis -= sleepInterval;
		} while ((totalSleepMillis > 0) && (!isConnected()));

		// Gives up without sending. The pending fields stay set until the next publish overwrites
		// them.
		if (!isConnected()) {
			Log.println(4, "Emq connection is still disconnected, abort publish. topic: " + topic + ", message: " + message);
			return;
		}
		// Only one retry is allowed per publish. The count goes from 0 to 1 here, so later retry
		// attempts return false.
		if ((topic != null) && (message != null) && (publishRetryCount < maxPublishRetries)) {
			publishRetryCount++;
			try {
			    connection.publish(topic, message.getBytes(), QoS.AT_MOST_ONCE, false, publishRetryCallback);
			} catch (Exception e) { Log.println(4, "connection.publish retry Failed" +  e);
            if (connection == null) { Log.println(4, "connection is null");}
			}
			Log.println(2, "EMQ publish retry, topic: " + topic + ", message: " + message + ". retry count: " + publishRetryCount);
		}
	}

	/**
	 * Apply Active message
	 * 
	 * @param am
	 *            the received active message
	 */
	private void applyActiveMessage(ActiveMessage am) {
		// Active messages write dur to the app-active frequency, and inactive ones write it to the
		// constant frequency. If no setting row exists, nothing is saved.
		WebsiteSettingService wss = new WebsiteSettingService();
		WebsiteSetting ws = wss.getWebsiteSetting();
		if (ws != null) {
			// Apply active mode
			if (am.getActive()) {
				// Active mode, set app_act_freq to Dur
				ws.setFreq_app_act(am.getDur());
			} else {
				// Inactive mode, set constant frequency to Dur
				ws.setFreq_constant(am.getDur());
			}

			// Update database
			wss.setWebsiteSetting(ws);
		}
	}

	/**
	 * Create SSLContext from pfx key store
	 * 
	 * @return SSL context if success o.w null
	 */
	public SSLContext createSslContext() {
		try {
			// The protocol matches the tlsv1.2 scheme that the constructor puts into brokerUrl.
			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
			char[] keypassword = keyStorePassword.toCharArray();
			// With no path the context uses the JVM default key and trust managers; otherwise the
			// store supplies both.
			if (!keyStorePath.equals("")) {

				// The same PKCS12 store and password serve as client key material and as the set
				// of trusted certificates.
				KeyStore ks = KeyStore.getInstance("PKCS12");
				File pfxFile = new File(keyStorePath);
				// try-with-resources closes the file stream even if loading fails.
				try (FileInputStream pfxStream = new FileInputStream(pfxFile)) {
					ks.load(pfxStream, keypassword);
				}

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, keypassword);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);

				ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
			} else {
				ctx.init(null, null, null);
			}

			return ctx;
		} catch (Exception e) {
			// Any failure, such as a missing file or a wrong password, is logged, and the method
			// returns null.
			Log.println(e);
		}
		return null;
	}

	/**
	 * Test if subscribe a specific topic is connected
	 */
	public static void testSubscribeOnce() {
		// Keeps connecting until one message arrives on the fixed topic. Each failed attempt
		// builds a new client and tries again immediately.
		String brokerUrl = "tcp://broker-test.example:1883";
		String topic = "c/ppp-15_OLS1000_1FABFBFF000506E3_32504D56-B2B8-A827-07AF-7CB82FF7CFF8/sub";
		boolean received = false;
		do {
			try {
				MQTT mqtt = new MQTT();
				mqtt.setHost(brokerUrl);
				mqtt.setReceiveBufferSize(6554);
				mqtt.setTrafficClass(4);
				mqtt.setUserName(Buffer.utf8("<EMQ_USERNAME>"));
				mqtt.setPassword(Buffer.utf8("<EMQ_PASSWORD>"));
				Topic[] topics = { new Topic(Buffer.utf8(topic), QoS.AT_MOST_ONCE) };
				BlockingConnection connection = mqtt.blockingConnection();
				connection.connect();
				connection.subscribe(topics);
				// Blocks until the broker delivers a message on the subscribed topic.
				Message msg = connection.receive();

				byte[] payload = msg.getPayload();
				String message = new String(payload, StandardCharsets.UTF_8);
				Log.println(2, "************ payload: " + message);

				msg.ack();

				connection.disconnect();
				received = true;
			} catch (Exception e) {
				Log.println(e);
			}
		} while (!received);
	}

	/**
	 * Test Create SSLContext from pfx key store
	 * 
	 * @return SSL context if success o.w null
	 */
	public static SSLContext createTestSslContext() {
		// Same steps as createSslContext, but with a fixed relative store path and a locally
		// declared password.
		try {
			String keyStorePassword = "<KEYSTORE_PASSWORD>";
			String keyStorePath = "./ckeystore";
			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
			char[] keypassword = keyStorePassword.toCharArray();
			if (!keyStorePath.equals("")) {

				KeyStore ks = KeyStore.getInstance("PKCS12");
				File pfxFile = new File(keyStorePath);
				try (FileInputStream pfxStream = new FileInputStream(pfxFile)) {
					ks.load(pfxStream, keypassword);
				}

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, keypassword);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);

				ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
			} else {
				ctx.init(null, null, null);
			}

			return ctx;
		} catch (Exception e) {
			Log.println(e);
		}
		return null;
	}

	/**
	 * Test publish once
	 */
	public static void testPublish() {
		// Runs connect, publish and disconnect in order through a future connection, waiting on
		// each step. A failed wait is logged and the next step still runs.
		String host = "tlsv1.2://broker.example:8883";
		String topic = "c/ppp-elmotest/pub";
		String message = "{\"tstamp\":1566462657088,\"InSta\":null,\"InVolt\":112.0,\"InFreq\":60.0,\"OutSta\":null,\"OutVolt\":112.0,\"OutFreq\":60.0,\"OutCur\":0.0,\"BatSta\":null,\"BatCap\":100.0,\"BatRun\":643,\"BatVolt\":28.0,\"BatWar\":0,\"SysSta\":null,\"SysTemp\":0.0,\"EnvTemp\":0.0,\"EnvHumi\":0.0,\"SN\":\"abcdefghijkl\",\"rFV\":null,\"rSN\":null,\"ReDate\":\"2007/06/07\",\"LP\":0.0,\"Model\":\"M550L\",\"FV\":\"BF01702A7D7\",\"RatPow\":440.0,\"VoltRat\":\"120\",\"WorFreq\":\"57~63\",\"upsState\":0,\"Type\":0,\"Event\":{\"I\":null,\"O\":null,\"U\":null,\"B\":null,\"D\":null,\"C\":\"0002\"},\"NclOut\":null,\"Out\":null,\"PowSour\":0,\"Dev\":0,\"Load\":0.0,\"BatVoltRat\":0.0,\"lFV\":null,\"uFV\":null}";
		MQTT mqtt = new MQTT();

		FutureConnection connection = null;
		try {
			mqtt.setHost(host);
			mqtt.setReceiveBufferSize(6554);
			mqtt.setTrafficClass(4);
			mqtt.setUserName(Buffer.utf8("<EMQ_USERNAME>"));
			mqtt.setPassword(Buffer.utf8("<EMQ_PASSWORD>"));

			mqtt.setSslContext(createTestSslContext());

			connection = mqtt.futureConnection();
			Future<Void> future = connection.connect();
			try {
				future.await();
			} catch (Exception e) {
				Log.println(e);
			}

			// Sends the fixed JSON payload at QoS at most once without the retain flag.
			Future<Void> f = connection.publish(topic, message.getBytes(), QoS.AT_MOST_ONCE, false);
			try {
				f.await();
			} catch (Exception e) {
				Log.println(e);
			}

			Future<Void> disconnectFuture = connection.disconnect();
			try {
				disconnectFuture.await();
			} catch (Exception e) {
				Log.println(e);
			}
		} catch (URISyntaxException e) {
			Log.println(e);
		}
	}

	/**
	 * Test Listen
	 */
	public static void testListen() {
		// Registers a listener that logs payloads and subscribes only after connect succeeds, then
		// keeps the thread alive forever.
		String brokerUrl = "tcp://broker-test.example:1883";
		String topic = "c/ppp-15_OLS1000_1FABFBFF000506E3_32504D56-B2B8-A827-07AF-7CB82FF7CFF8/sub";
		try {
			MQTT mqtt = new MQTT();
			mqtt.setHost(brokerUrl);
			mqtt.setUserName(Buffer.utf8("<EMQ_USERNAME>"));
			mqtt.setPassword(Buffer.utf8("<EMQ_PASSWORD>"));
			Topic[] topics = { new Topic(Buffer.utf8(topic), QoS.AT_MOST_ONCE) };
			CallbackConnection callbackConnection = mqtt.callbackConnection();
			callbackConnection.listener(new Listener() {

				@Override
				public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
					Log.println(2, "listen onPublish");
					String message = new String(body.toByteArray(), StandardCharsets.UTF_8);
					Log.println(2, "************ message: " + message);
					ack.run();
				}

				@Override
				public void onFailure(Throwable value) {
					Log.println(4, "listen onFailure");

				}

				@Override
				public void onDisconnected() {
					Log.println(2, "listen onDisconnected");
				}

				@Override
				public void onConnected() {
					Log.println(2, "listen onConnected");
				}
			});
			callbackConnection.connect(new Callback<Void>() {
				@Override
				public void onFailure(Throwable value) {
					Log.println(4, "connect onFailure");
				}

				@Override
				public void onSuccess(Void v) {
					Log.println(2, "connect onSuccess");
					// Subscribing inside onSuccess ensures the request is sent only on an
					// established connection.
					callbackConnection.subscribe(topics, new Callback<byte[]>() {
						@Override
						public void onFailure(Throwable value) {
							Log.println(4, "subscribe onFailure: " + value.getMessage());
						}

						@Override
						public void onSuccess(byte[] qoses) {
							Log.println(2, "subscribe onSuccess");
						}
					});

				}
			});
		} catch (Exception e) {
			Log.println(e);
		}

		// Never exits. It sleeps 2000 ms at a time so the callback threads keep receiving
		// messages.
		while (true) {
			try {
				Thread.sleep(2000);
				System.out.println("sleep");
			} catch (InterruptedException e) {
				Log.println(e);
			}
		}
	}

	/**
	 * Test
	 */
	public static void main(String[] args) {
		// Runs only the publish test; the other test methods are not called from here.
		testPublish();
	}
}
