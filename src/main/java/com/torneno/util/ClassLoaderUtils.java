package com.torneno.util;

/**
 * Loads classes named in configuration.
 */
public final class ClassLoaderUtils {

  private ClassLoaderUtils() {
  }

  /**
   * The named class, loaded and initialized by the thread's context class loader, else by this
   * class's (so classes of the web app are found).
   */
  public static Class loadClassFromClasspath(String className) throws ClassNotFoundException {
    // Falls back to this class's loader for threads whose context loader is null.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = ClassLoaderUtils.class.getClassLoader();
    }
    // true initializes the class, so its static initializers run here.
    return Class.forName(className, true, loader);
  }
}
