package com.ixdaro.dic.provider.impl;

import com.ixdaro.dic.provider.IApplicationDictionaryProvider;

import java.util.List;

import lombok.Data;

/** This represents the impacts of an update action on the application */
@Data
public class DictionaryUpdateImpact {
	/** The dictionary keys implied in the impact. */
	private final List<IApplicationDictionaryProvider.GlobalDictionaryKey> keys;

	/** The update impact type */
	private final ImpactType impactType;
}
