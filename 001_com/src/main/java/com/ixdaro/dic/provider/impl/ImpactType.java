package com.ixdaro.dic.provider.impl;

/** The kind of impact an update action has on the dictionaries of the application */
public enum ImpactType {
	/** The dictionaries are created */
	CREATED,
	/** The configuration of the dictionaries changes */
	MODIFIED,
	/** The dictionaries are removed */
	REMOVED
}
