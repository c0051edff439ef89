/*
 * Checks how getAppianObjects returns the imageUrl and editLink properties stored on items. add
 * creates each item as the administrator with at most one attribute, and get fetches one property
 * by uuid, reading the uri out of a link dictionary. Stored paths come back under /suite, and
 * links that name an application or content become opaque design links. An item with no value, or
 * a link with none of the expected keys, makes the call throw.
 */
package com.torneno.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.server.fn.object.AppianObjectRuntimeException;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.util.Collections;

import org.junit.Test;

/**
 * getAppianObjects: imageUrl put under the link root, editLink made a safe link by the kind of link
 * stored; missing ones refused.
 */
public class ObjectListingLinksTest extends ServiceTestBase {

  private static void add(Content c, String uuid, Long parent, String attribute, Object value) throws Exception {
    c.setName(uuid);
    c.setUuid(uuid);
    c.setParent(parent);
    // A null attribute creates the item with no stored property, which the refusal test needs.
    if (attribute != null) {
      c.getAttributes().put(attribute, value);
    }
    ecs(admin()).create(c, ContentConstants.UNIQUE_NONE);
  }

  private static void kc(String uuid, String attribute, Object value) throws Exception {
    add(new KnowledgeCenter(), uuid, ContentConstants.KNOWLEDGE_ROOT, attribute, value);
  }

  private static Object get(String property, String uuid) {
    // Asks for exactly one uuid and one property, with every other filter null.
    Value<Dictionary>[] found = ecs(admin()).getAppianObjects(null, new String[] { uuid }, null, null, null, null, null, null, property).getValue();
    assertEquals(1, found.length);
    Object v = found[0].getValue().getValue(property).getValue();
    // A link comes back as a dictionary, so its uri is returned; plain values such as imageUrl are
    // returned as they are.
    return v instanceof Dictionary ? ((Dictionary) v).getValue("uri").getValue() : v;
  }

  private static String opaque(ContentUuidWithType.ContentType type, String uuid, int version) {
    // Builds the opaque token that the expected design links end with.
    return new OpaqueUrlBuilder().makeContentUuidWithTypeOpaque(new ContentUuidWithType(type, uuid, version));
  }

  @Test
  public void imageUrlAndEditLinksAreRewritten() throws Exception {
    Content rule = new Content();
    rule.setType(ContentConstants.TYPE_RULE);
    rule.setSubtype(1); // freeform
    // The stored uri /stored is not what comes back: a rule gets a design link to its current
    // version instead.
    add(rule, "links-rule", ecs(admin()).getIdByUuid("SYSTEM_RULES_ROOT"), "editLink", Collections.singletonMap("uri", "/stored"));
    kc("links-image", "imageUrl", "/img/kc.png");
    kc("links-uri", "editLink", Collections.singletonMap("uri", "/edit/kc"));
    kc("links-app", "editLink", Collections.singletonMap("application", "x"));
    kc("links-content", "editLink", Collections.singletonMap("content", 2));
    kc("links-nouri", "editLink", Collections.singletonMap("uri", null));
    // The stored image path gains the /suite prefix.
    assertEquals("/suite/img/kc.png", get("imageUrl", "links-image"));
    assertEquals("/suite/design/" + opaque(ContentUuidWithType.ContentType.RULE, "links-rule", ContentConstants.VERSION_CURRENT), get("editLink", "links-rule"));
    // A link stored with a uri keeps that path under /suite.
    assertEquals("/suite/edit/kc", get("editLink", "links-uri"));
    // An application key gives a design link for the item as an application at version -1.
    assertEquals("/suite/design/" + opaque(ContentUuidWithType.ContentType.APPLICATION, "links-app", -1), get("editLink", "links-app"));
    // A content key gives a folder design link at the current version.
    assertEquals("/suite/design/" + opaque(ContentUuidWithType.ContentType.FOLDER, "links-content", ContentConstants.VERSION_CURRENT),
        get("editLink", "links-content"));
    // A link whose uri is null comes back as null rather than throwing.
    assertNull(get("editLink", "links-nouri"));
  }

  @Test
  public void missingLinksAreRefused() throws Exception {
    kc("links-bare", null, null);
    kc("links-odd", "editLink", Collections.singletonMap("other", "x"));
    // Each case holds the property, the uuid and the suffix of the expected message. An absent
    // value names only the property; a link without a uri adds " uri".
    for (String[] c : new String[][] { { "imageUrl", "links-bare", "" }, { "editLink", "links-bare", "" }, { "editLink", "links-odd", " uri" } }) {
      try {
        get(c[0], c[1]);
        fail(c[0] + " of " + c[1]);
      } catch (AppianObjectRuntimeException e) {
        assertEquals("Cannot return null " + c[0] + c[2], e.getMessage());
      }
    }
  }
}
