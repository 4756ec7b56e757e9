package com.selsaren.index;

import com.ixdaro.mvcc.internal.structure.IVersionTreeRewriting;
import com.selsaren.monitoring.memory.IMemoryMonitored;
import com.selsaren.multiversion.IVersion;

/**
 * Version of a versioned {@link ILongArray}.
 *
 */
public interface ILongArrayVersion extends ILongArray, IVersion, IVersionTreeRewriting, IMemoryMonitored {}
