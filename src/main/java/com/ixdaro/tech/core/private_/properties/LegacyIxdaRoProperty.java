/*
 * Lists the configuration keys that are no longer supported and builds a warning for each one a
 * user still sets. Two static tables hold the keys: one maps each renamed key to the
 * IxdaRoProperty that replaces it, and the other holds keys that were removed outright. values()
 * turns both tables into instances that each carry the old key and its replacement, which is null
 * for a removed key. IxdaRoPropertyChecker walks that list, asks its resolver for each instance,
 * and logs warningMessage() for every key that has a value. For renamed keys it also copies the
 * value into an EnumMap under the new property. Both tables are filled once, in the static block,
 * before any caller can reach values().
 */
package com.ixdaro.tech.core.private_.properties;

import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.ixdaro.tech.core.api.properties.IIxdaRoProperty;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * List of IxdaRo Legacy properties, either renamed or removed.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LegacyIxdaRoProperty implements IIxdaRoProperty {

  /**
   * Old key to replacement property, built with Map.ofEntries, so the map is immutable and rejects
   * null keys, null values and repeated keys. A repeated old key throws IllegalArgumentException
   * during class initialisation. Several old keys can share one replacement, for example
   * "nettyMessageMaxSize" and "qfs.distribution.netty.message.maxSize". If a user sets both, the
   * checker's map.put keeps whichever comes later in iteration order, and Map.ofEntries does not
   * specify that order.
   */
  public static final Map<String, IxdaRoProperty> RENAMED_PROPERTY_KEYS;
  /**
   * Keys with no replacement. Each one becomes an instance whose newProperty is null, so the
   * checker only warns about it and never copies its value.
   */
  public static final Set<String> REMOVED_PROPERTY_KEYS;

  static {
    // Map.of is limited to ten entries, hence Map.ofEntries
    RENAMED_PROPERTY_KEYS = Map.ofEntries(new AbstractMap.SimpleEntry<>("qfs.distribution.netty.message.maxSize",
        IxdaRoProperty.NETTY_MAX_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("ixdaro.datastore.query.maxCrossJoinOnPrimary",
        IxdaRoProperty.MAX_LOOKUPS_ON_UNIQUE_INDEX),
      new AbstractMap.SimpleEntry<>("ixdaro.datastore.query.maxCrossJoinOnSecondary",
        IxdaRoProperty.MAX_LOOKUPS_ON_SECONDARY_INDEX),
      new AbstractMap.SimpleEntry<>("ixdaro.i18config.file.encoding",
        IxdaRoProperty.INTERNATIONALIZATION_ENCODING),
      new AbstractMap.SimpleEntry<>("ixdaro.datastore.query.maxLookupsOnPrimary",
        IxdaRoProperty.MAX_LOOKUPS_ON_UNIQUE_INDEX),
      new AbstractMap.SimpleEntry<>("contentServer.remote.import.timeout",
        IxdaRoProperty.IMPORT_TIMEOUT_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.handler.stored.maxSize",
        IxdaRoProperty.MAX_IMPACT_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mmap.threshold",
        IxdaRoProperty.MMAP_THRESHOLD_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mmap.tracking",
        IxdaRoProperty.ENABLE_MMAP_TRACKING_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.compression.chunkset.disable",
        IxdaRoProperty.DISABLE_CHUNKSET_COMPRESSION_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.stream.configuration.gc.delay",
        IxdaRoProperty.GARBAGE_COLLECT_STREAM_CONFIG_DELAY_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mdx.formula.callStackDepthLimit",
        IxdaRoProperty.MAX_CALL_STACK_DEPTH_PROPERTY),
      new AbstractMap.SimpleEntry<>("completer.log.suppressed",
        IxdaRoProperty.LOG_SUPPRESSED_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.contentservice.root",
        IxdaRoProperty.ROLE_ROOT_PROPERTY),
      new AbstractMap.SimpleEntry<>("nativeMemoryCacheRatio",
        IxdaRoProperty.NATIVE_MEMORY_CACHE_RATIO_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.slab.memory.allocation.strategy", IxdaRoProperty.NATIVE_MMAPING_PROPERTY),
      new AbstractMap.SimpleEntry<>("defaultChunkSize", IxdaRoProperty.DEFAULT_CHUNK_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("minimalChunkSize", IxdaRoProperty.MINIMAL_CHUNK_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("chunkGarbageCollectionFactor", IxdaRoProperty.CHUNK_GARBAGE_COLLECTION_FACTOR_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.vectors.defaultBlockSize", IxdaRoProperty.DEFAULT_BLOCK_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.vectors.garbageCollectionFactor", IxdaRoProperty.GARBAGE_COLLECTION_FACTOR_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.vectors.allocator.pool.size", IxdaRoProperty.VECTOR_ALLOCATOR_POOL_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.vectors.swap.directory.numberFiles", IxdaRoProperty.SWAP_DIRECTORY_MAX_NUM_FILES_PROPERTY),
      new AbstractMap.SimpleEntry<>("vectorDelimiter", IxdaRoProperty.VECTOR_PARSER_DELIMITER_PROPERTY),
      new AbstractMap.SimpleEntry<>("queries.continuous.primitive.fullFork", IxdaRoProperty.PRIMITIVE_FULL_FORK_PROPERTY),
      new AbstractMap.SimpleEntry<>("postprocessor.partitionOnRangeLevelsByDefault",
        IxdaRoProperty.DEFAULT_PARTITIONING_ON_RANGE_LEVELS_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.gossip.router.port", IxdaRoProperty.GOSSIP_PORT_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.gossip.router.enable", IxdaRoProperty.GOSSIP_ENABLE_PROPERTY),
      new AbstractMap.SimpleEntry<>("logicalAddress", IxdaRoProperty.MESSENGER_LOGICAL_ADDRESS_PROPERTY),
      new AbstractMap.SimpleEntry<>("protocolPath", IxdaRoProperty.MESSENGER_PROTOCOL_PATH_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.netty.externalAddress", IxdaRoProperty.NETTY_CURRENT_MACHINE_ADDRESS_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.netty.portRange", IxdaRoProperty.NETTY_PORT_RANGE_PROPERTY),
      new AbstractMap.SimpleEntry<>("nettyMessageMaxSize", IxdaRoProperty.NETTY_MAX_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.netty.bindAddress", IxdaRoProperty.NETTY_BIND_ADDRESS_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.streaming.MDX.attemptLimit", IxdaRoProperty.MDX_ATTEMPT_LIMIT_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.streaming.GET_AGGREGATES.attemptLimit", IxdaRoProperty.AGGREGATES_ATTEMPT_LIMIT_PROPERTY),
      new AbstractMap.SimpleEntry<>("xmlaDiscoveryApproxCardinality",
        IxdaRoProperty.DISCOVERY_APPROX_CARDINALITY_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.pool.policy", IxdaRoProperty.NUMA_POLICY_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.pool.size", IxdaRoProperty.POOL_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.pool.scheduler.size", IxdaRoProperty.SCHEDULER_SERVICE_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("quartet.property.separator", IxdaRoProperty.BASE_SEPARATOR_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.collectible.query.type", IxdaRoProperty.COLLECTIBLE_QUERY_TYPE_OPTION_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mmap.sampling.depth", IxdaRoProperty.MAX_STACKTRACE_DEPTH_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mmap.sampling.start", IxdaRoProperty.START_ON_INIT_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.mmap.sampling.percent", IxdaRoProperty.SAMPLING_PERCENT_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.branch.master", IxdaRoProperty.MASTER_BRANCH_NAME_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.pool.nodes", IxdaRoProperty.ALLOWED_NODES_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.pool.procs", IxdaRoProperty.ALLOWED_PROCESSORS_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.activepivot.expiredqueries.polling",
        IxdaRoProperty.EXPIRED_QUERIES_POLLING_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.streaming.initialPublicationMode",
        IxdaRoProperty.INITIAL_PUBLICATION_MODE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.exportservice.rootpath",
        IxdaRoProperty.EXPORT_SERVICE_ROOT_PATH_PROPERTY),
      new AbstractMap.SimpleEntry<>("duringThreadNumber",
        IxdaRoProperty.DURING_THREAD_NUMBER_PROPERTY),
      new AbstractMap.SimpleEntry<>("maxDuringThreadNumber",
        IxdaRoProperty.MAX_DURING_THREAD_NUMBER_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.remote.pool.size",
        IxdaRoProperty.REMOTE_POOL_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.log.size.threshold",
        IxdaRoProperty.THRESHOLD_MESSAGE_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.distribution.maxPendingDiscoveries",
        IxdaRoProperty.MAX_PENDING_DISCOVERIES_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.conflation.maxQueueSize",
        IxdaRoProperty.MAX_TRANSACTIONAL_EVENTS_QUEUE_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.conflation.maxDelayTime",
        IxdaRoProperty.MAX_TRANSACTIONAL_EVENTS_DELAY_TIME_PROPERTY),
      new AbstractMap.SimpleEntry<>("repository.cache.isolated_transactions", IxdaRoProperty.ISOLATED_TRANSACTIONS_PROPERTY),
      new AbstractMap.SimpleEntry<>("repository.poll.period", IxdaRoProperty.REPOSITORY_POLL_PERIOD_PROPERTY),
      new AbstractMap.SimpleEntry<>("repository.poll.period.max", IxdaRoProperty.REPOSITORY_MAX_POLL_PERIOD_PROPERTY),
      new AbstractMap.SimpleEntry<>("repository.poll.log.threshold", IxdaRoProperty.REPOSITORY_LOGGING_THRESHOLD_PROPERTY),
      new AbstractMap.SimpleEntry<>("repository.daemon.waitStableDistribution",
        IxdaRoProperty.REPOSITORY_WAIT_STABLE_DISTRIBUTION_PROPERTY),
      new AbstractMap.SimpleEntry<>("sentinel.poll.period", IxdaRoProperty.ACTIVEMONITOR_POLL_PERIOD_PROPERTY),
      new AbstractMap.SimpleEntry<>("sentinel.poll.period.max", IxdaRoProperty.ACTIVEMONITOR_MAX_POLL_PERIOD_PROPERTY),
      new AbstractMap.SimpleEntry<>("sentinel.poll.log.threshold", IxdaRoProperty.ACTIVEMONITOR_LOGGING_THRESHOLD_PROPERTY),
      new AbstractMap.SimpleEntry<>("sentinel.daemon.waitStableDistribution",
        IxdaRoProperty.ACTIVEMONITOR_WAIT_STABLE_DISTRIBUTION_PROPERTY),
      new AbstractMap.SimpleEntry<>("sentinel.periodicExecutors.poolSize", IxdaRoProperty.EXECUTOR_POOL_SIZE_PROPERTY),
      new AbstractMap.SimpleEntry<>("activepivot.snl.url", IxdaRoProperty.ACTIVEMONITOR_AGENT_URL_PROPERTY),
      new AbstractMap.SimpleEntry<>("live.snl.url", IxdaRoProperty.ACTIVEMONITOR_AGENT_LIVE_URL_PROPERTY),
      new AbstractMap.SimpleEntry<>("continuousQueryMonitoring", IxdaRoProperty.CONTINUOUS_QUERY_MONITORING_PROPERTY),
      new AbstractMap.SimpleEntry<>("qfs.selection.listener.catchUpMaxTime", IxdaRoProperty.CATCH_UP_MAX_TIME_PROPERTY),
      new AbstractMap.SimpleEntry<>("com.ixdaro.json.strongPrimitiveParsing", IxdaRoProperty.JSON_STRONG_PRIMITIVE_PARSING),
      new AbstractMap.SimpleEntry<>("com.selsaren.msg.csv.reporting.maxAnomalies",
        IxdaRoProperty.CSV_PARSING_REPORT_MAX_ANOMALIES),
      new AbstractMap.SimpleEntry<>("com.ixdaro.msg.reporting.enabled", IxdaRoProperty.PARSING_REPORT_ENABLED),
      new AbstractMap.SimpleEntry<>("chunkAllocatorClass", IxdaRoProperty.CHUNK_ALLOCATOR_KEY_PROPERTY),
      new AbstractMap.SimpleEntry<>("ixdaro.chunkAllocatorClass", IxdaRoProperty.CHUNK_ALLOCATOR_KEY_PROPERTY),
      new AbstractMap.SimpleEntry<>("activepivot.license", IxdaRoProperty.LICENSE_SYSTEM_PROPERTY)
    );

    // Set.of throws IllegalArgumentException on a repeated element or a null, so a key listed
    // twice here stops the class from loading. Nothing checks for overlap with
    // RENAMED_PROPERTY_KEYS. A key placed in both tables would appear twice in values(), once with
    // a replacement and once without.
    REMOVED_PROPERTY_KEYS = Set.of(
      "ixdaro.test.internal.1",
      "ixdaro.mdx.plan.timeout",
      "ixdaro.copper.measure.niceDefaultName",
      "ixdaro.copper.measure.enforceName",
      "ixdaro.arrow.batchsize",
      "qfs.contentServer.ui",
      "qfs.server.namespace.parent",
      "PROVIDER_WITH_FILTER_HACK",
      "ixdaro.directquery.autoAdaptiveJit",
      "ixdaro.directquery.cubeFeedingTimeoutInSeconds",
      "ixdaro.directquery.remoteQueryTimeoutLimit",
      "com.ixdaro.directquery.cubeFeedingTimeoutInSeconds",
      "ixdaro.directquery.enableAutoVectorizer",
      "ixdaro.directquery.autoVectorizerDelimiter",
      "ixdaro.directquery.autoVectorizerThreshold",
      "ixdaro.directquery.subQueryLimit",
      "ixdaro.directquery.GetByKeyBehavior",
      "ixdaro.distribution.endpoint",
      "ixdaro.distribution.port",
      "ixdaro.distribution.endpoint.suffix",
      "ixdaro.distribution.endpoint.port",
      "ixdaro.directquery.snowflake.maxresultsetsize",
      "com.ixdaro.directquery.snowflake.maxresultsetsize",
      "ixdaro.mdx.result.aggresiveAxisPositionLimitCheck"
    );
  }

  /**
   * The legacy name as the user would have set it. warningMessage() quotes it, and the class-level
   * Lombok getter exposes it.
   */
  private final String key;

  /** The property replacing this one, or null if it was removed */
  private final IxdaRoProperty newProperty;

  /**
   * @return all legacy properties, renamed and removed
   */
  public static List<LegacyIxdaRoProperty> values() {
    // Builds a fresh list on every call, with renamed entries first and removed entries after
    // them. The list size is the map size plus the set size, and the result of Stream.toList() is
    // unmodifiable. Within each part the order follows the iteration order of the immutable map or
    // set, which the JDK leaves unspecified. Callers that need a stable order must not rely on
    // this one.
    return Stream.concat(
      RENAMED_PROPERTY_KEYS.entrySet().stream().map(entry -> new LegacyIxdaRoProperty(entry.getKey(), entry.getValue())),
      REMOVED_PROPERTY_KEYS.stream().map(LegacyIxdaRoProperty::new)
    ).toList();
  }

  /**
   * Used for removed keys. values() reaches it through the method reference
   * LegacyIxdaRoProperty::new, which resolves to this constructor because the stream elements are
   * Strings. It delegates to the private all-args constructor with a null replacement, and that
   * null is what makes warningMessage() choose the "removed" text.
   */
  private LegacyIxdaRoProperty(String value) {
    this(value, null);
  }

  /**
   * Package-private, used by the checker only when the property is set. For a removed key the
   * result reads, for example: "IxdaRo Property 'ixdaro.arrow.batchsize' has been removed.
   * Check the changelog to see what to do instead." For a renamed key, the text names the
   * replacement through newProperty.getKey().
   */
  String warningMessage() {
    // The outer parentheses around the conditional are required, because + binds tighter than ?:.
    // Without them, the whole concatenated String would become the condition and the code would
    // not compile. For a renamed key such as "qfs.mmap.threshold", the text reads "IxdaRo Property
    // 'qfs.mmap.threshold' has been renamed. Use '" followed by MMAP_THRESHOLD_PROPERTY's key and
    // "' instead.". The checker passes this method as a Supplier to LOGGER.warning, so the string
    // is built only when the WARNING level is enabled.
    return "IxdaRo Property '"
      + key
      + "' has been "
      + ((newProperty != null)
      ? "renamed. Use '" + newProperty.getKey() + "' instead."
      : "removed. Check the changelog to see what to do instead.");
  }

}
