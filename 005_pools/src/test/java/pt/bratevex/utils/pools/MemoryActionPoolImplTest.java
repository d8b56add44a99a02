/*
 * Covers MemoryActionPoolImpl driven by its worker thread (executorMonitor, used when the first
 * constructor argument is true) and driven by the caller (false). It checks ordering, ids and
 * status changes, waiting calls, cancel and fail, lookup, update and removal, the guard on actions
 * in execution, and expiry and purging through a hand-driven ExpirationMonitor. Gated actions hold
 * the worker in IN_EXECUTION until the test counts their gate down.
 */
package pt.bratevex.utils.pools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import pt.bratevex.utils.ioc.AbstractIoCRegistryImpl;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.ioc.modules.IoCBindingManager;
import pt.bratevex.utils.pools.exceptions.ActionInExecutionException;
import pt.bratevex.utils.pools.impl.MemoryActionPoolImpl;
import pt.bratevex.utils.pools.impl.workers.ExpirationMonitor;
import pt.bratevex.utils.pools.impl.workers.IPoolWorkerInterceptor;

/**
 * The memory pool's jobs. Waits poll the pool's own state with a bound; before enrolling in a
 * pool with a worker, the tests wait until the worker is idle.
 */
public class MemoryActionPoolImplTest {

	/**
	 * Polls every 10 ms for up to 10 s and fails the test on timeout. The condition is tested
	 * before the deadline, so it can still pass on its last check.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The worker is started by the pool itself; the pool is returned only once that thread reports
	 * it is waiting for actions.
	 */
	private static MemoryActionPoolImpl<TestAction> idleWorkerPool() throws InterruptedException {
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(true, false);
		awaitIdle(pool);
		return pool;
	}

	private static void awaitIdle(MemoryActionPoolImpl<TestAction> pool) throws InterruptedException {
		await("the worker waits for actions", () -> pool.executorMonitor.isWaitingForActions());
	}

	/**
	 * A gated action stays in execution until its gate latch is counted down, which lets a test
	 * act while the worker is busy.
	 */
	private static TestAction gated() {
		TestAction action = new TestAction();
		action.gated = true;
		return action;
	}

	@Test
	public void theWorkerRunsEnrolledActionsInOrder() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = idleWorkerPool();
		// The interceptor's counter is static and shared by all tests, so only growth past this
		// reading is checked.
		int interceptorRuns = RecordingInterceptor.runs.get();
		TestAction first = pool.addAction(gated());
		// The second action is added only once the first holds the worker, so it has to wait in
		// the queue behind it.
		await("the first action runs", () -> first.getStatus() == ActionStatus.IN_EXECUTION);
		TestAction second = pool.addAction(new TestAction());

		// Ids start at 0 in each new pool and follow enrollment order.
		assertEquals(Long.valueOf(0), first.getId());
		assertEquals(Long.valueOf(1), second.getId());
		assertEquals(ActionStatus.PENDING, second.getStatus());
		first.gate.countDown();
		// Waiting on the second action alone is enough, since the worker runs actions in order and
		// the first has already been released.
		await("both actions end", () -> second.getStatus() == ActionStatus.EXECUTED);

