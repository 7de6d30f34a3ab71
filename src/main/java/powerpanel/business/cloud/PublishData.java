/*
 * Holds one status snapshot of a device on the cloud path; CloudService reads its Model, FV and SN
 * to record device identity before passing it to the publisher. Jackson annotations shape its
 * JSON: unknown properties are skipped when reading, and each nested enum is written as its
 * ordinal number through @JsonValue, with fromValue mapping a number back. Because each number is
 * just the position of its constant, reordering or inserting constants changes what the numbers
 * mean in the JSON.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishData {

	/**
	 * Declaration order fixes the numbers: UPS 0, PHONE 1, RMC 2.
	 */
	public enum CloudClientType {
		UPS, PHONE, RMC;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		/**
		 * Scans all constants for a matching ordinal; a number out of range, such as fromValue(3)
		 * or fromValue(-1), returns null instead of throwing. The other fromValue methods below
		 * work the same way.
		 */
		public static CloudClientType fromValue(int value) {
			for (CloudClientType type : CloudClientType.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * Numbered 0 to 3 in declaration order, with UPS_WORKING_NORMALLY as 0.
	 */
	public enum UpsState {
		UPS_WORKING_NORMALLY,
		SERVICE_NOT_READY,
		UNABLE_ESTABLISH_COMM,
		DEACTIVATE_PPP_MOBILE;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static UpsState fromValue(int value) {
			for (UpsState type : UpsState.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The numbers match the InSta comment: POWER_OUTAGE 0 through NORMAL 4.
	 */
	public enum InputStatus {
		POWER_OUTAGE, UNDER_VOLTAGE, OVER_VOLTAGE, FREQUENCY_FAILURE, NORMAL;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static InputStatus fromValue(int value) {
			for (InputStatus type : InputStatus.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Ten constants numbered 0 to 9, as documented on OutSta; ECO_MODE is 8 and NORMAL is 9.
	 */
	public enum OutputStatus {
		NO_OUTPUT, OVERLOAD, VOLTAGE_BUCK, VOLTAGE_BOOST, BYPASS, BYPASS_UPS_ABNORMAL, BYPASS_OVERLOAD, MANUAL_BYPASS,
		ECO_MODE, NORMAL;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static OutputStatus fromValue(int value) {
			for (OutputStatus type : OutputStatus.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Numbered 0 to 6 in declaration order, as documented on BatSta.
	 */
	public enum BatteryStatus {
		FULLY_CHARGED, CHARGING, DISCHARGING, TESTING, NOT_PRESENT, CRITICALLY_LOW, NORMAL;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static BatteryStatus fromValue(int value) {
			for (BatteryStatus type : BatteryStatus.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Here NORMAL is 0, while in InputStatus, OutputStatus and BatteryStatus NORMAL is the last
	 * value.
	 */
	public enum SystemStatus {
		NORMAL, OVERHEAT, HARDWARE_FAILURE;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static SystemStatus fromValue(int value) {
			for (SystemStatus type : SystemStatus.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * OFF 0, ON 1; used singly for Out and as an array for NclOut.
	 */
	public enum OutletState {
		OFF, ON;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static OutletState fromValue(int value) {
			for (OutletState type : OutletState.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * UTILITY 0, BATTERY 1.
	 */
	public enum PowerSource {
		UTILITY, BATTERY;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static PowerSource fromValue(int value) {
			for (PowerSource type : PowerSource.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	public enum DeviceType {
		UPS, ATS, PDU;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static DeviceType fromValue(int value) {
			for (DeviceType type : DeviceType.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * PASS 0, TESTING 1, FAIL 2, NOTRUN 3, as documented on BatTRes.
	 */
	public enum BatteryTestResult {
		PASS, TESTING, FAIL, NOTRUN;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static BatteryTestResult fromValue(int value) {
			for (BatteryTestResult type : BatteryTestResult.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Numbered SW_PPB 0 to SW_PPP 3; BatteryReplacementDateFrom uses the same order and numbers
	 * but is a separate type.
	 */
	public enum BatteryTestFrom {
		SW_PPB, WEB, APP, SW_PPP;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static BatteryTestFrom fromValue(int value) {
			for (BatteryTestFrom type : BatteryTestFrom.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	public enum BatteryReplacementDateFrom {
		SW_PPB, WEB, APP, SW_PPP;
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static BatteryReplacementDateFrom fromValue(int value) {
			for (BatteryReplacementDateFrom type : BatteryReplacementDateFrom.values()) {
				if (type.toValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/*****************************************************************
	 * Device Attributes
	 ****************************************************************/

	/**
	 * Device Serial Number
	 */
	public String SN;

	public String rFV;
	public String rSN;
	public String lFV;
	public String uFV;

	public String ReDate;

	public float LP;

	/*****************************************************************
	 * Input Attributes
	 ****************************************************************/

	/**
	 * 0: Power Outage, 1: Under-voltage, 2: Over-voltage, 3: Frequency Failure, 4:
	 * Normal
	 */
	public InputStatus InSta; // int

	/**
	 * Unset primitive float fields like this one read as 0, so a zero reading cannot be told apart
	 * from a missing one; the boxed Long and Integer fields stay null instead.
	 */
	public float InVolt;

	public float InFreq;

	/*****************************************************************
	 * Output Attributes
	 ****************************************************************/

	/**
	 * 0: No Output, 1: Overload, 2: Voltage Buck, 3: Voltage Boost, 4: Bypass, 5:
	 * Bypass UPS Abnormal, 6: Bypass Overload, 7: Manual Bypass, 8: ECO Mode, 9:
	 * Normal
	 */
	public OutputStatus OutSta; // int

	public float OutVolt;

	public float OutFreq;

	public float OutCur;

	/*****************************************************************
	 * Battery Attributes
	 ****************************************************************/

	/**
	 * 0: Fully Charged, 1: Charging, 2: Discharging, 3: Testing, 4: Not Present, 5:
	 * Critically Low, 6: Normal
	 */
	public BatteryStatus BatSta; // int

	public float BatCap;

	public int BatRun;

	public float BatVolt;

	/**
	 * Battery voltage rating
	 */
	public float BatVoltRat;  
	
	public int BatWar;

	/**
	 * BatTRes- Battery test result: 0: pass, 1: testing, 2: fail, 3: not run
	 */
	public BatteryTestResult BatTRes; 
	
	/**
	 * BatTDate- battery test date
	 */
	public Long BatTDate; 
	
	/**
	 * BatTFrom- battery test from: 0: SW-PPB, 1: Web, 2: App, 3: SW-PPP 
	 */
    public BatteryTestFrom BatTFrom; 

	/**
	 * Brd -- battery replacement date
	 */
	public Long Brd; 
	
	/**
	 * BrdFrom -- battery replacement date from: 0: SW-PPB, 1: Web, 2: App, 3: SW-PPP
	 */
	public BatteryReplacementDateFrom BrdFrom; 
	
	/**
	 * Brdm -- Battery life 'Month'
	 */
	public Integer Brdm; 

	/*****************************************************************
	 * System Attributes
	 ****************************************************************/

	/**
	 * 0: Normal, 1: Overheat, 2: Hardware Failure
	 */
	public SystemStatus SysSta; // int

	public float SysTemp;

	/*****************************************************************
	 * Faults
	 ****************************************************************/

	public String FaultCode;

	
	
	public String EventCode;

	public String EventCodeRestore;

	public String EventCodeNew;
	
	/**
	 * Environment temperature
	 */
	public float EnvTemp; 

	/**
	 * Environment humidity
	 */
	public float EnvHumi; 

	
	/**
	 * CloudService copies this into the stored device model name. Together with FV and SN, it
	 * decides whether the device information is saved again and the device logged in again.
	 */
	public String Model; // String

	/**
	 * FV -- Firmware version
	 */
	public String FV; 

	public float RatPow;

	public String VoltRat;
	
	public String WorFreq; // String

    /**
     * Boxed, so it stays null when not supplied rather than reading as 0.
     */
    public Long tstamp;
	
	public UpsState upsState; // int
	
	/**
	 * Written as a number, for example PHONE becomes 1.
	 */
	public CloudClientType Type; // int

	public PublishEvent Event;

	/**
	 * Each element is written as its number, for example [ON, OFF] becomes [1, 0].
	 */
	public OutletState[] NclOut;

	public OutletState Out;

	public PowerSource PowSour;

	public DeviceType Dev; // 0: UPS, 1: ATS, 2: PDU

	public float Load;
}
