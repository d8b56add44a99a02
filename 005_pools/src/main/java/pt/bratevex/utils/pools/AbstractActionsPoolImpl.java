package pt.bratevex.utils.pools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.bratevex.utils.pools.exceptions.ActionInExecutionException;
import pt.bratevex.utils.pools.impl.workers.ActionReminder;
import pt.bratevex.utils.pools.impl.workers.ExecutorWorker;
import pt.bratevex.utils.pools.impl.workers.ExpirationMonitor;

/**
 * Base class for the actions pools
 */
public abstract class AbstractActionsPoolImpl<T extends AbstractAction> implements IActionsPool<T> {

	public final static String	TOOK_TOO_LONG_TO_EXECUTE	= "Canceled by the execution monitor. Took too long to execute.";

	protected boolean			autoExecuteActions			= true;
	protected boolean			autoRemoveActions			= true;
	protected ExecutorWorker	executorMonitor;
	protected ExpirationMonitor	expirationMonitor;

	private Long							executedActionsPurgeTime	= 7200L;
	private Long							expirarionMonitorInterval;
	/**
	 * Seconds, added to the enrollment time by AbstractAction; 259200 s is 3 days.
	 */
	private Long							expirationTime				= 259200L;
	private Long							expiredActionsPurgeTime		= 172800L;
	private Long							inExecutionActionsFailTime	= 7200L;

	public AbstractActionsPoolImpl() {

		// Starts worker threads from the constructor, before subclass fields are initialised. The
		// expiration monitor interval is still null, so the default monitor is used.
		checkMonitorsState();
	}

	public AbstractActionsPoolImpl(boolean autoExecuteActions, boolean autoRemoveActions) {

		this.autoExecuteActions = autoExecuteActions;
		this.autoRemoveActions = autoRemoveActions;
		
		checkMonitorsState();
	}

	public final T addAction(T action) {

		// Replaces any monitor thread that has died before the action is enrolled.
		checkMonitorsState();

		// An id that is already set is kept.
		if (action.getId() == null) {
			action.setId(getNextId());
		}

		// Reset on every add, so expiry counts from enrollment in this pool.
		action.setEnrollmentTime(new Date());
		action.setPool(this);

		// Add the action efectively
		action = doAddAction(action);

		// Notify the execution monitor about the new action
		notifyExecutionMonitor();

		return action;
	}

	public final T addActionWaitIfEmpty(T action) {

		// With pending actions the action is only queued and the call returns at once; otherwise
		// the caller blocks until it finishes.
		if (hasPendingActions()) {
			return addAction(action);
		} else {
			return executeActionWait(action);
		}
	}

	protected void checkMonitorsState() {

		if (autoExecuteActions && ((executorMonitor == null) || !executorMonitor.isAlive())) {
			executorMonitor = getNewExecutionWorker();
			executorMonitor.start();
		}
		if (autoRemoveActions && ((expirationMonitor == null) || !expirationMonitor.isAlive())) {
			expirationMonitor = getNewExpirationMonitor();
			expirationMonitor.start();
		}
	}

	/**
	 * Adds the action to the pool
	 * 
	 * @param action
	 */
	protected abstract T doAddAction(AbstractAction action);

	/**
	 * Removes the action from the pool<br>
	 * <br>
	 * Note: Did not bother to synchronize this method. The
	 * {@link AbstractActionsPoolImpl#removeAction(long)} method is already
	 * synchronized anyway
	 * 
	 * @param action
	 */
	protected abstract void doRemoveAction(AbstractAction action);

	/**
	 * Updates the action<br>
	 * <br>
	 * Note: Did not bother to synchronize this method. The
	 * {@link AbstractActionsPoolImpl#updateAction(AbstractAction)} method is already
	 * synchronized anyway
	 * 
	 * @param action
	 */
	protected abstract T doUpdateAction(AbstractAction action);

	public final T executeActionWait(T action) {

		// Blocks on a separate thread only when the executor worker is alive; otherwise the action
		// runs in the caller's thread.
		if (autoExecuteActions && (executorMonitor != null) && executorMonitor.isAlive()) {

			// Ended actions get a new id so the reminder tracks a fresh entry.
			if ((action.getId() == null) || (action.hasEnded())) {
				action.setId(getNextId());
			}
			ActionReminder<T> executionMonitor = new ActionReminder<T>(this, action.getId());

			// Holding the reminder's lock until join releases it keeps notifyWaitingThreads from
			// notifying before this thread waits.
			synchronized (executionMonitor) {
				// Add the thread no the waiting list
				action.addWaitingThread(executionMonitor);

				// Add the action effectively
				action = addAction(action);

				// Start the monitor
				executionMonitor.start();

				// Wait for execution response
				try {
					// Returns when the reminder thread terminates. An interrupt is printed and kept on
					// this thread, and the action read afterwards may not have ended.
					executionMonitor.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}

				// Return the updated action
				action = getAction(action.getId());
			}

			return action;
		} else {
			// Add the action effectively
			action = addAction(action);
			// Moved to the processed actions before it runs, as the worker's path does.
			transferToProcessed(action);
			// Unchecked cast; execute returns the same instance.
			return (T) action.execute();
		}
	}

