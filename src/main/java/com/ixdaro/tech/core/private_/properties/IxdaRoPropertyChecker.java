package com.ixdaro.tech.core.private_.properties;

import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.ixdaro.tech.core.api.properties.IIxdaRoPropertyResolver;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Class checking if the user has set renamed or removed properties.
 */
@AllArgsConstructor
public class IxdaRoPropertyChecker {

  private static final Logger LOGGER = Logger.getLogger(IxdaRoPropertyChecker.class.getName());

  private final IIxdaRoPropertyResolver resolver;

  /**
   * Checks if the user has set legacy properties, logs a warning for each of them and collects
   * the values of the renamed ones.
   *
   * @param resolver A property resolver
   * @return A map containing the new properties.
   */
  public static Map<IxdaRoProperty, Object> checkAll(@NonNull IIxdaRoPropertyResolver resolver) {
    return new IxdaRoPropertyChecker(resolver).logAndFetch(LegacyIxdaRoProperty.values());
  }

  private Map<IxdaRoProperty, Object> logAndFetch(@NonNull List<LegacyIxdaRoProperty> props) {
    // Several legacy keys share one new property, and renamed entries arrive in unspecified order.
    // When two such keys are both set, the value kept is the one put last.
    final Map<IxdaRoProperty, Object> map = new EnumMap<>(IxdaRoProperty.class);
    props.forEach(p -> {
      final Object value = resolver.fetch(p);
      if (value != null) {
        // Removed keys are warned about too but add no entry. If no legacy key is set, the
        // returned map is empty.
        LOGGER.warning(p::warningMessage);
        final IxdaRoProperty newProp = p.getNewProperty();
        if (newProp != null) {
          map.put(newProp, value);
        }
      }
    });
    return map;
  }

}
