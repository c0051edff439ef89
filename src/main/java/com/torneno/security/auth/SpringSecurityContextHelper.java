package com.torneno.security.auth;

import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.concurrent.Callable;

/**
 * Holds the current user of each thread, as a ServiceContext, and runs code as the
 * administrator.
 */
public final class SpringSecurityContextHelper {
  /**
   * Holds one context per thread. A thread that serves several requests keeps the last value until
   * it is set to null.
   */
  private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

  private SpringSecurityContextHelper() {
  }

  /**
   * The current user of the thread, or null when none is set.
   */
  public static ServiceContext getCurrentServiceContext() {
    return CURRENT.get();
  }

  /**
   * Makes the given context the current user of the thread; null clears it.
   */
  public static void setCurrentServiceContext(ServiceContext sc) {
    if (sc == null) {
      // remove, rather than set(null), drops the thread's entry entirely.
      CURRENT.remove();
    } else {
      CURRENT.set(sc);
    }
  }

  /**
   * Runs the argument with the administrator as the current user, then restores the previous
   * one.
   */
  public static void runAsAdmin(Runnable r) {
    // The previous context, possibly null, is restored in finally. Nested calls and failures
    // therefore leave the caller's user in place.
    ServiceContext previous = CURRENT.get();
    setCurrentServiceContext(ServiceContextFactory.getAdministratorServiceContext());
    try {
      r.run();
    } finally {
      setCurrentServiceContext(previous);
    }
  }

  /**
   * Runs the argument with the administrator as the current user, then restores the previous one,
   * and returns its result. A checked exception of the argument comes wrapped in an
   * AppianRuntimeException.
   */
  public static <T> T runAsAdmin(Callable<T> c) {
    ServiceContext previous = CURRENT.get();
    setCurrentServiceContext(ServiceContextFactory.getAdministratorServiceContext());
    try {
      return c.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new AppianRuntimeException(e);
    } finally {
      setCurrentServiceContext(previous);
    }
  }
}
