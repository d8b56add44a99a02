/*
 * Counts its runs, can block on a one-shot latch until a test opens it, can throw a preset
 * exception, and otherwise returns itself.
 */
package pt.bratevex.utils.pools;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A caller's action: it may wait on a gate before it ends, and may throw. */
public class TestAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final CountDownLatch gate = new CountDownLatch(1);
	boolean gated;
	Exception failure;
	int runs;

	@Override
	protected AbstractAction doExecute() throws Exception {
		runs++;
		// Waits at most 10 seconds, so a gate nobody counts down fails the run instead of hanging
		// it.
		if (gated && !gate.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("gate never opened");
		}
		if (failure != null) {
			throw failure;
		}
		return this;
	}

	@Override
	public Map<String, Object> getProperties() {
		return Collections.emptyMap();
	}

	/**
	 * Lets tests set a status without running the action.
	 */
	void forceStatus(ActionStatus status) {
		setStatus(status);
	}
}
