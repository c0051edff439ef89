package com.torneno.common.config;

/**
 * The application's shared beans: one object per type, made on first request (see
 * {@link SingletonRegistry} for how an interface finds its implementation).
 */
public final class ApplicationContextHolder {
  /**
   * Its own registry: a type has one bean here, apart from any ConfigObjectRepository object of
   * the same type.
   */
  private static final SingletonRegistry BEANS = new SingletonRegistry();

  private ApplicationContextHolder() {
  }

  public static <T> T getBean(Class<T> type) {
    return BEANS.get(type);
  }
}
