/*
 * Holds one pool action's life cycle: its status, timestamps, reason, failure exception and the
 * threads waiting for it to finish. execute runs the subclass's doExecute between IN_EXECUTION and
 * EXECUTED or FAILED, storing the action in the pool before and after the run. cancel, expire and
 * fail end the action, store it through the pool's checked update and then move it to the
 * processed actions. Every path that ends an action goes through finalizeExecution, which wakes
 * the waiting threads. The pool must be set first (addAction does this), or the pool calls throw
 * NullPointerException.
 */
package pt.bratevex.utils.pools;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.time.DateUtils;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.pools.exceptions.ActionInExecutionException;

/**
 * Base class for pool actions. The method doExecute must have the actual
 * action's code
 */
public abstract class AbstractAction implements IAction, Serializable {

	public static final String		REPORT_IN_EXECUTION			= "Abnormal behaviour: The action is reported as \"In execution\" when we just changed it!";

	private static final long		serialVersionUID			= 4292122762232L;

	private Date					enrollmentTime				= new Date();
	private Date					executionEndTime;
	private Date					executionStartTime;
	private Date					expirationTime;
	private Long					id							= null;
	/**
	 * Transient, so it is null after deserialization until setPool is called again.
	 */
	private transient AbstractActionsPoolImpl<? extends AbstractAction> pool = null;
	private String					reason;
	private Exception				reasonException				= null;
	private ActionStatus			status						= ActionStatus.PENDING;
	/**
	 * Transient and created lazily by getWaitingThreads, so it is never read directly.
	 */
	private transient List<Thread>	waitingThreads;

	public void addWaitingThread(Thread thread) {

		getWaitingThreads().add(thread);
	}

	/**
	 * The pool's update throws ActionInExecutionException when its stored copy is IN_EXECUTION,
	 * and that is rethrown unchecked. The update's result is returned, which is null when the pool
	 * holds no action with this id.
	 */
	public synchronized AbstractAction cancel(String reason) throws ConfigurationException {

		try {
			finalizeExecution(ActionStatus.CANCELED, reason);

			AbstractAction newAction = pool.updateAction(this);
			pool.transferToProcessed(this);

			return newAction;
		} catch (ActionInExecutionException e) {
			throw new RuntimeException(REPORT_IN_EXECUTION);
		}
	}

	protected abstract AbstractAction doExecute() throws Exception;

	/**
	 * The return value of doExecute is ignored. Any exception it throws becomes FAILED, with the
	 * message as reason and the exception kept. doUpdateAction is called directly because the
	 * checked updateAction would throw on the IN_EXECUTION status set just before.
	 */
	public final synchronized AbstractAction execute() {

		setExecutionStartTime(new Date());
		setStatus(ActionStatus.IN_EXECUTION);
		pool.doUpdateAction(this);

		try {
			doExecute();
			finalizeExecution(ActionStatus.EXECUTED, "");
		} catch (Exception e) {
			finalizeExecution(ActionStatus.FAILED, e.getMessage());
			setReasonException(e);
		}

		pool.doUpdateAction(this);

		return this;
	}

	public synchronized AbstractAction expire(String reason) {

		try {
			finalizeExecution(ActionStatus.EXPIRED, reason);

			AbstractAction newAction = pool.updateAction(this);
			pool.transferToProcessed(this);

			return newAction;
		} catch (ActionInExecutionException e) {
			throw new RuntimeException(REPORT_IN_EXECUTION);
		}
	}

	public synchronized AbstractAction fail(String reason) {

		try {
			finalizeExecution(ActionStatus.FAILED, reason);

			AbstractAction newAction = pool.updateAction(this);
			pool.transferToProcessed(this);

			return newAction;
		} catch (ActionInExecutionException e) {
			throw new RuntimeException(REPORT_IN_EXECUTION);
		}
	}

	/**
	 * Sets the final status and reason, records the end or expiration time and
	 * notifies the waiting threads
	 * 
	 * @param status
	 * @param reason
	 */
	public void finalizeExecution(ActionStatus status, String reason) {

		this.setStatus(status);
		this.setReason(reason);

		// EXPIRED records an expiration time instead of an end time. PENDING and IN_EXECUTION
		// record neither, but waiting threads are still notified.
		if (status.equals(ActionStatus.EXECUTED) || status.equals(ActionStatus.FAILED) || status.equals(ActionStatus.CANCELED)) {
			setExecutionEndTime(new Date());
		} else if (status.equals(ActionStatus.EXPIRED)) {
			setExpirationTime(new Date());
		}

		notifyWaitingThreads();
	}

