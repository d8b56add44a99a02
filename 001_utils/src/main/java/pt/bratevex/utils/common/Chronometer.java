package pt.bratevex.utils.common;

/**
 * Measures the wall-clock time between start() and end().
 */
public class Chronometer {

	private long startTime;
	private long endTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void end() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * The time between start() and end() as hours:minutes:seconds.milliseconds, for example
	 * "00:01:05.042".
	 */
	public String getTimePassedAsFormattedString() {
		long millis = endTime - startTime;
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}
}