		assertEquals(ActionStatus.EXECUTED, first.getStatus());
		assertNotNull(second.getExecutionStartTime());
		assertNotNull(second.getExecutionEndTime());
		assertTrue(second.getExecutionDuration() >= 0);
		assertFalse(pool.hasPendingActions());
		// The interceptor bound in the test modules.properties ran when the worker processed them.
		assertTrue(RecordingInterceptor.runs.get() > interceptorRuns);
	}

	@Test
	public void waitsForResultsWithAndWithoutAWorker() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = idleWorkerPool();
		assertEquals(ActionStatus.EXECUTED, pool.executeActionWait(new TestAction()).getStatus());
		// The worker must be back to waiting before the next call, or that call could find it
		// still busy.
		awaitIdle(pool);
		assertEquals(ActionStatus.EXECUTED, pool.addActionWaitIfEmpty(new TestAction()).getStatus());

		// Without a worker, executeActionWait runs the action in the calling thread before it
		// returns.
		MemoryActionPoolImpl<TestAction> callerRuns = new MemoryActionPoolImpl<TestAction>(false, false);
		TestAction first = callerRuns.executeActionWait(new TestAction());
		assertEquals(ActionStatus.EXECUTED, first.getStatus());
		assertFalse(callerRuns.hasPendingActions());
		// Executed actions stay in the pool and can be listed by state.
		assertEquals(Arrays.asList(first), callerRuns.getActionsInState(ActionStatus.EXECUTED));
		TestAction second = callerRuns.addActionWaitIfEmpty(new TestAction());
		assertEquals(ActionStatus.EXECUTED, second.getStatus());

		TestAction waiting = callerRuns.addAction(new TestAction());
		// A pending action already exists, so this call only enrolls the new one: it stays PENDING
		// with zero runs, queued behind the first.
		TestAction onlyEnrolled = callerRuns.addActionWaitIfEmpty(new TestAction());
		assertEquals(ActionStatus.PENDING, onlyEnrolled.getStatus());
		assertEquals(0, onlyEnrolled.runs);
		assertEquals(Arrays.asList(waiting, onlyEnrolled), new ArrayList<TestAction>(callerRuns.getPendingActions()));
	}

	@Test
	public void anActionAddedWhileTheWorkerGoesIdleStillRuns() throws Exception {
		// checked signals that the worker found no pending actions; armed lets the 300 ms hold
		// happen only once.
		CountDownLatch checked = new CountDownLatch(1);
		AtomicBoolean armed = new AtomicBoolean();
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(true, false) {
			@Override
			public boolean hasPendingActions() {
				boolean pending = super.hasPendingActions();
				// Holds the worker between its check and its wait while another action comes in.
				if (!pending && Thread.currentThread() == executorMonitor && armed.getAndSet(false)) {
					checked.countDown();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
				}
				return pending;
			}
		};
		awaitIdle(pool);
		armed.set(true);
		// This wakes the worker; after running it, the worker's next check finds nothing and
		// pauses, and the second action arrives during that pause.
		TestAction first = pool.addAction(new TestAction());
		assertTrue(checked.await(10, TimeUnit.SECONDS));
		TestAction second = pool.addAction(new TestAction());

		// The worker must still notice an action added between its empty check and its wait, or
		// this wait times out.
		await("the action added meanwhile runs", () -> second.getStatus() == ActionStatus.EXECUTED);
		assertEquals(ActionStatus.EXECUTED, first.getStatus());
	}

	/** An interceptor Guice cannot build: it has no constructor to inject. */
	public static class Unbuildable implements IPoolWorkerInterceptor {
		public Unbuildable(String name) {
		}

		public void onRun() {
		}
	}

	@Test
	public void aFailedInterceptorLookupLeavesTheWorkerRunning() throws Exception {
		Field registry = AbstractIoCRegistryImpl.class.getDeclaredField("instance");
		Field manager = IoCBindingManager.class.getDeclaredField("instance");
		registry.setAccessible(true);
		manager.setAccessible(true);
		// The static registry and manager are saved and restored in finally, so later tests get
		// back the ones built from configuration.
		Object previousRegistry = registry.get(null);
		Object previousManager = manager.get(null);
		try {
			registry.set(null, null);
			manager.set(null, null);
			IoCBinder binder = new IoCBinder();
			binder.bind(IPoolWorkerInterceptor.class, Unbuildable.class);
			// With both statics cleared, the only binding for the interceptor interface points at
			// Unbuildable.
			binder.addBindingsToManager();
			MemoryActionPoolImpl<TestAction> pool = idleWorkerPool();

			TestAction action = pool.addAction(new TestAction());
			await("the action runs", () -> action.getStatus() == ActionStatus.EXECUTED);
			// The action ran and the worker thread is still alive after the failed interceptor
			// lookup.
			assertTrue(pool.executorMonitor.isAlive());
		} finally {
			registry.set(null, previousRegistry);
			manager.set(null, previousManager);
		}
	}

	@Test
	public void aThrowingActionFails() {
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(false, false);
		TestAction action = new TestAction();
		action.failure = new IllegalArgumentException("bad input");

		// The thrown exception does not escape executeActionWait; the action records it instead.
		pool.executeActionWait(action);

		assertEquals(ActionStatus.FAILED, action.getStatus());
		assertEquals("bad input", action.getReason());
		// The reason is the exception's message, and the exception object itself is kept.
		assertSame(action.failure, action.getReasonException());
	}

	@Test
	public void pendingActionsAreCanceledOrFailedByHand() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(false, false);
		TestAction canceled = pool.addAction(new TestAction());
		TestAction failed = pool.addAction(new TestAction());

		canceled.cancel("not needed");
		// Both actions are ended without running, so neither has a duration.
		failed.fail("broken");

		assertEquals(ActionStatus.CANCELED, canceled.getStatus());
		assertEquals("not needed", canceled.getReason());
		assertEquals(ActionStatus.FAILED, failed.getStatus());
		assertEquals("broken", failed.getReason());
		assertNull(failed.getExecutionDuration());
		assertFalse(pool.hasPendingActions());
		// Canceled and failed actions leave the pending set but can still be found by id.
		assertSame(canceled, pool.getAction(canceled.getId()));
		assertEquals(0, canceled.runs + failed.runs);
	}

	@Test
	public void looksUpUpdatesAndRemovesActions() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(false, false);
		TestAction done = pool.executeActionWait(new TestAction());
		TestAction pending = pool.addAction(new TestAction());

		// The pending action is listed first even though the executed one was enrolled earlier.
		assertEquals(Arrays.asList(pending, done), pool.getActions());
		assertEquals(Arrays.asList(pending), pool.getActionsInState(ActionStatus.PENDING));
		assertTrue(pool.hasPendingActions());

		TestAction replacement = new TestAction();
		replacement.setId(pending.getId());
		replacement.forceStatus(ActionStatus.CANCELED);
		// The replacement takes the stored action's place by id, and its forced CANCELED status
		// comes back as PENDING.
		pool.updateAction(replacement);
		assertSame(replacement, pool.getAction(pending.getId()));
		assertEquals(ActionStatus.PENDING, replacement.getStatus());

		pool.removeAction(done.getId());
		assertEquals(Arrays.asList(replacement), pool.getActions());
	}

	@Test
	public void anActionInExecutionCannotBeRemovedOrUpdated() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = idleWorkerPool();
		// Gated so that it stays in execution while removal and update are attempted.
		TestAction running = pool.addAction(gated());
		await("the action runs", () -> running.getStatus() == ActionStatus.IN_EXECUTION);
		try {
			try {
				pool.removeAction(running.getId());
				fail("removed an action in execution");
			} catch (ActionInExecutionException e) {
				assertSame(running, e.getAction());
			}
			try {
				pool.updateAction(running);
				fail("updated an action in execution");
			} catch (ActionInExecutionException expected) {
			}
		} finally {
			// The gate is released in finally so the worker is not left blocked if an assertion
			// fails.
			running.gate.countDown();
		}
		await("the action ends", () -> running.hasEnded());
		// The refused removal left the action in the pool.
		assertSame(running, pool.getAction(running.getId()));
	}

	@Test
	public void theMonitorExpiresAndPurgesActions() throws Exception {
		MemoryActionPoolImpl<TestAction> pool = new MemoryActionPoolImpl<TestAction>(false, false);
		// All three limits are set to 1, so expiry and both purges come due almost at once.
		pool.setExpirationTime(1L);
		pool.setExpiredActionsPurgeTime(1L);
		pool.setExecutedActionsPurgeTime(1L);
		ExpirationMonitor monitor = new ExpirationMonitor(pool);
		TestAction executed = pool.executeActionWait(new TestAction());
		TestAction expiring = pool.addAction(new TestAction());

		// Processing here comes too early: the pending action has not yet expired and the executed
		// one is still kept.
		monitor.processActions();
		assertEquals(ActionStatus.PENDING, expiring.getStatus());
		assertSame(executed, pool.getAction(executed.getId()));
		await("the action's time runs out", () -> expiring.getTimeToExpire() <= 0);
		monitor.processActions();
		// Once expired, the action's time to expire is reported as 0 rather than a negative value.
		assertEquals(ActionStatus.EXPIRED, expiring.getStatus());
		assertEquals(Long.valueOf(0), expiring.getTimeToExpire());
		assertFalse(pool.hasPendingActions());

		// The monitor is run again at each poll until both the executed and the expired action are
		// purged.
		await("both actions are purged", () -> {
			monitor.processActions();
			return pool.getActions().isEmpty();
		});
		// The expired action never ran.
		assertEquals(0, expiring.runs);
	}
}
