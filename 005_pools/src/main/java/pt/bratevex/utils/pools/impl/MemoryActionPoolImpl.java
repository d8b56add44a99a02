/*
 * Keeps a pool's actions in memory in two indexed maps keyed by action id, one for pending actions
 * and one for everything else. Added actions are placed by status, lookups try pending first, and
 * getNextActionToExecute moves the first pending action into processed once it is marked as
 * executing. Every method is synchronized on the pool, so moving an action between the maps is
 * atomic with respect to the pool's other methods. Ids come from a counter that getNextId
 * increments after reading.
 */
package pt.bratevex.utils.pools.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.bratevex.utils.common.collections.IndexedHashMap;
import pt.bratevex.utils.pools.AbstractAction;
import pt.bratevex.utils.pools.AbstractActionsPoolImpl;
import pt.bratevex.utils.pools.ActionStatus;

/**
 * Actions pool implementation using in-memory collections
 * 
 * @param <T>
 *            the type of the pooled actions
 */
public class MemoryActionPoolImpl<T extends AbstractAction> extends AbstractActionsPoolImpl<T> {

	protected IndexedHashMap<Long, AbstractAction>  pendingActions		= new IndexedHashMap<Long, AbstractAction>();
	protected IndexedHashMap<Long, AbstractAction>  processedActions	= new IndexedHashMap<Long, AbstractAction>();
	/**
	 * Ids start at 0 and increase by one per getNextId call.
	 */
	private Long		   						   					idCounter	     = 0L;

	public MemoryActionPoolImpl() {
		super();
	}

	/**
	 * Instanciates a pool of actions with the specified properties
	 * 
	 * @param autoExecuteActions
	 *            passed on to the base pool
	 * @param autoRemoveActions
	 *            passed on to the base pool
	 */
	public MemoryActionPoolImpl(boolean autoExecuteActions, boolean autoRemoveActions) {
		super(autoExecuteActions, autoRemoveActions);
	}

	@Override
	protected synchronized T doAddAction(AbstractAction action) {
		// Any status other than PENDING, including null, sends the action to processedActions.
		if ( ActionStatus.PENDING.equals(action.getStatus()) ) {
			this.pendingActions.put(action.getId(), action);
		} else {
			this.processedActions.put(action.getId(), action);
		}

		return (T) action;
	}

	@Override
	protected synchronized void doRemoveAction(AbstractAction action) {
		// The action is removed from both maps, because the caller does not say which one holds
		// it.
		this.pendingActions.remove(action.getId());
		this.processedActions.remove(action.getId());
	}

	@Override
	protected synchronized T doUpdateAction(AbstractAction action) {
		// Only pending actions can be updated; an id that is only in processedActions yields null
		// and nothing is stored.
		T currentAction = (T) this.pendingActions.get(action.getId());

		if ( currentAction != null )
			return (T) this.pendingActions.put(action.getId(), action);
		else
			return null;
	}

	@Override
	public synchronized T getAction(long id) {
		AbstractAction searchAction = this.pendingActions.get(id);

		if ( searchAction == null ) {
			searchAction = this.processedActions.get(id);
		}

		return (T) searchAction;
	}

	@Override
	public synchronized List<T> getActions() {
		// Pending actions come first in the result, then processed ones.
		List<AbstractAction> results = new ArrayList<AbstractAction>();

		if ( this.pendingActions != null )
			results.addAll(this.pendingActions.values());

		if ( this.processedActions != null )
			results.addAll(this.processedActions.values());

		return (List<T>) results;
	}

	protected synchronized Long getIdCounter() {
		return idCounter;
	}

	protected synchronized void setIdCounter(Long idCounter) {
		this.idCounter = idCounter;
	}

	@Override
	public synchronized T getNextActionToExecute(boolean markAsExecuting) {

		if (pendingActions.size() == 0)
			return null;
		
		// Takes whichever entry the indexed map holds at position 0.
		T action = (T) this.pendingActions.getByPosition(0);

		if ( markAsExecuting ) {
			// The update has to happen before the transfer, since doUpdateAction looks only in
			// pendingActions and would find nothing once the action has moved.
			action.finalizeExecution(ActionStatus.IN_EXECUTION, null);
			doUpdateAction(action);
			transferToProcessed(action);
		}

		return action;
	}

	@Override
	protected synchronized Long getNextId() {
		// Post-increment: the first call returns 0 and leaves the counter at 1, and the next call
		// returns 1.
		return idCounter++;
	}

	@Override
	public synchronized Collection<T> getPendingActions() {
		// A copy, so the caller can iterate while the worker moves actions to processed.
		return new ArrayList<T>((Collection<T>) this.pendingActions.values());
	}

	@Override
	public synchronized boolean hasPendingActions() {
		return this.pendingActions != null && !this.pendingActions.isEmpty();
	}

	@Override
	public synchronized void transferToProcessed(AbstractAction action) {
		// Remove then put under the pool lock, so no other pool call sees the action in both maps
		// or in neither.
		this.pendingActions.remove(action.getId());
		this.processedActions.put(action.getId(), action);
	}
}