	public List<T> getActionsInState(ActionStatus status) {

		List<T> results = new ArrayList<T>();

		for (T action : getActions()) {
			if (action.getStatus().equals(status)) {
				results.add(action);
			}
		}

		return results;
	}

	public Long getExecutedActionsPurgeTime() {

		return executedActionsPurgeTime;
	}

	public void setExecutedActionsPurgeTime(Long executedActionsPurgeTime) {

		this.executedActionsPurgeTime = executedActionsPurgeTime;
	}

	public Long getExpirarionMonitorInterval() {

		return expirarionMonitorInterval;
	}

	public void setExpirarionMonitorInterval(Long expirarionMonitorInterval) {

		this.expirarionMonitorInterval = expirarionMonitorInterval;
		// A running monitor takes the new interval at once.
		if (expirationMonitor != null && expirarionMonitorInterval != null) {
			expirationMonitor.setMonitorInterval(expirarionMonitorInterval.longValue());
		}
	}

	public Long getExpirationTime() {

		return expirationTime;
	}

	public void setExpirationTime(Long expirationTime) {

		this.expirationTime = expirationTime;
	}

	public Long getExpiredActionsPurgeTime() {

		return expiredActionsPurgeTime;
	}

	public void setExpiredActionsPurgeTime(Long expiredActionsPurgeTime) {

		this.expiredActionsPurgeTime = expiredActionsPurgeTime;
	}

	public Long getInExecutionActionsFailTime() {

		return inExecutionActionsFailTime;
	}

	public void setInExecutionActionsFailTime(Long inExecutionActionsFailTime) {

		this.inExecutionActionsFailTime = inExecutionActionsFailTime;
	}

	protected ExecutorWorker getNewExecutionWorker() {

		return new ExecutorWorker(this);
	}

	protected ExpirationMonitor getNewExpirationMonitor() {

		// A null interval selects the monitor's own default.
		return getExpirarionMonitorInterval() != null ? new ExpirationMonitor(this, getExpirarionMonitorInterval().longValue()) : new ExpirationMonitor(this);
	}

	/**
	 * Used to get the next action id
	 * 
	 * @return the next action id
	 */
	protected abstract Long getNextId();

	protected void notifyExecutionMonitor() {

		if (executorMonitor != null) {
			synchronized (executorMonitor) {
				// Only wakes the worker when it reports waiting; notify needs the lock held just
				// above.
				if (executorMonitor.isWaitingForActions()) {
					executorMonitor.notify();
				}
			}
		}
	}

	/**
	 * Removes the action from the pool
	 * - Synchronized for no actions are removed while in execution
	 * 
	 * @param actionId
	 * @throws ActionInExecutionException
	 */
	public final synchronized void removeAction(long actionId) throws ActionInExecutionException {

		// An unknown id is silently ignored.
		T action = getAction(actionId);

		if (action != null) {
			if (action.getStatus().equals(ActionStatus.IN_EXECUTION)) {
				throw new ActionInExecutionException(action);
			}

			doRemoveAction(action);
		}
	}

	public void setExecutorMonitor(ExecutorWorker executorMonitor) {

		this.executorMonitor = executorMonitor;
	}

	public void setExpirationMonitor(ExpirationMonitor expirationMonitor) {

		this.expirationMonitor = expirationMonitor;
	}

	/**
	 * Transfers the actions to a safe container - when actions are terminated
	 * 
	 * @param action
	 */
	public abstract void transferToProcessed(AbstractAction action);

	/**
	 * Updates the action
	 * - Synchronized for no actions are updated while in execution
	 * 
	 * @param action
	 * @throws ActionInExecutionException
	 */
	public final synchronized T updateAction(AbstractAction action) throws ActionInExecutionException {

		T previousAction = getAction(action.getId());

		if (previousAction != null) {

			if (previousAction.getStatus().equals(ActionStatus.IN_EXECUTION)) {
				throw new ActionInExecutionException(action);
			}

			// The status stored in the pool overrides the status on the argument.
			action.setStatus(previousAction.getStatus());
			return doUpdateAction(action);

		}
		
		// Null when the id is not in the pool.
		return null;
	}
}
