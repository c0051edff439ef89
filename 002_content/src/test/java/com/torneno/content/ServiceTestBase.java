package com.torneno.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Service tests run on the stand-ins of the platform servers, over a fresh data directory per
 * test class; users are those of stubs/realm.properties.
 */
public abstract class ServiceTestBase {
  @ClassRule
  public static final TemporaryFolder DATA = new TemporaryFolder();

  @BeforeClass
  public static void useFreshDataDirectory() {
    System.setProperty("torneno.data.dir", DATA.getRoot().getPath());
  }

  protected static ServiceContext admin() {
    return ServiceLocator.getAdministratorServiceContext();
  }

  protected static ServiceContext user(String name) {
    return new ServiceContext(name, Locale.ENGLISH);
  }

  protected static ExtendedContentService ecs(ServiceContext sc) {
    return (ExtendedContentService) ServiceLocator.getService(sc, ExtendedContentService.SERVICE_NAME);
  }
}
