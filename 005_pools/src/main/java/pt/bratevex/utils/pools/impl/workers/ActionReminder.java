/*
 * Worker thread that polls the pool about once a second for a single action id. It stops once the
 * pool no longer returns the action, or once the action reports that it has ended.
 */
package pt.bratevex.utils.pools.impl.workers;

import pt.bratevex.utils.pools.IAction;
import pt.bratevex.utils.pools.IActionsPool;

public class ActionReminder<T extends IAction> extends AbstractPoolWorker {

	private static final long		serialVersionUID	= -8561849760957131598L;
	private long					actionID;
	private IActionsPool<T>	pool;

	public ActionReminder(IActionsPool<T> pool, long actionID) {
		this.pool = pool;
		this.actionID = actionID;
	}

	@Override
	public void run() {
		T action = this.pool.getAction(this.actionID);

		while (action != null && !action.hasEnded()) {
			synchronized (this) {
				try {
					// An interrupt is swallowed and polling simply continues.
					wait(1000);
				} catch (InterruptedException e) {
				}
			}
			action = this.pool.getAction(this.actionID);
		}
	}
}
