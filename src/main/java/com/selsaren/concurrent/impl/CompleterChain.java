package com.selsaren.concurrent.impl;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;

import java.util.concurrent.CountedCompleter;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link ICompleterChain} whose task completes into the given parent once an iteration returns
 * false. Each iteration gets a fresh completer; the next one starts when the pending work of that
 * completer is done.
 */
public final class CompleterChain implements ICompleterChain {

	private final CancellableCountedCompleterWithChildren<?> parent;

	private ICompleterWhileLoop loop;

	private CompleterChain(final CancellableCountedCompleterWithChildren<?> parent) {
		this.parent = parent;
	}

	/**
	 * @param parent the task the chain completes into
	 * @return a new chain
	 */
	public static ICompleterChain from(final CancellableCountedCompleterWithChildren<?> parent) {
		return new CompleterChain(parent);
	}

	@Override
	public ICompleterChain doWhile(final ICompleterWhileLoop loop) {
		this.loop = loop;
		return this;
	}

	@Override
	public CountedCompleter<?> buildChain() {
		return new ChainTask(this.parent, this.loop);
	}

	/** The task running the iterations. */
	private static final class ChainTask extends CancellableCountedCompleterWithChildren<Void> {

		private static final long serialVersionUID = 1L;

		private final transient ICompleterWhileLoop loop;

		ChainTask(final CountedCompleter<?> parent, final ICompleterWhileLoop loop) {
			super(parent);
			this.loop = loop;
		}

		@Override
		public void compute() {
			try {
				for (;;) {
					final Iteration iteration = new Iteration(this);
					if (!this.loop.runIteration(iteration)) {
						// Completes into this chain, which then completes into the parent
						iteration.tryComplete();
						return;
					}
					// One pending count per iteration still running
					addToPendingCount(1);
					iteration.tryComplete();
					if (iteration.handOff.compareAndSet(false, true)) {
						// Its work is still running: its completion runs the next iteration
						return;
					}
				}
			} catch (final Throwable t) {
				completeExceptionally(t);
			}
		}
	}

	/** The completer of one iteration. */
	private static final class Iteration extends CancellableCountedCompleterWithChildren<Void> {

		private static final long serialVersionUID = 1L;

		/** Set by the first of the chain and this completion; the second goes on with the chain. */
		private final AtomicBoolean handOff = new AtomicBoolean();

		Iteration(final ChainTask chain) {
			super(chain);
		}

		@Override
		public void compute() {
			// Never forked: completes through tryComplete
		}

		@Override
		public void onCompletion(final CountedCompleter<?> caller) {
			if (!this.handOff.compareAndSet(false, true)) {
				((ChainTask) getCompleter()).compute();
			}
		}
	}
}
