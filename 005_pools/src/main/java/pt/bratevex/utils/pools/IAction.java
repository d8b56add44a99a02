package pt.bratevex.utils.pools;

import java.util.Date;
import java.util.Map;

import pt.bratevex.utils.config.ConfigurationException;

/**
 * An action managed by an actions pool
 */
public interface IAction {

	IAction cancel(String reason) throws ConfigurationException;

	IAction execute();

	IAction expire(String reason);

	IAction fail(String reason);

	Date getEnrollmentTime();

	/**
	 * Milliseconds; null unless executed, failed or running.
	 */
	Long getExecutionDuration();

	Date getExecutionEndTime();

	Date getExecutionStartTime();

	Date getExpirationTime();

	/**
	 * @return The action id
	 */
	Long getId();

	/**
	 * @return The action properties
	 */
	Map<String, Object> getProperties();

	/**
	 * @return Return the last reason registered change
	 */
	String getReason();

	/**
	 * @return The status Action
	 */
	ActionStatus getStatus();

	/**
	 * Milliseconds until expiry while pending, 0 once expired, otherwise null.
	 */
	Long getTimeToExpire();

	/**
	 * Determines if the action has ended
	 * 
	 * @return true if the action has ended
	 */
	boolean hasEnded();

	boolean isExpired();

}
