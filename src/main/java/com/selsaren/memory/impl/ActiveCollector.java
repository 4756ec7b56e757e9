package com.selsaren.memory.impl;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.selsaren.memory.IActiveCollector;
import com.selsaren.memory.IFence;
import com.selsaren.pool.impl.NamedThread;
import com.selsaren.util.impl.UnsafeUtil;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance keeping a high-priority thread collecting memory regions that are not needed anymore.
 * <p>
 * To track them, this class keeps track of a sequence of objects {@link IFence}, corresponding to all the memory
 * regions that are in use (be it directly used by the application or by its garbage-collected objects).
 *
 */
public class ActiveCollector implements IActiveCollector {

	/** The singleton instance of {@link ActiveCollector}. */
	public static final IActiveCollector INSTANCE = new ActiveCollector();

	/**
	 * Dummy object that does nothing.
	 */
	public static final Runnable EMPTY_CLEANER = new EmptyRunnable();

	/** The logger. */
	protected static final Logger LOGGER = Logger.getLogger(ActiveCollector.class.getName());

	/** Always true. */
	protected static final boolean ON = true;

	/**
	 * Default number of milliseconds between two successive calls to {@link #renewFence}.
	 */
	protected static final int DEFAULT_FENCE_RENEWING_FREQUENCY = 100;

	/**
	 * Frequency of fence renewal. Can be customized by setting the system property
	 * {@link IxdaRoProperty#FENCE_RENEWING_FREQUENCY_PROPERTY}
	 *
	 * @see #DEFAULT_FENCE_RENEWING_FREQUENCY
	 * @see IxdaRoProperty
	 */
	protected final int fenceRenewingFrequency = PropertyRegistry.getInteger(IxdaRoProperty.FENCE_RENEWING_FREQUENCY_PROPERTY, DEFAULT_FENCE_RENEWING_FREQUENCY);

	/** The reference queue used to get notified of unbounded fences. */
	protected final ReferenceQueue<IFence> refQ = new ReferenceQueue<>();

	/** The thread renewing the fence. */
	protected volatile ScheduledExecutorService fenceRenewerExecutor = null;

	/** The thread collecting the fences. */
	protected ExecutorService fenceCollector = null;

	/**
	 * Lock used to synchronize the fence renewing (from the fence renewer thread) and the fence acquisition (from
	 * the methods of type register, acquire).
	 */
	protected final Object fenceRenewingLock = new Object();

	/** Whether or not the active collection is stopped. */
	protected boolean stopped = true;

	/**
	 * The {@link Fence} we are currently using. Each memory region objects will reference to it.
	 */
	protected volatile Fence currentFence = new Fence(refQ);

	/**
	 * The oldest phantom fence created.
	 * <p>
	 * As {@link PhantomFence} hold references to only one phantom, phantoms are linked together in a linked list.
	 * This reference always points on the head of that list.
	 */
	protected volatile PhantomFence tail;

	/**
	 * Does nothing.
	 */
	public static void needsFencing(boolean actuallyNeedsFencing) {
	}

	/**
	 * Create and start an {@link ActiveCollector}. Spawn up all the threads and set up initial fences, so that the
	 * {@link ActiveCollector} is immediately ready to use.
	 */
	protected ActiveCollector() {
		// The collector holds one acquisition on the current fence at all times, and renewFence
		// hands it over to each successor. The tail starts at this first fence's phantom.
		this.currentFence.acquire();
		this.tail = this.currentFence.ref;
		start();
	}

	@Override
	public void register(Runnable r) {
		// Renewal and registration share the lock, so the renewer thread cannot swap currentFence
		// between them.
		synchronized (this.fenceRenewingLock) {
			renewFence();
			this.currentFence.register(r);
		}
	}

	@Override
	public Object acquireFence() {
		// The volatile field is read once, so the fence that is acquired is the same one returned.
		IFence f = this.currentFence;
		f.acquire();
		return f;
	}

	@Override
	public void releaseFence(Object f) {
		// Reading the header through Unsafe, with a branch on the result, keeps f in use up to
		// this point. It cannot be treated as unreachable before release is called.
		Blackhole.consume(f);
		if (f instanceof IFence) {
			((IFence) f).release();
		} else {
			throw new IllegalArgumentException("The fence " + f + " was not acquired via acquireFence");
		}
	}

	/**
	 * Renews the {@link IFence} being used as the local variable {@link #currentFence}.
	 */
	protected void renewFence() {
		synchronized (this.fenceRenewingLock) {
			Fence oldFence = this.currentFence;
			Fence newFence = new Fence(refQ);
			// The new fence is acquired and linked before it becomes current, and the old one is
			// released last. The chain never has a gap, and the old fence cannot be collected
			// before its successor is reachable.
			newFence.acquire();
			oldFence.setNext(newFence);
			this.currentFence = newFence;
			oldFence.release();
		}
	}

