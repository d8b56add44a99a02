/*
 * Sweeps every action in the pool on a fixed interval. It expires pending actions whose time has
 * run out, fails actions that have been executing too long, and purges expired and finished
 * actions after their configured grace periods. Each sweep works on the list returned by
 * getActions and locks each action while deciding what to do with it.
 */
package pt.bratevex.utils.pools.impl.workers;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

import pt.bratevex.utils.pools.AbstractAction;
import pt.bratevex.utils.pools.AbstractActionsPoolImpl;
import pt.bratevex.utils.pools.ActionStatus;
import pt.bratevex.utils.pools.exceptions.ActionInExecutionException;

public class ExpirationMonitor extends AbstractPoolWorker {

	private static final String							FAILED_TO_REMOVE	= "The monitor failed to remove the expired action from the pool!";

	private static final long							serialVersionUID	= 132348721192L;
	/**
	 * Five minutes in milliseconds, that is 300000, used as the default wait between sweeps.
	 */
	private long										monitorInterval		= 5 * 60000;
	private AbstractActionsPoolImpl<? extends AbstractAction>	pool;

	public ExpirationMonitor(AbstractActionsPoolImpl<? extends AbstractAction> pool) {
		setDaemon(true);

		this.pool = pool;
	}

	public ExpirationMonitor(AbstractActionsPoolImpl<? extends AbstractAction> pool, long sweepInterval) {
		this(pool);
		this.monitorInterval = sweepInterval;
	}

	/**
	 * Ends the current wait, so the next one already uses the new interval.
	 */
	public synchronized void setMonitorInterval(long monitorInterval) {
		this.monitorInterval = monitorInterval;
		notify();
	}

	public void processActions() {
		List<? extends AbstractAction> actions = this.pool.getActions();

		for (AbstractAction action : actions) {
			synchronized (action) {
				try {
					Date now = new Date();

					// The checks form an else-if chain, so a given action is expired, failed or
					// removed at most once per sweep, and a pool setting of zero turns its check
					// off.
					if ( action.getTimeToExpire() != null  && this.pool.getExpirationTime() != 0 &&
							ActionStatus.PENDING.equals(action.getStatus()) && action.getTimeToExpire() <= 0 ) {
						action.expire(null);
					} else if ( this.pool.getInExecutionActionsFailTime() != 0 && 
							ActionStatus.IN_EXECUTION.equals(action.getStatus()) && 
							action.getExecutionDuration() > this.pool.getInExecutionActionsFailTime() ) {
						action.fail(AbstractActionsPoolImpl.TOOK_TOO_LONG_TO_EXECUTE);
					} else if ( this.pool.getExpiredActionsPurgeTime() != 0 &&
							action.isExpired() && DateUtils.addSeconds(action.getExpirationTime(), this.pool.getExpiredActionsPurgeTime().intValue()).before(now) ) {
						this.pool.removeAction(action.getId());
					} else if ( this.pool.getExecutedActionsPurgeTime() != 0 &&
							action.hasEnded() && action.getExecutionEndTime() != null &&
							DateUtils.addSeconds(action.getExecutionEndTime(), this.pool.getExecutedActionsPurgeTime().intValue()).before(now) ) {
						this.pool.removeAction(action.getId());
					}
				} catch (ActionInExecutionException e) {
					// A failed removal is reported, and the sweep goes on with the next action.
					System.err.println(FAILED_TO_REMOVE);
				}
			}
		}
	}

	@Override
	public void run() {
		while ( true ) {

			processActions();

			try {
				synchronized (this) {
					// setMonitorInterval notifies on this same monitor, so a new interval ends the
					// current wait early.
					wait(this.monitorInterval);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
