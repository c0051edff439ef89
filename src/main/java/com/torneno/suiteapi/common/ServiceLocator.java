package com.torneno.suiteapi.common;

import com.torneno.common.config.SingletonRegistry;
import com.torneno.kougar.mapper.exceptions.UndeclaredException;
import com.torneno.kougar.services.HybridServiceJavaComponent;
import com.torneno.services.ContextSensitiveService;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.collaboration.CommunityService;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.collaboration.StatisticsService;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.forums.DiscussionMetadataCoreService;
import com.torneno.suiteapi.personalization.GroupService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Hands out the platform services by name, for a service context.
 * <p>
 * A service is a hybrid: a {@link Proxy} of its interface. A call goes to the service's Java
 * component where the component has a public method of the same name and parameter types, else
 * to the engine, the platform server behind the service. The engine is a stand-in class reached
 * through a second proxy of the interface, which finds the stand-in's public method of the same
 * name and parameter types, so the stand-in need only hold the methods that are called. Each
 * service object makes its component and its stand-in once, on first use, for its context: the
 * component gets {@code setServiceContext(sc)} and {@code setKougarService(engine)}, the stand-in
 * is made with its constructor taking the ServiceContext. Exceptions thrown inside reach the
 * caller as thrown; a checked one that the interface method does not declare comes as an
 * {@link UndeclaredException}.
 * <p>
 * The services are listed in {@value #SERVICES_FILE} next to this class: for each service name,
 * {@code name.interface} (required), {@code name.component} and {@code name.standin} (both
 * optional).
 */
public final class ServiceLocator {
  private static final Logger LOG = Logger.getLogger(ServiceLocator.class);

  static final String SERVICES_FILE = "services.properties";

  private static final String CONTENT_SERVICE = "content-service";
  private static final String KNOWLEDGE_CENTER_SERVICE = "collaboration-knowledge-center-service";
  private static final String COMMUNITY_SERVICE = "collaboration-community-service";
  private static final String FOLDER_SERVICE = "collaboration-folder-service";
  private static final String STATISTICS_SERVICE = "collaboration-statistics-service";
  private static final String DISCUSSION_METADATA_CORE_SERVICE = "forums-discussion-metadata-core-service";
  private static final String GROUP_SERVICE = "personalization-group-service";

  /**
   * Read once when the class initializes. A missing or unreadable file fails that initialization,
   * and every later use of ServiceLocator fails too.
   */
  private static final Map<String, ServiceDefinition> DEFINITIONS = loadDefinitions();

  private ServiceLocator() {
  }

  /**
   * The service registered under the given name, acting for the given context.
   *
   * @throws IllegalArgumentException when no service has that name
   */
  public static Object getService(ServiceContext sc, String serviceName) {
    // A null context is rejected before any service object is made for it.
    if (sc == null) {
      throw new IllegalArgumentException("A service context is needed for service " + serviceName);
    }
    ServiceDefinition definition = DEFINITIONS.get(serviceName);
    if (definition == null) {
      throw new IllegalArgumentException("Unknown service: " + serviceName);
    }
    // A new service object on every call; nothing is cached per context, so each object makes its
    // own component and standin.
    return definition.newService(sc);
  }

  public static ContentService getContentService(ServiceContext sc) {
    return (ContentService) getService(sc, CONTENT_SERVICE);
  }

  public static KnowledgeCenterService getKnowledgeCenterService(ServiceContext sc) {
    return (KnowledgeCenterService) getService(sc, KNOWLEDGE_CENTER_SERVICE);
  }

  public static CommunityService getCommunityService(ServiceContext sc) {
    return (CommunityService) getService(sc, COMMUNITY_SERVICE);
  }

  public static FolderService getFolderService(ServiceContext sc) {
    return (FolderService) getService(sc, FOLDER_SERVICE);
  }

  public static StatisticsService getStatisticsService(ServiceContext sc) {
    return (StatisticsService) getService(sc, STATISTICS_SERVICE);
  }

  public static DiscussionMetadataCoreService getDiscussionMetadataCoreService(ServiceContext sc) {
    return (DiscussionMetadataCoreService) getService(sc, DISCUSSION_METADATA_CORE_SERVICE);
  }

  public static GroupService getGroupService(ServiceContext sc) {
    return (GroupService) getService(sc, GROUP_SERVICE);
  }

  /**
   * The administrator's context, as {@link ServiceContextFactory#getAdministratorServiceContext()}
   * gives it.
   */
  public static ServiceContext getAdministratorServiceContext() {
    // Made afresh on each call from the system property.
    return ServiceContextFactory.getAdministratorServiceContext();
  }

  private static Map<String, ServiceDefinition> loadDefinitions() {
    Properties properties = new Properties();
    // Resolved relative to this class's package, so the file must sit beside the class on the
    // classpath.
    try (InputStream in = ServiceLocator.class.getResourceAsStream(SERVICES_FILE)) {
      if (in == null) {
        throw new IllegalStateException("Missing " + SERVICES_FILE + " next to " + ServiceLocator.class.getName());
      }
      properties.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + SERVICES_FILE, e);
    }
    Map<String, ServiceDefinition> definitions = new HashMap<String, ServiceDefinition>();
    for (String key : properties.stringPropertyNames()) {
      // Only keys ending in .interface define a service. A .component or .standin key without one
      // is ignored.
      if (key.endsWith(".interface")) {
        // Example: collaboration-folder-service.interface gives the name
        // collaboration-folder-service.
        String name = key.substring(0, key.length() - ".interface".length());
        // Blank component and standin values count as absent. A blank interface value fails only
        // on first use, in loadClass.
        definitions.put(name, new ServiceDefinition(name, properties.getProperty(key).trim(),
            trimToNull(properties.getProperty(name + ".component")), trimToNull(properties.getProperty(name + ".standin"))));
      }
    }
    // Unmodifiable, so lookups from many threads need no lock.
    return Collections.unmodifiableMap(definitions);
  }

  private static String trimToNull(String s) {
    return s == null || s.trim().isEmpty() ? null : s.trim();
  }

  private static Class<?> loadClass(String className) {
    try {
      // Initializes the class, using this class's loader rather than the caller's.
      return Class.forName(className, true, ServiceLocator.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class " + className + " named in " + SERVICES_FILE + " is missing", e);
    }
  }

  private static String describe(Method method) {
    StringBuilder sb = new StringBuilder(method.getName()).append('(');
    Class<?>[] types = method.getParameterTypes();
    for (int i = 0; i < types.length; i++) {
      // Simple names only, e.g. getFolder(Long).
      sb.append(i == 0 ? "" : ", ").append(types[i].getSimpleName());
    }
    return sb.append(')').toString();
  }

  /**
   * Calls the method on the target and lets an exception thrown inside reach the caller as it
   * was thrown; a checked exception that the service method does not declare is wrapped in an
   * UndeclaredException.
   */
  private static Object invokeUnwrapped(String serviceName, Method serviceMethod, Object target, Method targetMethod, Object[] args) throws Throwable {
    try {
      // args is null for a method without parameters, which Method.invoke accepts.
      return targetMethod.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Throws the target's own exception instead of the reflection wrapper, so the caller's catch
      // clauses still match.
      throw declaredOrWrapped(serviceName, serviceMethod, e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot call " + targetMethod + " for service " + serviceName, e);
    }
  }

  private static Throwable declaredOrWrapped(String serviceName, Method serviceMethod, Throwable t) {
    // Unchecked exceptions pass as they are, since a proxy may throw them from any method.
    if (t instanceof RuntimeException || t instanceof Error) {
      return t;
    }
    // A subclass of a declared type also counts as declared.
    for (Class<?> declared : serviceMethod.getExceptionTypes()) {
      if (declared.isInstance(t)) {
        return t;
      }
    }
    // Without this wrapping, a proxy throwing an undeclared checked exception would reach the
    // caller as UndeclaredThrowableException.
    return new UndeclaredException("Service " + serviceName + " threw an exception that " + describe(serviceMethod) + " does not declare", t);
  }

  /**
   * Answers the methods of java.lang.Object on a service proxy; null for any other method.
   */
  private static Object objectMethod(Object proxy, Method method, Object[] args, String description) {
    // Object's methods never reach the component or standin, so neither needs to implement them.
    if (method.getDeclaringClass() != Object.class) {
      return null;
    }
    switch (method.getName()) {
      case "equals":
        // Two service objects are equal only when they are the same proxy, even for the same
        // context and service.
        return Boolean.valueOf(proxy == args[0]);
      case "hashCode":
        return Integer.valueOf(System.identityHashCode(proxy));
      default:
        // Only toString is left here, since Proxy dispatches only equals, hashCode and toString
        // among Object's methods.
        return description;
    }
  }

  /**
   * One entry of the services file, with the classes it names loaded on first use and the
   * method lookups cached.
   */
  private static final class ServiceDefinition {
    private final String name;
    private final String interfaceName;
    private final String componentName;
    private final String standInName;
    /**
     * Loaded lazily and published through volatile. Two threads may both load a class, but the
     * same loader gives the same Class.
     */
    private volatile Class<?> serviceInterface;
    private volatile Class<?> componentClass;
    private volatile Class<?> standInClass;
    /**
     * Optional records a miss too, so a missing method is looked up only once; ConcurrentHashMap
     * allows no null values.
     */
    private final Map<Method, Optional<Method>> componentMethods = new ConcurrentHashMap<Method, Optional<Method>>();
    private final Map<Method, Optional<Method>> standInMethods = new ConcurrentHashMap<Method, Optional<Method>>();

    ServiceDefinition(String name, String interfaceName, String componentName, String standInName) {
      this.name = name;
      this.interfaceName = interfaceName;
      this.componentName = componentName;
      this.standInName = standInName;
    }

    Object newService(ServiceContext sc) {
      // Loading the interface here makes a bad interface entry fail in getService.
      Class<?> iface = serviceInterface();
      // One engine per service object, so the hybrid and the component reach the same standin.
      EngineHandler engine = new EngineHandler(this, sc);
      // The component gets this engine proxy, not the hybrid, so its calls to the engine never
      // route back into the component.
      Object engineProxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, engine);
      return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new HybridHandler(this, sc, engine, engineProxy));
    }

    Class<?> serviceInterface() {
      if (serviceInterface == null) {
        Class<?> c = loadClass(interfaceName);
        // Proxy accepts only interfaces.
        if (!c.isInterface()) {
          throw new IllegalStateException("Service " + name + ": " + interfaceName + " is not an interface");
        }
        serviceInterface = c;
      }
      return serviceInterface;
    }

    Class<?> componentClass() {
      // Without a component, this returns null and every call goes to the engine.
      if (componentName != null && componentClass == null) {
        componentClass = loadClass(componentName);
      }
      return componentClass;
    }

    Class<?> standInClass() {
      if (standInName != null && standInClass == null) {
        standInClass = loadClass(standInName);
      }
      return standInClass;
    }

    /**
     * The component's public method of the same name and parameter types, or null where the call
     * goes to the engine.
     */
    Method componentMethod(Method serviceMethod) {
      Class<?> c = componentClass();
      if (c == null) {
        return null;
      }
      Optional<Method> found = componentMethods.get(serviceMethod);
      // Two threads may both compute a missing entry; both store the same answer.
      if (found == null) {
        found = Optional.ofNullable(findPublicMethod(c, serviceMethod));
        componentMethods.put(serviceMethod, found);
      }
      return found.orElse(null);
    }

    /**
     * The stand-in's public method of the same name and parameter types.
     *
     * @throws UnsupportedOperationException when the service has no stand-in or it lacks the method
     */
    Method standInMethod(Method serviceMethod) {
      Class<?> c = standInClass();
      // This fails per call, not at lookup, so a service without a standin still serves the
      // methods its component has.
      if (c == null) {
        throw new UnsupportedOperationException("Service " + name + " has no engine configured to serve " + describe(serviceMethod));
      }
      Optional<Method> found = standInMethods.get(serviceMethod);
      if (found == null) {
        found = Optional.ofNullable(findPublicMethod(c, serviceMethod));
        standInMethods.put(serviceMethod, found);
      }
      if (!found.isPresent()) {
        throw new UnsupportedOperationException("The engine of service " + name + " (" + c.getName() + ") does not serve " + describe(serviceMethod));
      }
      return found.get();
    }

    private static Method findPublicMethod(Class<?> c, Method serviceMethod) {
      try {
        // getMethod finds public methods only, inherited ones included. Parameter types must match
        // exactly, and the return type is not compared.
        Method m = c.getMethod(serviceMethod.getName(), serviceMethod.getParameterTypes());
        // A static method with the same signature does not count as a match.
        return Modifier.isStatic(m.getModifiers()) ? null : m;
      } catch (NoSuchMethodException e) {
        return null;
      }
    }

    Object newComponent(ServiceContext sc, Object engineProxy) {
      // Made without arguments; it gets the context through setServiceContext before any service
      // call reaches it.
      Object component = instantiate(componentClass(), null);
      if (component instanceof ContextSensitiveService) {
        ((ContextSensitiveService) component).setServiceContext(sc);
      }
      if (component instanceof HybridServiceJavaComponent) {
        @SuppressWarnings("unchecked")
        HybridServiceJavaComponent<Object> hybrid = (HybridServiceJavaComponent<Object>) component;
        // The component gets the engine proxy, through which its calls go to the standin.
        hybrid.setKougarService(engineProxy);
      }
      return component;
    }

    Object newStandIn(ServiceContext sc) {
      // Unlike the component, the standin gets the context in its constructor.
      return instantiate(standInClass(), sc);
    }

    /**
     * Makes an object with its no-argument constructor, or with its constructor taking the
     * ServiceContext when one is given.
     */
    private Object instantiate(Class<?> c, ServiceContext sc) {
      return sc == null ? SingletonRegistry.newInstance(c, new Class<?>[0])
          : SingletonRegistry.newInstance(c, new Class<?>[] { ServiceContext.class }, sc);
    }
  }

  /**
   * The engine side of one service object: calls go to the stand-in, made on first use.
   */
  private static final class EngineHandler implements InvocationHandler {
    private final ServiceDefinition definition;
    private final ServiceContext sc;
    /**
     * Set only under the lock of standIn(), so it is made at most once per service object.
     */
    private Object standIn;

    EngineHandler(ServiceDefinition definition, ServiceContext sc) {
      this.definition = definition;
      this.sc = sc;
    }

    private synchronized Object standIn() {
      if (standIn == null) {
        standIn = definition.newStandIn(sc);
      }
      return standIn;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Object methods are answered first, so even a service without a standin has equals,
      // hashCode and toString.
      Object answer = objectMethod(proxy, method, args, "engine of " + definition.name + " for " + sc.getName());
      if (answer != null) {
        return answer;
      }
      // Looked up before the standin is made, so a method it does not serve fails without
      // constructing the standin.
      Method target = definition.standInMethod(method);
      // Guarded so the arguments are not formatted when debug is off.
      if (LOG.isDebugEnabled()) {
        LOG.debug(definition.name + " engine: " + describe(method) + " for " + sc.getName() + " " + Arrays.toString(args));
      }
      return invokeUnwrapped(definition.name, method, standIn(), target, args);
    }
  }

  /**
   * The service object the caller holds: calls go to the component where it has the method,
   * else to the engine.
   */
  private static final class HybridHandler implements InvocationHandler {
    private final ServiceDefinition definition;
    private final ServiceContext sc;
    private final EngineHandler engine;
    private final Object engineProxy;
    /**
     * Set only under the lock of component(), on the first call the component serves.
     */
    private Object component;

    HybridHandler(ServiceDefinition definition, ServiceContext sc, EngineHandler engine, Object engineProxy) {
      this.definition = definition;
      this.sc = sc;
      this.engine = engine;
      this.engineProxy = engineProxy;
    }

    private synchronized Object component() {
      if (component == null) {
        component = definition.newComponent(sc, engineProxy);
      }
      return component;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Object answer = objectMethod(proxy, method, args, definition.name + " for " + sc.getName());
      if (answer != null) {
        return answer;
      }
      // The component wins whenever it has the method; otherwise the engine serves the call.
      Method target = definition.componentMethod(method);
      if (target != null) {
        return invokeUnwrapped(definition.name, method, component(), target, args);
      }
      // Calls the engine handler directly with the engine proxy, the same as a call made through
      // that proxy.
      return engine.invoke(engineProxy, method, args);
    }
  }
}
