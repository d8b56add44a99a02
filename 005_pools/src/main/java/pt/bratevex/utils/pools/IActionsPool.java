package pt.bratevex.utils.pools;

import java.util.Collection;
import java.util.List;

import pt.bratevex.utils.pools.exceptions.ActionInExecutionException;

/**
 * The actions pool
 */
public interface IActionsPool<T extends IAction> {

	/**
	 * Adds an action to the pool
	 * 
	 * @param action
	 * @return The action exactly as it was added to the pool
	 */
	T addAction(T action);

	/**
	 * Adds an action to the pool. If there are no pending actions it is
	 * executed right away and the call blocks until it finishes
	 * 
	 * @param action
	 * @return The action
	 */
	T addActionWaitIfEmpty(T action);

	/**
	 * Adds the action and blocks until it finishes executing
	 * 
	 * @param action
	 * @return The executed action
	 */
	T executeActionWait(T action);

	/**
	 * @param actionId
	 * @return The action with the given id, null if not found
	 */
	T getAction(long actionId);

	/**
	 * @return The actions in the pool
	 */
	List<T> getActions();

	/**
	 * Get actions in the given status
	 * 
	 * @param status
	 * @return The actions in the given status
	 */
	List<T> getActionsInState(ActionStatus status);

	/**
	 * Retrieves the next action to execute
	 * 
	 * @param markAsExecuting
	 * @return The next action to execute
	 */
	T getNextActionToExecute(boolean markAsExecuting);

	/**
	 * @return A collection of pending actions
	 */
	Collection<T> getPendingActions();

	/**
	 * Verificates if there are actions pending for execution
	 */
	boolean hasPendingActions();

	/**
	 * Remove an action with the given id
	 * 
	 * @param actionId
	 * @throws ActionInExecutionException
	 */
	void removeAction(long actionId) throws ActionInExecutionException;

	/**
	 * Updates an action on the pool
	 * 
	 * @param action
	 * @return The updated action
	 * @throws ActionInExecutionException
	 */
	T updateAction(T action) throws ActionInExecutionException;
}
