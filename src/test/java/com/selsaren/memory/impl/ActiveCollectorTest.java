/*
 * Tests ActiveCollector's two ways of running cleaners. In the first, a registered cleaner is held
 * back while a fence acquired before its registration is still held. Once that fence is released
 * and garbage collection is prompted, the cleaner runs on the collector's own thread. In the
 * second, stopAndAwaitCollection runs the cleaner registered for a SparseChunk: the underlying
 * chunk ends up dead, while the row mapping's destroy action is left for the chunk's own destroy
 * call.
 */
package com.selsaren.memory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IRowMapping;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.chunk.impl.SparseChunk;
import com.selsaren.store.Types;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Each test uses a collector of its own, as a stopped collector cannot be used again. */
class ActiveCollectorTest {

	/**
	 * Calls System.gc, then waits up to 50 ms on the latch, and repeats until the latch counts
	 * down or the time runs out. Returns whether it counted down, so a false result means the
	 * cleaner did not run within that window.
	 */
	private static boolean awaitWithGc(final CountDownLatch latch, final long millis) throws InterruptedException {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			System.gc();
			if (latch.await(50, TimeUnit.MILLISECONDS)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void cleanerRunsOnTheCollectorThreadOnceOlderFencesAreReleased() throws Exception {
		final ActiveCollector collector = new ActiveCollector();
		try {
			// The fence is acquired before the cleaner is registered, and the test expects the
			// cleaner not to run for 600 ms while the fence is held.
			Object fence = collector.acquireFence();
			final CountDownLatch ran = new CountDownLatch(1);
			final AtomicReference<String> thread = new AtomicReference<>();
			collector.register(() -> {
				thread.set(Thread.currentThread().getName());
				ran.countDown();
			});
			assertFalse(awaitWithGc(ran, 600));
			collector.releaseFence(fence);
			// Drops the test's own reference to the released fence object before waiting for the
			// cleaner.
			fence = null;
			assertTrue(awaitWithGc(ran, 20_000));
			assertEquals("av-active-collector", thread.get());

			// A collector that is already running refuses a second start. releaseFence rejects an
			// object that did not come from acquireFence, and it rejects null.
			assertThrows(IllegalStateException.class, collector::start);
			assertThrows(IllegalArgumentException.class, () -> collector.releaseFence("not a fence"));
			assertThrows(IllegalArgumentException.class, () -> collector.releaseFence(null));
		} finally {
			collector.stop();
		}
	}

	@Test
	void sparseChunkCleanersAndStopAndAwaitCollection() throws Exception {
		final ActiveCollector collector = new ActiveCollector();
		final IChunk<?> underlying = Chunks.allocator().allocateChunk(Types.TYPE_INT, 4);
		final AtomicBoolean mappingDestroyed = new AtomicBoolean();
		final IRowMapping mapping = new IRowMapping() {
			@Override
			public int get(int position) {
				return 3 - position;
			}

			@Override
			public Runnable destroy() {
				return () -> mappingDestroyed.set(true);
			}
		};
		final SparseChunk<?, ?> sparse = new SparseChunk<>(underlying, mapping);
		// A sparse chunk does not support reset.
		assertThrows(UnsupportedOperationException.class, sparse::reset);
		// With false, the test expects this cleaner to kill the underlying chunk but not to run
		// the mapping's destroy action. Only sparse.destroy() runs that action.
		collector.register(SparseChunk.destroyer(sparse, false));
		collector.stopAndAwaitCollection(20, TimeUnit.SECONDS);
		assertTrue(underlying.isDead());
		assertFalse(mappingDestroyed.get());
		sparse.destroy().run();
		assertTrue(mappingDestroyed.get());
	}
}
