package com.selsaren.store.impl;

import com.ixdaro.database.commons.internal.query.PointIndexedRecordBlock;
import com.selsaren.store.record.IRecordFormat;

import java.util.Map;

/** A writable record block holding one chunk per field: a point-indexed block with no coordinates. */
public class ChunkSetRecordBlock extends PointIndexedRecordBlock {

	public ChunkSetRecordBlock(final IRecordFormat format, final int chunkSize) {
		super(format, 0, Map.of(), Map.of(), chunkSize);
	}
}
