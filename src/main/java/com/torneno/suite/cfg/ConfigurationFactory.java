package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.common.config.SingletonRegistry;

/**
 * Gives the configuration objects: one per class, made on first request with its public
 * no-argument constructor.
 */
public final class ConfigurationFactory {
  private static final SingletonRegistry CONFIGURATIONS = new SingletonRegistry();

  private ConfigurationFactory() {
  }

  /**
   * Every caller asking for the same class gets the one instance, made on the first request.
   */
  public static <T extends AbstractConfiguration> T getConfiguration(Class<T> type) {
    return CONFIGURATIONS.get(type);
  }
}
