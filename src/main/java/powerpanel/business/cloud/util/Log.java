package powerpanel.business.cloud.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Console log of the cloud module. Each line carries the time and the level: callers use 2 for
 * progress and 4 for failures.
 */
public class Log {
	/**
	 * Built on first use; if two threads race through init, both build the same pattern, so either
	 * result serves.
	 */
	private static DateTimeFormatter timeFormat = null;

	/**
	 * Prepares the time format; println calls it itself when nothing did before.
	 */
	public static void init() {
		timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Prints the message at level 2.
	 */
	public static void println(String message) {
		println(2, message);
	}

	/**
	 * Prints the message with the time and the given level.
	 */
	public static synchronized void println(int level, String message) {
		if (timeFormat == null) {
			init();
		}
		// The time is read inside the lock, so printed lines stay in time order across threads.
		System.out.println(LocalDateTime.now().format(timeFormat) + " [" + level + "] " + message);
	}

	/**
	 * Prints the throwable and its stack trace at level 4.
	 */
	public static void println(Throwable throwable) {
		StringWriter writer = new StringWriter();
		// The whole stack trace goes out as one multi-line message under a single time stamp.
		throwable.printStackTrace(new PrintWriter(writer));
		println(4, writer.toString());
	}
}
