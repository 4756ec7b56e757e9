package com.ixdaro.tech.core.internal.contributions;

import java.util.Set;

/**
 * Contributes plugin values to the registry. Each contributor is named in the class path's
 * META-INF/services/com.ixdaro.tech.core.internal.contributions.IRegistryContributor file.
 */
public interface IRegistryContributor {

  Set<IPluginValueContribution> getPluginValueContributions();
}