	@Override
	public Date getEnrollmentTime() {

		return enrollmentTime;
	}

	public void setEnrollmentTime(Date enrollmentTime) {

		this.enrollmentTime = enrollmentTime;
	}

	@Override
	public Long getExecutionDuration() {

		// Milliseconds. EXECUTED and FAILED read both stored times; an action failed before it
		// started has no start time and no duration.
		if ((getStatus().equals(ActionStatus.EXECUTED) || getStatus().equals(ActionStatus.FAILED)) && executionStartTime != null) {
			// Example: a start time of 1000 ms and an end time of 1250 ms give 250.
			return executionEndTime.getTime() - executionStartTime.getTime();
		} else if (getStatus().equals(ActionStatus.IN_EXECUTION)) {
			if (executionStartTime != null) {
				// Elapsed time so far, counted up to the current clock.
				return new Date().getTime() - executionStartTime.getTime();
			} else {
				return 0L;
			}
		}

		// Null for PENDING, CANCELED and EXPIRED, and for FAILED before the start.
		return null;
	}

	@Override
	public Date getExecutionEndTime() {

		return executionEndTime;
	}

	public void setExecutionEndTime(Date executionEndTime) {

		this.executionEndTime = executionEndTime;
	}

	@Override
	public Date getExecutionStartTime() {

		return executionStartTime;
	}

	public void setExecutionStartTime(Date executionStartTime) {

		this.executionStartTime = executionStartTime;
	}

	@Override
	public Date getExpirationTime() {

		// While pending in a pool, the value is computed as enrollment time plus the pool's
		// expiration in seconds. With the pool's default of 259200 s, that is three days after
		// enrollment. Otherwise the stored field is returned, and only finalizeExecution with
		// EXPIRED sets it.
		if (getPool() != null && getStatus().equals(ActionStatus.PENDING) && (getEnrollmentTime() != null)) {
			return DateUtils.addSeconds(getEnrollmentTime(), getPool().getExpirationTime().intValue());
		} else {
			return expirationTime;
		}
	}

	protected void setExpirationTime(Date expirationTime) {

		this.expirationTime = expirationTime;
	}

	@Override
	public Long getId() {

		return id;
	}

	public void setId(Long id) {

		this.id = id;
	}

	protected AbstractActionsPoolImpl<? extends AbstractAction> getPool() {

		return pool;
	}

	public void setPool(AbstractActionsPoolImpl<? extends AbstractAction> pool) {

		this.pool = pool;
	}

	@Override
	public String getReason() {

		return reason;
	}

	protected void setReason(String reason) {

		this.reason = reason;
	}

	public Exception getReasonException() {

		return reasonException;
	}

	public void setReasonException(Exception reasonException) {

		this.reasonException = reasonException;
	}

	@Override
	public ActionStatus getStatus() {

		return status;
	}

	protected void setStatus(ActionStatus status) {

		this.status = status;
	}

	@Override
	public Long getTimeToExpire() {

		if (getPool() != null && getStatus().equals(ActionStatus.PENDING)) {
			// Milliseconds left until expiration; the value is negative once the computed time has
			// passed.
			return (getExpirationTime() != null && getEnrollmentTime() != null) ? getExpirationTime().getTime() - Calendar.getInstance().getTime().getTime() : null;
		} else {
			if (getStatus().equals(ActionStatus.EXPIRED)) {
				return 0L;
			} else {
				return null;
			}
		}
	}

	public synchronized List<Thread> getWaitingThreads() {

		if (waitingThreads == null) {
			// Copy-on-write, so a thread can register while notifyWaitingThreads iterates.
			waitingThreads = new CopyOnWriteArrayList<Thread>();
		}

		return waitingThreads;
	}

	@Override
	public boolean hasEnded() {

		return (status.equals(ActionStatus.CANCELED) || status.equals(ActionStatus.FAILED) || status.equals(ActionStatus.EXECUTED) || status.equals(ActionStatus.EXPIRED));
	}

	public boolean isExpired() {

		return status.equals(ActionStatus.EXPIRED);
	}

	protected synchronized void notifyWaitingThreads() {

		for (Thread thread : getWaitingThreads()) {
			// notifyAll needs the Thread object's monitor, so only threads in wait() on that same
			// Thread object are woken.
			synchronized (thread) {
				thread.notifyAll();
			}
		}
	}

}
