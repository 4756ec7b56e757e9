/*
 * Registers MsSqlPlugin as a value contribution for the Plugin type. A new one-element immutable
 * set is returned on each call to getPluginValueContributions.
 */
package io.vallarel.directquery.mssql.private_;

import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import io.vallarel.directquery.mssql.internal.MsSqlPlugin;
import io.vallarel.runtime.internal.plugins.Plugin;

import java.util.Set;

public class RegistryContributions implements IRegistryContributor {

  @Override
  public Set<IPluginValueContribution> getPluginValueContributions() {
    return Set.of(new PluginValueContribution(Plugin.class, MsSqlPlugin.class));
  }
}
