package com.selsaren.index;

import com.ixdaro.mvcc.internal.structure.IVersionTreeRewriting;
import com.selsaren.monitoring.memory.IMemoryMonitored;
import com.selsaren.multiversion.IVersion;

/**
 * Version of a versioned {@link IIntegerArray}.
 *
 */
public interface IIntegerArrayVersion extends IIntegerArray, IVersion, IVersionTreeRewriting, IMemoryMonitored {}
