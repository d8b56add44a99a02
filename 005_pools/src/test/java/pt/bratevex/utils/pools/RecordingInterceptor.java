/*
 * Counts each onRun call on any instance, and supplies an IoC module that binds this class as the
 * IPoolWorkerInterceptor.
 */
package pt.bratevex.utils.pools;

import java.util.concurrent.atomic.AtomicInteger;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.pools.impl.workers.IPoolWorkerInterceptor;

/** A caller's interceptor, bound by the module listed in the test modules.properties. */
public class RecordingInterceptor implements IPoolWorkerInterceptor {

	/**
	 * Static, so calls on every instance the binder creates add to one shared count.
	 */
	static final AtomicInteger runs = new AtomicInteger();

	public void onRun() {
		runs.incrementAndGet();
	}

	public static class Module implements IIoCModule {
		public void configure(IoCBinder binder) {
			binder.bind(IPoolWorkerInterceptor.class, RecordingInterceptor.class);
		}
	}
}
