package pt.bratevex.utils.pools.impl.workers;

import java.io.Serializable;
import java.util.List;

import pt.bratevex.utils.ioc.exception.IoCException;
import pt.bratevex.utils.ioc.guice.IoCRegistryGuiceImpl;

public abstract class AbstractPoolWorker extends Thread implements Serializable {

	private static final long serialVersionUID = 7672302117670346127L;

	private List<IPoolWorkerInterceptor> interceptors = null;

	/**
	 * Looked up once from the IoC registry and cached. If the lookup throws, the field stays null
	 * and the next call tries again; onRun then runs no interceptor.
	 */
	protected List<IPoolWorkerInterceptor> getInterceptors() {
		if (interceptors == null) {
			try {
				interceptors = IoCRegistryGuiceImpl
						.getRegistry().getImplementations(
								IPoolWorkerInterceptor.class);
			} catch (IoCException | RuntimeException e) {
				e.printStackTrace();
			}
		}
		return interceptors;
	}

	/**
	 * Lets each registered interceptor run before a worker processes actions.
	 */
	protected void onRun() {
		List<IPoolWorkerInterceptor> interceptors = getInterceptors();
		if (interceptors != null) {
			for (IPoolWorkerInterceptor interceptor : interceptors) {
				interceptor.onRun();
			}
		}
	}
}
