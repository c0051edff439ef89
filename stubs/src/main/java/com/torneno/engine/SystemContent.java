/*
 * Stand-in for the system content that the platform installs: on an empty repository, it creates
 * the knowledge root, the rules root, and (outside both roots, so that no listing shows it) the
 * temporary documents knowledge center, which every user may write to and whose changes need no
 * approval, with the user pictures, cover photos and branding folders; the branding folder holds
 * the logo and the favicon (a blank 1x1 image each). Names are the message keys of
 * ArfFileFolderLocalizer, so they localize.
 */
package com.torneno.engine;

import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Creates the system content in an empty repository.
 */
final class SystemContent {
  private SystemContent() {
  }

  private static String admin() {
    return ServiceContextFactory.getAdministratorServiceContext().getName();
  }

  static void create(Repository repo) {
    Community knowledgeRoot = new Community();
    knowledgeRoot.setId(ContentConstants.KNOWLEDGE_ROOT);
    knowledgeRoot.setUuid("SYSTEM_KNOWLEDGE_ROOT");
    add(repo, knowledgeRoot, "system.root.knowledge", null, false);
    Folder rulesRoot = new Folder();
    rulesRoot.setSubtype(Integer.valueOf(1));
    rulesRoot.setUuid("SYSTEM_RULES_ROOT");
    add(repo, rulesRoot, "system.root.rules", null, false);
    KnowledgeCenter temporary = new KnowledgeCenter();
    temporary.setUuid("SYSTEM_KC_TEMPORARY_DOCS_KC");
    temporary.setSecurity(1);
    Long kc = add(repo, temporary, "system.kc.temporaryDocuments", null, true);
    ContentEngine.openToAll(repo, repo.item(kc));
    folder(repo, "SYSTEM_FOLDER_USER_PICTURES", "system.folder.userPictures", kc);
    folder(repo, "SYSTEM_FOLDER_COVER_PHOTOS", "system.folder.coverPhotos", kc);
    Long branding = folder(repo, "SYSTEM_CUSTOM_BRANDING_ROOT_FOLDER", "system.folder.branding", kc);
    image(repo, "SYSTEM_CUSTOM_BRANDING_LOGO_IMAGE", "logo", branding);
    image(repo, "SYSTEM_CUSTOM_BRANDING_FAVICON_IMAGE", "favicon", branding);
  }

  private static Long folder(Repository repo, String uuid, String key, Long parent) {
    KnowledgeFolder folder = new KnowledgeFolder();
    folder.setUuid(uuid);
    return add(repo, folder, key, parent, true);
  }

  private static Long add(Repository repo, Content item, String key, Long parent, boolean described) {
    item.setName(key);
    item.setDescription(described ? key + ".description" : null);
    item.setParent(parent);
    item.setCreator(admin());
    return repo.add(item);
  }

  private static void image(Repository repo, String uuid, String name, Long parent) {
    Long id = Long.valueOf(repo.nextId());
    File file = ContentEngine.fileOf(id, "png");
    try {
      ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", file);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
    Document doc = new Document(parent, name, "png");
    doc.setId(id);
    doc.setUuid(uuid);
    doc.setCreator(admin());
    doc.setSize((int) file.length());
    doc.setInternalFilename(file.getPath());
    doc.setVersionId(Integer.valueOf(0));
    repo.add(doc);
  }
}
