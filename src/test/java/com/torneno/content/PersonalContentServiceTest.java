/*
 * Covers a user's personal knowledge center, user space and photos through ExtendedContentService
 * as alice, bob and the administrator. The personal center exists after the first call that asks
 * for it. Moving it into a community turns it into a community center, and the next request makes
 * the user a new personal one. Photos start as transient deactivated uploads into the temporary
 * documents knowledge center, and setting one as an avatar or cover photo makes it active. The
 * next photo of the same kind is stored as a new version of the first.
 */
package com.torneno.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torneno.content.exceptions.InvalidImageFileExtensionException;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * A user's own content: the personal knowledge center, created on first access and a community
 * knowledge center once moved into a community; the user space; photos, which a transient
 * deactivated upload becomes (the first one a document of its own, a later one a new version).
 */
public class PersonalContentServiceTest extends ServiceTestBase {
  /**
   * Boxed so they compare equal to getType() inside the lists asserted below.
   */
  private static final Integer PERSONAL = Integer.valueOf(ContentConstants.TYPE_PERSONAL_KC);
  private static final Integer COMMUNITY_KC = Integer.valueOf(ContentConstants.TYPE_COMMUNITY_KC);

  @Test
  public void thePersonalKnowledgeCenterIsCreatedOnFirstAccess() throws Exception {
    ExtendedContentService alice = ecs(user("alice"));
    Long id = alice.getPersonalId();
    Content kc = alice.getPersonal();
    // Four values in one assertion: the id, the personal type, alice as creator, and bit 8 of the
    // visibility, which is set on a personal center.
    assertEquals(Arrays.asList(id, PERSONAL, "alice", 8), Arrays.asList(kc.getId(), kc.getType(), kc.getCreator(), kc.getVisibility() & 8));
    // alice belongs to no team here, so only her personal center is listed.
    assertArrayEquals(new Long[] { id }, alice.getPersonalAndTeamsIds(null));
    assertEquals(id, alice.getPersonalAndTeams(null)[0].getId());
    ResultPage page = ecs(admin()).getPersonalAndTeamsPaging(null, 0, 10, null, null);
    // The first page, asked for as the administrator, starts with the administrator's own center.
    assertEquals("administrator", ((Content) page.getResults()[0]).getCreator());
  }

  @Test
  public void aMovedPersonalKnowledgeCenterBecomesACommunityOne() throws Exception {
    ExtendedContentService admin = ecs(admin());
    Community c = new Community();
    c.setName("target");
    c.setParent(ContentConstants.KNOWLEDGE_ROOT);
    Long community = admin.create(c, ContentConstants.UNIQUE_NONE);
    ExtendedContentService bob = ecs(user("bob"));
    Content personal = bob.getPersonal();
    try {
      // bob owns the personal center but not the community, so the move is refused and the center
      // stays personal.
      bob.moveKnowledgeCenter(personal.getId(), community);
      fail("bob may not change the community");
    } catch (PrivilegeException expected) {
      assertEquals(PERSONAL, bob.getContent(personal.getId()).getType());
    }
    admin.moveKnowledgeCenter(personal.getId(), community);
    Content moved = bob.getContent(personal.getId());
    // Moved by the administrator, it becomes a community center: bit 8 of its visibility is
    // cleared and the community becomes its parent.
    assertEquals(Arrays.asList(COMMUNITY_KC, 0, community), Arrays.asList(moved.getType(), moved.getVisibility() & 8, moved.getParent()));
    // The moved center no longer counts as bob's, so getPersonalId makes him a new one.
    assertNotEquals(personal.getId(), bob.getPersonalId());

    KnowledgeCenter shared = new KnowledgeCenter();
    shared.setName("shared");
    shared.setParent(ContentConstants.KNOWLEDGE_ROOT);
    // 9 sets bits 8 and 1. This center is not personal, and the batch move below changes its type
    // but leaves its visibility at 9.
    shared.setVisibility(9);
    Long[] ids = { bob.getPersonalId(), admin.create(shared, ContentConstants.UNIQUE_NONE) };
    admin.moveKnowledgeCenters(ids, community);
    Content[] both = admin.getContent(ids);
    assertEquals(Arrays.asList(COMMUNITY_KC, 0, COMMUNITY_KC, 9, community),
        Arrays.asList(both[0].getType(), both[0].getVisibility() & 8, both[1].getType(), both[1].getVisibility(), both[1].getParent()));
  }

