package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class PublishEventTest {

    @Test
    void eventIndexRoundTripsThroughItsMask() {
        PublishEvent event = new PublishEvent();
        event.O = PublishEvent.getEventInHexString(PublishEvent.OutputEvent.ID_NCL_ON.value());
        assertEquals("0100", event.O);
        assertEquals("ID_NCL_ON", PublishEvent.getEventName(event));

        event.O = null;
        event.U = PublishEvent.getEventInHexString(PublishEvent.UpsStatusEvent.ID_HARDWARE_STATUS.value());
        assertEquals("8000", event.U);
        assertEquals("ID_HARDWARE_STATUS", PublishEvent.getEventName(event));
    }

    @Test
    void noEventGivesAnEmptyName() {
        PublishEvent event = new PublishEvent();
        assertEquals("", PublishEvent.getEventName(event));
        event.I = PublishEvent.getEventInHexString(-1);
        assertEquals("0000", event.I);
        assertEquals("", PublishEvent.getEventName(event));
        // the top bit, index 31, names no event either
        event.I = "80000000";
        assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> PublishEvent.getEventName(event)));
    }
}
