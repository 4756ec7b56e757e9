package com.ixdaro.database.internal.refresh.condition;

import com.ixdaro.database.api.experimental.refresh.condition.IColumnCondition;

/** The internal form of a column condition. */
public interface IColumnConditionInternal extends IColumnCondition {}