  @Test
  public void userSpaceRemainingIsUnlimitedForCollaborationAdministratorsOnly() throws Exception {
    // The administrator gets Long.MAX_VALUE - 1 rather than a computed figure.
    assertEquals(Long.valueOf(Long.MAX_VALUE - 1), ecs(admin()).getUserSpaceRemaining());
    ExtendedContentService alice = ecs(user("alice"));
    long before = alice.getUserSpaceRemaining().longValue();
    // For other users, the remaining space is what is available minus what is used.
    assertEquals(alice.getUserSpaceAvailable() - alice.getUserSpaceUsage(), before);
    // A 1234-byte upload into her personal center lowers what remains by exactly 1234.
    alice.upload(new Document(alice.getPersonalId(), "space", "txt"), new ByteArrayInputStream(new byte[1234]));
    assertEquals(Long.valueOf(before - 1234), alice.getUserSpaceRemaining());
  }

  @Test
  public void aTransientFileBecomesTheAvatarOrCoverPhotoThenANewVersionOfIt() throws Exception {
    ExtendedContentService alice = ecs(user("alice"));
    Long first = upload(alice, "me", "jpg", 10);
    // The upload helper's files carry this attribute until they are used.
    assertEquals(Boolean.TRUE, alice.getContent(first).getAttributes().get("ecsTransientDeactivated"));
    alice.setAvatarPhotoFromTransientFile("alice", first);
    // The avatar is the same document, now found in the user pictures folder under the user's
    // name.
    assertEquals(first, alice.getIdByPath(alice.getIdByUuid("SYSTEM_FOLDER_USER_PICTURES"), "alice"));
    // Setting the avatar activates the file, so it leaves alice's inactive ids.
    assertFalse(Arrays.asList(alice.getMyInactiveIds()).contains(first));
    // The second photo, a jpeg, is stored as a new version of first rather than as a new document.
    alice.setAvatarPhotoFromTransientFile("alice", upload(alice, "me again", "jpeg", 20));
    Document photo = (Document) alice.getContent(first);
    assertEquals(Integer.valueOf(1), photo.getVersionId());
    // The internal file now holds the 20 bytes of the second upload.
    assertEquals(20, new File(photo.getInternalFilename()).length());

    ExtendedContentService bob = ecs(user("bob"));
    assertNull(bob.getCoverPhotoId("bob"));
    Long cover = upload(bob, "cover", "jpg", 5);
    bob.setCoverPhotoFromTransientFile("bob", cover);
    bob.setCoverPhotoFromTransientFile("bob", upload(bob, "cover 2", "jpg", 6));
    // The cover id stays that of the first upload, and the 6-byte upload became its new version.
    assertEquals(cover, bob.getCoverPhotoId("bob"));
    assertEquals(6, ((Document) bob.getContent(cover)).getSize());
  }

  @Test
  public void aPhotoOfAnotherExtensionOrOfAnotherUserWithoutAdministratorRightsIsRefused() throws Exception {
    ExtendedContentService alice = ecs(user("alice"));
    Long png = upload(alice, "picture", "png", 3);
    try {
      // png is refused as a photo extension, and the upload stays among alice's inactive ids.
      alice.setCoverPhotoFromTransientFile("alice", png);
      fail("png is no photo extension");
    } catch (InvalidImageFileExtensionException expected) {
      assertTrue(Arrays.asList(alice.getMyInactiveIds()).contains(png));
    }
    Long jpg = upload(alice, "not mine", "jpg", 4);
    try {
      // Setting another user's photo needs administrator rights. The administrator's call with the
      // same file succeeds and files it under bob's name.
      alice.setAvatarPhotoFromTransientFile("bob", jpg);
      fail("alice may not set bob's photo");
    } catch (PrivilegeException expected) {
    }
    ExtendedContentService admin = ecs(admin());
    admin.setAvatarPhotoFromTransientFile("bob", jpg);
    assertEquals(jpg, admin.getIdByPath(admin.getIdByUuid("SYSTEM_FOLDER_USER_PICTURES"), "bob"));
  }

  /** A transient deactivated upload of the size into the temporary documents knowledge center. */
  private static Long upload(ExtendedContentService ecs, String name, String extension, int size) throws Exception {
    // Finds the temporary documents knowledge center by its fixed uuid. Each upload holds the
    // given number of zero bytes.
    Long kc = ecs.getIdByUuid("SYSTEM_KC_TEMPORARY_DOCS_KC");
    return ecs.uploadTransientDeactivatedFile(name, extension, kc, new ByteArrayInputStream(new byte[size]), 7L);
  }
}
