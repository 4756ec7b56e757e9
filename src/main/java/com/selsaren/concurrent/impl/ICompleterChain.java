package com.selsaren.concurrent.impl;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren;

import java.util.concurrent.CountedCompleter;

/**
 * Builds a task that runs iterations one after the other, each once the work of the previous one
 * is done.
 */
public interface ICompleterChain {

	/**
	 * @param loop the iteration to repeat while it returns true
	 * @return this chain
	 */
	ICompleterChain doWhile(ICompleterWhileLoop loop);

	/** @return the task running the chain */
	CountedCompleter<?> buildChain();

	/** One iteration of a chain. */
	interface ICompleterWhileLoop {

		/**
		 * @param completer the completer of this iteration: work attached to it delays the next
		 *        iteration
		 * @return whether another iteration must run
		 */
		boolean runIteration(CancellableCountedCompleterWithChildren<?> completer);
	}
}
