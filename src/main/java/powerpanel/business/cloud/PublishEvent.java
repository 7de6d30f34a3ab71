/*
 * Converts UPS event codes to and from four-digit hex strings and turns them into names. Each
 * event group is an enum whose value is a bit index from 0 to 15. getEventInHexString sets that
 * one bit and zero-pads the hex of the result. getEventName reverses this: it parses the hex,
 * takes the highest set bit and looks it up in the enum chosen by the first non-empty field among
 * I, O, U, B, D, C, H and B1. Jackson ignores unknown properties when reading instances, and main
 * prints a round trip for six groups.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PublishEvent {
	
	/**
	 * Sets the pad width for encoded events. Four hex digits cover bit indexes 0 to 15, the range
	 * every enum here uses; a higher index would produce a longer string, because padding only
	 * ever adds digits.
	 */
	public static final int EVENT_HEX_LENGTH = 4;
	
	/**
	 * Every enum in this class has the same shape. Constants are declared in value order, the
	 * reservedN constants fill the unnamed indexes so that all 16 bits map to some constant, and
	 * fromValue scans values() linearly.
	 */
	public static enum InputEvent {
		ID_UTILITY_FAILURE (0),
		ID_UTILITY_FAILURE_RESTORE (1),
		ID_AVR_BOOST_ACTIVE (2),
		ID_AVR_BUCK_ACTIVE (3),
		ID_AVR_BOOST_RESTORE (4),
		ID_AVR_BUCK_RESTORE (5),
		ID_UTILITY_TRANSFER_HIGH (6),
		ID_UTILITY_TRANSFER_HIGH_RESTORE (7),
		ID_UTILITY_TRANSFER_LOW (8),
		ID_UTILITY_TRANSFER_LOW_RESTORE (9),
		reserved1 (10),
		reserved2 (11),
		reserved3 (12),
		reserved4 (13),
		reserved5 (14),
		reserved6 (15);

		private int value;

	    private InputEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    /**
	     * Returns null rather than throwing for any value outside 0 to 15, including the -1
	     * produced when an encoded string has no bit set.
	     */
	    public static InputEvent fromValue(int value){
		    for (InputEvent inputEvent : InputEvent.values())
		    {
		        if (inputEvent.value() == value)
		        {
		        	return inputEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}
	
	public static enum OutputEvent {
		ID_UPS_OFF (0),
		ID_UPS_ON (1),
		ID_UPS_SLEEP (2),
		ID_UPS_WAKE (3),
		ID_UPS_BYPASS (4),
		ID_UPS_BYPASS_RESTORE (5),
		ID_BYPASS_OVERLAD (6),
		ID_BYPASS_OVERLAD_RESTORE (7),
		ID_NCL_ON (8),
		ID_NCL_OFF (9),
		reserved1(10),
		reserved2(11),
		reserved3(12),
		reserved4(13),
		reserved5(14),
		reserved6(15);

		private int value;

	    private OutputEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static OutputEvent fromValue(int value){
		    for (OutputEvent outputEvent : OutputEvent.values())
		    {
		        if (outputEvent.value() == value)
		        {
		        	return outputEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	public static enum UpsStatusEvent	{
		ID_UPS_OVERLOAD (0),
		ID_UPS_OVERLOAD_RESTORE (1),
		ID_TEMP_HIGH (2),
		ID_TEMP_HIGH_RESTORE (3),
		ID_HARDWARE_FAULT (4),
		ID_ENTER_ECO (5),
		ID_LEAVE_ECO (6),
		ID_WIRING_FAULT (7),
		ID_WIRING_FAULT_RESTORE (8),
		ID_FIRMWARE_UPDATE_START (9),
		ID_FIRMWARE_UPDATE_OVER (10),
		reserved1(11),
		reserved2(12),
		reserved3(13),
		reserved4(14),
		ID_HARDWARE_STATUS (15);
		
		private int value;

	    private UpsStatusEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static UpsStatusEvent fromValue(int value){
		    for (UpsStatusEvent upsStatusEvent : UpsStatusEvent.values())
		    {
		        if (upsStatusEvent.value() == value)
		        {
		        	return upsStatusEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	public static enum BatteryEvent {
		ID_BATTERY_LOW (0),
		ID_BATTERY_LOW_RESTORE (1),
		ID_BATTERY_ABNORMAL (2),
		ID_BATTERY_NOT_PRESENT (3),
		ID_BATTERY_NOT_WELL (4),
		ID_BATTERY_REPLACED (5),
		reserved1(6),
		reserved2(7),
		reserved3(8),
		reserved4(9),
		reserved5(10),
		reserved6(11),
		reserved7(12),
		reserved8(13),
		reserved9(14),
		reserved10(15);
		
		private int value;

	    private BatteryEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static BatteryEvent fromValue(int value){
		    for (BatteryEvent batteryEvent : BatteryEvent.values())
		    {
		        if (batteryEvent.value() == value)
		        {
		        	return batteryEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	public static enum DiagnosticEvent {
		ID_BATTERY_TEST_START (0),
		ID_BATTERY_TEST_PASS (1),
		ID_BATTERY_TEST_FAIL (2),
		ID_CALIBRATION_START (3),
		ID_CALIBRATION_COMPLETE (4),
		ID_CALIBRATION_ABORT (5),
		reserved1(6),
		reserved2(7),
		reserved3(8),
		reserved4(9),
		reserved5(10),
		reserved6(11),
		reserved7(12),
		reserved8(13),
		reserved9(14),
		reserved10(15);
		
		private int value;

	    private DiagnosticEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static DiagnosticEvent fromValue(int value){
		    for (DiagnosticEvent diagnosticEvent : DiagnosticEvent.values())
		    {
		        if (diagnosticEvent.value() == value)
		        {
		        	return diagnosticEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	public static enum UpsCommEvent {
		ID_COMMUNICATION_LOST (0),
		ID_COMMUNICATION_ESTABLISHED (1),
		ID_DEVICE_OFFLINE (2),
		ID_DEVICE_ONLINE (3),
		reserved1(4),
		reserved2(5),
		reserved3(6),
		reserved4(7),
		reserved5(8),
		reserved6(9),
		reserved7(10),
		reserved8(11),
		reserved9(12),
		reserved10(13),
		reserved11(14),
		reserved12(15);
		
		private int value;

	    private UpsCommEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static UpsCommEvent fromValue(int value){
		    for (UpsCommEvent upsCommEvent : UpsCommEvent.values())
		    {
		        if (upsCommEvent.value() == value)
		        {
		        	return upsCommEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	/**
	 * Here the named constants sit only at indexes 4 and 6, and every other index is a reserved
	 * placeholder. So decoding "0010" or "0040" yields a real name, and any other single bit
	 * yields a reservedN name.
	 */
	public static enum HardwareFaultEvent {
		reserved1 (0),
		reserved2 (1),
		reserved3 (2),
		reserved4 (3),
		ID_HARDWARE_FAULT_RESTORE (4),
		reserved5 (5),
		ID_HARDWARE_STATUS_RESTORE (6),
		reserved6(7),
		reserved7(8),
		reserved8(9),
		reserved9(10),
		reserved10(11),
		reserved11(12),
		reserved12(13),
		reserved13(14),
		reserved14(15);
		
		private int value;

	    private HardwareFaultEvent(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static HardwareFaultEvent fromValue(int value){
		    for (HardwareFaultEvent hardwareFaultEvent : HardwareFaultEvent.values())
		    {
		        if (hardwareFaultEvent.value() == value)
		        {
		        	return hardwareFaultEvent;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	public static enum Battery1Event {
		ID_REMAINING_RUNTIME_NOT_EXHAUSTED(0),
		ID_BATTERY_CAPACITY_IS_CRITICAL_LOW(1),
		ID_BATTERY_REPLACEMENT_RECOMMENDED(2),
		reserved1(3),
		reserved2(4),
		reserved3(5),
		reserved4(6),
		reserved5(7),
		reserved6(8),
		reserved7(9),
		reserved8(10),
		reserved9(11),
		reserved10(12),
		reserved11(13),
		reserved12(14),
		reserved13(15);
		
		private int value;

	    private Battery1Event(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	    
	    public static Battery1Event fromValue(int value){
		    for (Battery1Event battery1Event : Battery1Event.values())
		    {
		        if (battery1Event.value() == value)
		        {
		        	return battery1Event;
		        }
		    }

		    // not found
		    return null;
	    }
	}

	/**
	 * These are the eight encoded-event slots, each null by default. getEventName reads them in
	 * declaration order and decodes only the first non-empty one, using the enum that matches that
	 * slot.
	 */
	public String I = null;
	public String O = null;
	public String U = null;
	public String B = null;
	public String D = null;
	public String C = null;
	public String H = null;
	public String B1 = null;

	/**
	 * For example, ID_AVR_BUCK_RESTORE has value 5, so 1<<5 is 32, which is hex "20", padded to
	 * "0020". ID_UPS_OVERLOAD (0) gives "0001", and a negative index sets no bit and encodes as
	 * "0000".
	 */
	public static String getEventInHexString(int ord){
		return translateEventInHexString(operateEventBit(ord));
	}
	
	// an event is encoded as a single set bit at its index
	private static int operateEventBit(int ord){
		int val = 0;
		if ( ord >= 0 ){
			val |= (1<<ord);
		}
		return val;
	}
	
	// index of the highest set bit, -1 when no bit is set
	private static int getEventOperatedBit(int val){
		int ord = -1;
		// Unsigned shift, so a mask with the top bit set (index 31) also reaches zero.
		while ( val != 0 ){
			val >>>= 1;
			ord++;
		}
		return ord;
	}

	/**
	 * The loop prepends one zero per missing digit: "20" has length 2, so two zeros are added to
	 * give "0020". Strings that are already four or more digits long are returned unchanged.
	 */
	private static String translateEventInHexString(int val){
		String hexCode = Integer.toHexString(val).toUpperCase();
		int hexLength = hexCode.length();
		if ( hexLength < EVENT_HEX_LENGTH ){
			for ( int i = hexLength; i < EVENT_HEX_LENGTH; i++ )
				hexCode = "0" + hexCode;
		}
		return hexCode;
	}
	
	/**
	 * Only one slot is decoded. The else-if chain stops at the first non-empty slot, and if its
	 * code maps to no constant the method returns "" without looking at later slots. An empty
	 * string also comes back when every slot is null or empty. A string that is not valid hex
	 * makes parseUnsignedInt throw NumberFormatException, which is not caught here.
	 */
	public static String getEventName(PublishEvent event){
		int eventOrd;
		if ( event.I != null && !event.I.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.I);
			InputEvent inputEventEnum = InputEvent.fromValue(eventOrd);
			if ( inputEventEnum != null )
				return inputEventEnum.name();
		}
		else if ( event.O != null && !event.O.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.O);
			OutputEvent outputEventEnum = OutputEvent.fromValue(eventOrd);
			if ( outputEventEnum != null )
				return outputEventEnum.name();
		}
		else if ( event.U != null && !event.U.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.U);
			UpsStatusEvent upsStatusEventEnum = UpsStatusEvent.fromValue(eventOrd);
			if ( upsStatusEventEnum != null )
				return upsStatusEventEnum.name();
		}
		else if ( event.B != null && !event.B.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.B);
			BatteryEvent batteryEventEnum = BatteryEvent.fromValue(eventOrd);
			if ( batteryEventEnum != null )
				return batteryEventEnum.name();
		}
		else if ( event.D != null && !event.D.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.D);
			DiagnosticEvent diagnosticEventEnum = DiagnosticEvent.fromValue(eventOrd);
			if ( diagnosticEventEnum != null )
				return diagnosticEventEnum.name();
		}
		else if ( event.C != null && !event.C.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.C);
			UpsCommEvent upsCommEventEnum = UpsCommEvent.fromValue(eventOrd);
			if ( upsCommEventEnum != null )
				return upsCommEventEnum.name();
		}
		else if ( event.H != null && !event.H.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.H);
			HardwareFaultEvent hardwareFaultEventEnum = HardwareFaultEvent.fromValue(eventOrd);
			if ( hardwareFaultEventEnum != null )
				return hardwareFaultEventEnum.name();
		}
		else if ( event.B1 != null && !event.B1.isEmpty() ){
			eventOrd = getEventEnumIndexFromHexString(event.B1);
			Battery1Event battery1EventEnum = Battery1Event.fromValue(eventOrd);
			if ( battery1EventEnum != null )
				return battery1EventEnum.name();
		}
		
		return "";
	}
	
	/**
	 * Unsigned parsing accepts values up to "FFFFFFFF", so even a value with bit 31 set decodes
	 * (to 31) instead of failing. "0000" parses to 0 and therefore decodes to -1.
	 */
	private static int getEventEnumIndexFromHexString(String hexStr){
		int val = Integer.parseUnsignedInt(hexStr, 16);
		return getEventOperatedBit(val);
	}
	
	/**
	 * Prints each code and its decoded name: ID_AVR_BUCK_RESTORE gives "0020", ID_NCL_ON (8) gives
	 * "0100" and ID_DEVICE_OFFLINE (2) gives "0004". ID_BATTERY_NOT_WELL and
	 * ID_CALIBRATION_COMPLETE both encode as "0010"; only the slot each is stored in tells them
	 * apart.
	 */
	public static void main(String[] argv){
		PublishEvent input = new PublishEvent();
		input.I = getEventInHexString(InputEvent.ID_AVR_BUCK_RESTORE.value());
		System.out.println("event to hex: " + input.I);
		System.out.println("eventInHex to event name: " + getEventName(input));
		
		PublishEvent output = new PublishEvent();
		output.O = getEventInHexString(OutputEvent.ID_NCL_ON.value());
		System.out.println("event to hex: " + output.O);
		System.out.println("eventInHex to event name: " + getEventName(output));
		
		PublishEvent upsStatus = new PublishEvent();
		upsStatus.U = getEventInHexString(UpsStatusEvent.ID_UPS_OVERLOAD.value());
		System.out.println("event to hex: " + upsStatus.U);
		System.out.println("eventInHex to event name: " + getEventName(upsStatus));
		
		PublishEvent battery = new PublishEvent();
		battery.B = getEventInHexString(BatteryEvent.ID_BATTERY_NOT_WELL.value());
		System.out.println("event to hex: " + battery.B);
		System.out.println("eventInHex to event name: " + getEventName(battery));
		
		PublishEvent diagnostic = new PublishEvent();
		diagnostic.D = getEventInHexString(DiagnosticEvent.ID_CALIBRATION_COMPLETE.value());
		System.out.println("event to hex: " + diagnostic.D);
		System.out.println("eventInHex to event name: " + getEventName(diagnostic));
		
		PublishEvent upsComm = new PublishEvent();
		upsComm.C = getEventInHexString(UpsCommEvent.ID_DEVICE_OFFLINE.value());
		System.out.println("event to hex: " + upsComm.C);
		System.out.println("eventInHex to event name: " + getEventName(upsComm));
	}
}