	/**
	 * Acquire a fence if no such fence has already been acquired in this thread.
	 *
	 * @return the acquired fence, or null if the current thread already holds one.
	 */
	public static Object acquireFastFence() {
		Thread t = Thread.currentThread();
		if (t instanceof NamedThread) {
			var namedThread = (NamedThread) t;
			Object currentFence = namedThread.getLocalFence();
			// Null tells the matching releaseFastFence to leave the outer holder's fence in place.
			// A nested call on the same NamedThread therefore releases nothing.
			if (currentFence != null) {
				// Nothing to do, the fence already exists
				return null;
			} else {
				Object newFence = INSTANCE.acquireFence();
				namedThread.setLocalFence(newFence);
				return newFence;
			}
		} else {
			// Other threads have no slot to remember a fence, so every call acquires a new one
			// that the caller must release.
			return INSTANCE.acquireFence();
		}
	}

	/**
	 * Release the given fence if not-null. It is assumed that acquireFastFence() was called before, with the return
	 * of the method being the given fence.
	 *
	 * @param fence The fence to release, previously acquired with acquireFastFence(). Is not operation if null.
	 */
	public static void releaseFastFence(Object fence) {
		if (fence != null) {
			Thread t = Thread.currentThread();
			if (t instanceof NamedThread) {
				var namedThread = (NamedThread) t;
				assert namedThread.getLocalFence() == fence : "Trying to fast release a fence that is not the " +
						"one of the current thread! " +
						namedThread.getLocalFence() + " - " + fence;
				// The slot is cleared before release so this thread can take a new fast fence
				// later.
				namedThread.setLocalFence(null);

			}
			INSTANCE.releaseFence(fence);
		} else {
			// A null fence only comes from a nested call on a NamedThread whose outer fence is
			// still held.
			assert Thread.currentThread() instanceof NamedThread &&
					((NamedThread) Thread.currentThread()).getLocalFence() != null : "An unexpected part of the code" +
					" released the fence while it was still needed!" +
					((NamedThread) Thread.currentThread()).getLocalFence();
		}

	}

	/**
	 * Collects as much fences as the current thread is allowed to. Collecting a fence means removing references
	 * pointing to contexts that are no longer reachable.
	 *
	 * @param queue The reference queue to use to advance.
	 * @throws InterruptedException if the thread is unexpectedly interrupted.
	 */
	protected void collectAvailableFences(ReferenceQueue<IFence> queue) throws InterruptedException {
		// The wait is bounded to 1s so control returns to the caller's interruption check. The
		// remaining queued phantoms are then drained without blocking.
		for (PhantomFence f; (f = (PhantomFence) queue.remove(1_000)) != null; ) {
			do {
				/*
				 * Before doing anything, release the reference to the fence we are collecting, otherwise it will never
				 * be GC-ed!
				 */
				f.clear();
			} while ((f = (PhantomFence) queue.poll()) != null);

			int collected = 0;
			int failures = 0;

			// The walk goes from the oldest phantom forward and stops at the first one that cannot
			// be collected. Collection is strictly in creation order: one fence still held blocks
			// all newer ones.
			PhantomFence tail = this.tail;
			while (tail.isCollectible()) { // get all the fences to be collected
				try {
					tail.collect();
				} catch (Throwable e) {
					LOGGER.log(Level.SEVERE, "An exception occurred during the off-heap cleaning, we might leak!", e);
					failures++;
				}
				tail = tail.nextPhantom;
				++collected;
			}
			this.tail = tail;

			final Level level = Level.FINE;
			if (LOGGER.isLoggable(level)) {
				// Starts at 1 to count the current fence's phantom, which the loop stops before.
				int alive = 1;
				int awaitingCollection = 0;
				while (tail != this.currentFence.ref) {
					if (tail.isCollectible()) {
						++awaitingCollection;
					}
					tail = tail.nextPhantom;
					++alive;
				}
				LOGGER.log(
						level,
						"ActiveCollector.collectAvailableFences() Collected: "
								+ collected
								+ ", awaiting collection: "
								+ awaitingCollection
								+ ", alive: "
								+ alive
								+ "."
								+ ((failures != 0) ? " Failures: " + failures : ""));
			}
		}
	}

	/**
	 * The dummy runnable behind {@link #EMPTY_CLEANER}.
	 */
	static class EmptyRunnable implements Runnable {
		@Override
		public void run() {
			// Nothing to do as it is used as a marker
		}
	}

	/**
	 * Assembles the passed runnables into one.
	 *
	 * @param runnables multiple runnables to run as one
	 * @return a runnable running all the given ones in order
	 */
	public static Runnable merge(Runnable... runnables) {
		assert runnables != null;
		return () -> {
			for (Runnable r : runnables) {
				r.run();
			}
		};
	}

