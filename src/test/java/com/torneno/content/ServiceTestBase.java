package com.torneno.content;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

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

  /**
   * Creates the item as the administrator.
   */
  protected static Long create(Content c, String name, Long parent) throws Exception {
    c.setName(name);
    c.setParent(parent);
    return ecs(admin()).create(c, ContentConstants.UNIQUE_NONE);
  }

  protected static ExtendedContentService ecs(ServiceContext sc) {
    return (ExtendedContentService) ServiceLocator.getService(sc, ExtendedContentService.SERVICE_NAME);
  }
}
