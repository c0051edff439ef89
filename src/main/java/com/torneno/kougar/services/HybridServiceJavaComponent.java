package com.torneno.kougar.services;

/**
 * The Java side of a hybrid service: it holds the methods that run in Java and reaches the rest
 * of the service, the platform server (the engine), through the object given here.
 *
 * @param <T> the service interface
 */
public interface HybridServiceJavaComponent<T> {
  /**
   * Gives the component the engine-side implementation that it calls for the service's other
   * methods.
   */
  void setKougarService(T kougarImpl);
}
