/*
 * Empty abstract base for record blocks that leaves every block method to subclasses.
 */
package com.selsaren.store.record.impl;

import com.selsaren.store.record.IRecordBlock;
import com.selsaren.store.record.IRecordReader;

/** Base of the record blocks. */
public abstract class ARecordBlock<R extends IRecordReader> implements IRecordBlock<R> {

    protected ARecordBlock() {}
}
