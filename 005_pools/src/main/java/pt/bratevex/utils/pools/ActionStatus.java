package pt.bratevex.utils.pools;

/**
 * Enum with possible action conditions.
 * - EXECUTED - When successfully executed
 * - EXPIRED - When not executed after the pool {@link AbstractActionsPoolImpl#getExpirationTime()}
 * - FAILED - When has failed on the {@link AbstractAction#execute()} method
 * - CANCELED - When the execution is canceled
 * - IN_EXECUTION - When in execution process.
 * - PENDING - When waiting for execution.
 * 
 */
public enum ActionStatus {
	/**
	 * hasEnded treats the first four as final; only IN_EXECUTION and PENDING are not.
	 */
	EXECUTED, EXPIRED, FAILED, CANCELED, IN_EXECUTION, PENDING;
}
