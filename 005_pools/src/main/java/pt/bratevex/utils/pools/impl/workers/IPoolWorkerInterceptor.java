package pt.bratevex.utils.pools.impl.workers;

/**
 * An interface to allow external intercepting onRun events
 */
public interface IPoolWorkerInterceptor {
	
	/**
	 * Intercepts the onRun event
	 */
	public void onRun();

}
