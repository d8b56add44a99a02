package pt.bratevex.utils.pools.impl.workers;

import pt.bratevex.utils.pools.IAction;
import pt.bratevex.utils.pools.IActionsPool;

public class ExecutorWorker extends AbstractPoolWorker {

	private static final long				serialVersionUID	= 42921566762232L;
	private IActionsPool<? extends IAction>	pool;
	private boolean							waitingForActions;

	public ExecutorWorker(IActionsPool<? extends IAction> pool) {
		// Daemon, so this worker never keeps the JVM alive.
		setDaemon(true);

		this.waitingForActions = false;
		this.pool = pool;
	}

	public boolean isWaitingForActions() {
		return this.waitingForActions;
	}

	public void processPendingActions() {
		onRun();

		IAction action = this.pool.getNextActionToExecute(true);

		if ( action != null ) {
			// The lock is taken on the first action only and held while every later action is
			// executed.
			synchronized (action) {
				while ( action != null ) {
					action.execute();
					action = this.pool.getNextActionToExecute(true);
				}
			}
		}
	}

	@Override
	public void run() {
		while ( true ) {
			// Waits until notified on this worker, with no timeout. After a wake-up or an
			// interrupt it drains whatever is pending. The check runs under this worker's lock,
			// which notifyExecutionMonitor takes, so an action added after it still wakes the wait.
			try {
				synchronized (this) {
					if ( !this.pool.hasPendingActions() ) {
						this.waitingForActions = true;
						this.wait();
						this.waitingForActions = false;
					}
				}
			} catch (InterruptedException e) {
			}

			processPendingActions();
		}
	}
}
