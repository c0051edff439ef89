package com.torneno.ix.binding;

import com.torneno.ix.Type;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;

/**
 * Resolves the uuids of objects, as import and export refer to them, to the objects' local ids,
 * seen with the rights of one context.
 */
public class BinderFacade {

  private final ServiceContext sc;

  public BinderFacade(ServiceContext sc) {
    this.sc = sc;
  }

  /**
   * The local id of the object of the kind with the uuid (a Long for content).
   *
   * @throws UnresolvedException when no such object exists
   */
  public Object getIdFromUuid(Type type, String uuid) throws UnresolvedException {
    Object id;
    // Only content can be resolved. Any kind without a case here is reported as unresolved.
    switch (type) {
      case CONTENT:
        id = ServiceLocator.getContentService(sc).getIdByUuid(uuid);
        break;
      default:
        throw new UnresolvedException("Objects of the kind " + type + " cannot be resolved");
    }
    // A null id from the content service becomes a checked exception, so callers never receive a
    // null id.
    if (id == null) {
      throw new UnresolvedException("No " + type + " object has the uuid " + uuid);
    }
    return id;
  }
}
