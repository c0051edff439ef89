package com.torneno.common.config;

/**
 * The application's configuration objects: one object per type, made on first request (see
 * {@link SingletonRegistry} for how an interface finds its implementation).
 */
public final class ConfigObjectRepository {
  /**
   * A separate registry from ApplicationContextHolder's, so the same type asked of both gives two
   * objects.
   */
  private static final SingletonRegistry CONFIG_OBJECTS = new SingletonRegistry();

  private ConfigObjectRepository() {
  }

  public static <T> T getConfigObject(Class<T> type) {
    return CONFIG_OBJECTS.get(type);
  }
}
