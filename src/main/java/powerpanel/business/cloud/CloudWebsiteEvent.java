package powerpanel.business.cloud;

/**
 * Changes on the UPS that the website must hear of.
 */
public class CloudWebsiteEvent {

	/**
	 * Each constant is a change that the device login carries to the website.
	 */
	public static enum CloudWebsiteEventType {
		/**
		 * The numbers come from the constructor, so reordering the constants does not change
		 * value().
		 */
		BATTERY_TEST_RESULT (0),
		BATTERY_REPLACEMENT_DATE (1);

		private int value;

	    private CloudWebsiteEventType(int value) {
	        this.value = value;
	    }

	    public int value() {
	        return value;
	    }
	}
}
