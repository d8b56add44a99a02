/*
 * Checked exception that carries the action it refers to; ExpirationMonitor catches it when
 * removing an expired or finished action fails.
 */
package pt.bratevex.utils.pools.exceptions;

import pt.bratevex.utils.pools.IAction;

public class ActionInExecutionException extends Exception {

	private static final long	serialVersionUID	= 4083442049911362616L;
	private IAction				action;

	public ActionInExecutionException(IAction action) {
		this.action = action;
	}

	public IAction getAction() {
		return this.action;
	}
}