	/**
	 * Assembles the passed runnables into one.
	 *
	 * @param runnables multiple runnables to run as one
	 * @return a runnable running all the given ones in order
	 */
	public static Runnable merge(List<Runnable> runnables) {
		assert runnables != null;
		return () -> runnables.forEach(Runnable::run);
	}

	protected static class Blackhole {
		static volatile Object external;

		public static void consume(Object o) {
			final long objectHeader = UnsafeUtil.getLongVolatile(o, 0L);
			if (objectHeader == 0) {
				external = new PhantomReference<Object>(o, null);
			}
		}
	}

	@Override
	public synchronized void start() {
		if (!this.stopped) {
			throw new IllegalStateException("Cannot call the start method twice!");
		}
		this.stopped = false;

		// Spawn the fence renewer thread.
		this.fenceRenewerExecutor = Executors.newSingleThreadScheduledExecutor((r) -> {
			// Daemon so the renewer does not keep the JVM alive.
			final Thread t = new Thread(r, "av-fence-renewer");
			t.setDaemon(true);
			return t;
		});
		// The first renewal runs one period after start, then once every period.
		this.fenceRenewerExecutor.scheduleAtFixedRate(
				this::renewFence,
				this.fenceRenewingFrequency,
				this.fenceRenewingFrequency,
				TimeUnit.MILLISECONDS);

		// Spawn the fence collector thread.
		this.fenceCollector = Executors.newSingleThreadExecutor(r -> {
			final Thread t = new Thread(r, "av-active-collector");
			t.setPriority(Thread.MAX_PRIORITY);
			// Set the thread as daemon to not prevent terminating the JVM
			t.setDaemon(true);
			return t;
		});
		this.fenceCollector.submit(() -> {
			final ReferenceQueue<IFence> queue = this.refQ;
			// shutdownNow in stop interrupts this thread. The interruption is seen here or as
			// InterruptedException from the queue wait.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					collectAvailableFences(queue);
				} catch (final InterruptedException e) {
					LOGGER.info("Thread " + this + " is interrupted!");
					// Restore the interrupted status
					Thread.currentThread().interrupt();
					return;
				} catch (final Throwable e) {
					LOGGER.log(Level.SEVERE, "An exception occurred during the off-heap cleaning, we might leak!", e);
				}
			}
		});
	}

	@Override
	public synchronized void stop() {
		if (this.stopped) {
			return; // Nothing to do!
		}
		this.stopped = true;

		// Cancel the fence renewer.
		this.fenceRenewerExecutor.shutdown();
		try {
			this.fenceRenewerExecutor.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, "Fence renewer failed to shutdown", e);
			this.fenceRenewerExecutor.shutdownNow();
		}

		// Interrupt the fence collector.
		this.fenceCollector.shutdownNow();
		this.fenceRenewerExecutor = null;
		this.fenceCollector = null;
		this.stopped = true;
	}

	/**
	 * This is an internal method to stop the Active Collector and await complete collection.
	 *
	 * @param timeout the maximum time to wait
	 * @param unit the time unit of the timeout argument
	 * @throws InterruptedException if the current thread is interrupted while waiting
	 * @throws TimeoutException if the wait timed out
	 */
	public synchronized void stopAndAwaitCollection(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		if (this.stopped) {
			return; // Nothing to do!
		}

		final long start = System.nanoTime();
		this.stopped = true;

		// Cancel the fence renewer.
		this.fenceRenewerExecutor.shutdown();
		try {
			this.fenceRenewerExecutor.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, "Fence renewer failed to shutdown", e);
			this.fenceRenewerExecutor.shutdownNow();
		}

		// Renew the fence one last time and release the current fence.
		// This will ensure that everything that was ever created is subject to collection eventually.
		// This is not enough to ensure that everything is collected because some other threads might
		// also take a fence, just before the renewal, and release it just after, when we are already waiting
		// and not able to renew the fences ourselves.
		renewFence();

		// The timeout is counted from entry, so it includes up to 1s spent waiting for the renewer
		// to stop.
		final long nanoTimeout = unit.toNanos(timeout);
		boolean timedOut = false;
		// Done when the tail has caught up with the current fence's phantom, meaning every older
		// fence has been collected. System.gc is called so unreachable fences get their phantoms
		// enqueued.
		while (this.tail != this.currentFence.ref) {
			if (System.nanoTime() - start >= nanoTimeout) {
				timedOut = true;
				break;
			}
			System.gc();
			System.runFinalization();
			Thread.sleep(100);
		}

		this.fenceCollector.shutdownNow();
		this.fenceRenewerExecutor = null;
		this.fenceCollector = null;
		// acquireFence and renewFence dereference currentFence, so nothing may use the collector
		// after this returns.
		this.currentFence = null;
		if (timedOut) {
			throw new TimeoutException();
		}
	}
}
