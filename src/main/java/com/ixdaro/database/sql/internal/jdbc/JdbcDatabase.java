/*
 * Holds what an external JDBC database was created with: connection configuration, settings,
 * internal schema description and creation context. The generated constructor takes them in field
 * order, and generated getters read them back.
 */
package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.api.IDatabaseSettings;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConfiguration;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** An external database reached over JDBC, holding what it was created with. */
@Getter
@RequiredArgsConstructor
public class JdbcDatabase implements ISqlDatabase {

  private final IJdbcConfiguration configuration;

  private final IDatabaseSettings settings;

  private final InternalSchemaDescription schema;

  private final CreationContext creationContext;
}
