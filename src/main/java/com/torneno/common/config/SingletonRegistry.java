package com.torneno.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Makes one object per requested type, on first request, with its public no-argument
 * constructor. For an interface or abstract class, {@value #IMPLEMENTATIONS_FILE} (next to this
 * class) names the class to make: {@code requested.type.Name=implementing.class.Name}.
 */
public final class SingletonRegistry {
  static final String IMPLEMENTATIONS_FILE = "implementations.properties";

  /**
   * Loaded once for all registries. A missing file means no mappings. An unreadable one throws,
   * which fails this class's initialization.
   */
  private static final Properties IMPLEMENTATIONS = loadImplementations();

  private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

  /**
   * All registries share one lock, held while an object is made, so that a constructor may itself
   * ask a registry for an object.
   */
  public <T> T get(Class<T> type) {
    // The lock is reentrant, so a nested request from a constructor goes through. Other threads'
    // requests wait while an object is made.
    synchronized (SingletonRegistry.class) {
      Object object = objects.get(type);
      if (object == null) {
        object = create(type);
        // Stored only after construction returns. A failing constructor stores nothing, so the
        // next request tries again.
        objects.put(type, object);
      }
      return type.cast(object);
    }
  }

  private static Object create(Class<?> type) {
    Class<?> implementation = type;
    // Keyed by the requested type's full name. A concrete class with no entry is made as itself.
    String implementationName = IMPLEMENTATIONS.getProperty(type.getName());
    if (implementationName != null) {
      try {
        // Trimmed, so trailing blanks in the file do not break the lookup. Passing true runs the
        // class's static initializers.
        implementation = Class.forName(implementationName.trim(), true, SingletonRegistry.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("The implementation of " + type.getName() + " named in " + IMPLEMENTATIONS_FILE + " is missing: "
            + implementationName, e);
      }
      // Checked before construction, so a mapped class of the wrong type is never instantiated.
      if (!type.isAssignableFrom(implementation)) {
        throw new IllegalStateException(implementationName + " named in " + IMPLEMENTATIONS_FILE + " is not a " + type.getName());
      }
    }
    // Also reached when the mapping itself names an interface or abstract class.
    if (implementation.isInterface() || Modifier.isAbstract(implementation.getModifiers())) {
      throw new IllegalStateException("No implementation of " + type.getName() + " is named in " + IMPLEMENTATIONS_FILE);
    }
    return newInstance(implementation, new Class<?>[0]);
  }

  /**
   * Makes an object with its public constructor of the given parameter types. An exception that
   * the constructor throws comes out as thrown, a checked one wrapped in an IllegalStateException.
   */
  public static Object newInstance(Class<?> type, Class<?>[] parameterTypes, Object... args) {
    try {
      // getConstructor finds public constructors only; a non-public one ends in the catch below.
      return type.getConstructor(parameterTypes).newInstance(args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // Unwrapped, so callers see the constructor's own exception rather than
      // InvocationTargetException.
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException("Cannot create " + type.getName(), cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName() + " with a public constructor taking "
          + Arrays.toString(parameterTypes), e);
    }
  }

  private static Properties loadImplementations() {
    Properties properties = new Properties();
    try (InputStream in = SingletonRegistry.class.getResourceAsStream(IMPLEMENTATIONS_FILE)) {
      if (in != null) {
        properties.load(in);
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + IMPLEMENTATIONS_FILE, e);
    }
    return properties;
  }
}
