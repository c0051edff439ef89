/*
 * Builds the nodes of a content tree for a hierarchy component, one level at a time, through the
 * content service of the current request. buildCurrentNode wraps the container with the given id.
 * buildChildren lists its child containers and, when the "noncontainers" option is on, its other
 * children after them. Config options restrict the list to editable containers, localize names
 * through a class loaded by name, and limit documents by extension. Service failures are logged
 * and yield null instead of a node.
 */
package com.torneno.content.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.common.Localizer;
import com.torneno.exceptions.AppianException;
import com.torneno.i18n.LocaleUtils;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.util.ClassLoaderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class GenericContainerBuilder extends NodeBuilder {
	private final static String LOG_NAME = GenericContainerBuilder.class.getName();
	private final static Logger LOG = Logger.getLogger(LOG_NAME);

	public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId) {
		ContentService cs = null;
		try {

			cs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));

			// nodeId must parse as a long. Id 0 gets a placeholder folder instead of a service
			// lookup, but the service is still asked whether it has children.
			Long id = new Long(nodeId);
			Container container = null;
			if ((new Long(0)).equals(id)) {
				//this is the top community in the hierarchy.
				container = new KnowledgeFolder();
				container.setId(id);
				container.setName("You should not be seeing this");
			} else {
				container = (Container) cs.getContent(id);
			}

			Node node = new Node(container);
			node.setHasChildren(cs.hasChildren(id));

			return node;
		} catch (AppianException e) {
			LOG.error(e.getMessage(), e);
		}
		return null;
	}

	public Node[] buildChildren(HttpServlet servlet, HttpServletRequest request, String nodeId) {
		ContentService cs = null;
		try {
			cs = ServiceLocator.getContentService(WebServiceContextFactory
					.getServiceContext(request));

			Long id = new Long(nodeId);

			// Containers are fetched first with this type mask and limited to the results
			// limit.
			int typeMask = ContentConstants.TYPE_CONTAINERS;

			// Containers are requested first, sorted by name ascending and capped at the results
			// limit; the non-container request below gets only the slots they leave.
			ResultPage resultPageContainers = cs.getChildrenPaging(id,
					new ContentFilter(typeMask),
					new Integer(4),
					0, getResultsLimit(),
					ContentConstants.COLUMN_NAME,
					Constants.SORT_ORDER_ASCENDING);

			Content[] containers = (Content[]) resultPageContainers.getResults();

			/**
			 * If noncontainers are activated then allow containers that have at least one child that
			 * is some other type to be included in the returned information.  Otherwise only find those
			 * folders that have at least one other folder.
			 */
			int hasChildrenTypeMask = typeMask;
			// With non-containers shown, a container counts as having children if it holds
			// anything at all. Otherwise only child containers count, so a folder holding only
			// documents is marked as having no children.
			if (getConfigParamBoolean("noncontainers")) {
				hasChildrenTypeMask = ContentConstants.TYPE_ALL;
			}

			// optional localizer for the node names, configured by class name
			String localizerClassName = getConfigParamString("localizerClass");
			boolean isLocalizing = false;
			Localizer localizer = null;
			// A localizer that cannot be loaded, created or given the locale is logged and
			// skipped, and the tree is then built with unlocalized names.
			if (localizerClassName != null) {
				try {
					Class clazz = ClassLoaderUtils.loadClassFromClasspath(localizerClassName);
					localizer = (Localizer) clazz.newInstance();
					localizer.setLocale(LocaleUtils.getCurrentLocale(request));
					isLocalizing = true;
				} catch (Exception e) {
					LOG.error(e, e);
				}
			}

			if (getConfigParamBoolean("write-only")) {
				// canEdit returns one flag per container, in the same order. Only containers
				// flagged true are kept, and the array is replaced, so later code uses the
				// filtered length.
				Boolean[] canEdit = cs.canEdit(containers);
				List containerList = new ArrayList();
				for (int i = 0; i < canEdit.length; i++) {
					if (canEdit[i].booleanValue()) {
						containerList.add(containers[i]);
					}
				}
				containers = (Content[]) containerList.toArray(new Content[0]);
			}

			if (isLocalizing && localizer != null) {
				localizer.localizeBeanArrayProperty(containers, "name");
			}

			// Containers keep the order the service returned and are not sorted again after
			// localizing.
			Node[] containerNodes = new Node[containers.length];
			for (int i = 0; i < containers.length; i++) {
				containerNodes[i] = new Node(containers[i]);
				containerNodes[i].setHasChildren(containers[i].hasChildrenOfType(hasChildrenTypeMask));
			}

			if (!getConfigParamBoolean("noncontainers")) {
				//not sending non containers to tree
				return containerNodes;
			}

			//getting non containers
			typeMask = ContentConstants.TYPE_NON_CONTAINERS;

			ResultPage resultPageNonContainers = null;
			// The non-container limit is the results limit minus the containers kept. A limit of
			// 50 with 12 editable containers asks for 38, and containers removed by the write-only
			// filter free their slots.
			resultPageNonContainers = cs.getChildrenPaging(id, new ContentFilter(typeMask),
				new Integer(0), 0, getResultsLimit()-containers.length,
				ContentConstants.COLUMN_NAME,
				Constants.SORT_ORDER_ASCENDING);
			Content[] noncontainers = (Content[])resultPageNonContainers.getResults();
			// Receiving fewer items than the service reports as available only produces a warning;
			// the tree shows the shortened list.
			if (noncontainers.length<resultPageNonContainers.getAvailableItems())
				LOG.warn("Content service not building all non-container children for container "+id);

			if (isLocalizing && localizer != null) {
				localizer.localizeBeanArrayProperty(noncontainers, "name");
			}

			String[] extensions = getConfigParamStringArray("extensions");
			ArrayList noncontainersList = new ArrayList();
			for (int i = 0; i < noncontainers.length; i++) {
				Content currContent = noncontainers[i];
				// When extensions are configured, a document is kept only if its extension matches
				// one of them, ignoring case, and a document with no extension is dropped. Other
				// non-containers are always kept, and every non-container node is built as a leaf.
				if (extensions!=null && extensions.length>0 && currContent instanceof Document) {
					String extension = ((Document)currContent).getExtension();
					if (extension==null)
						continue;
					for (int j = 0; j < extensions.length; j++) {
						if (extension.equalsIgnoreCase(extensions[j])) {
							noncontainersList.add(new Node(currContent, false));
							break;
						}
					}
				} else
					noncontainersList.add(new Node(currContent, false));
			}

			//sorting non-containers by their localized names
			if (isLocalizing) {
				// Non-containers are re-sorted by upper-cased name only when localizing, because
				// localizing can change names after the service sorted them.
				Collections.sort(noncontainersList, new Comparator() {
					public int compare(Object obj1, Object obj2) {
						Content content1 = (Content)((Node)obj1).getData();
						Content content2 = (Content)((Node)obj2).getData();
						String name1 = String.valueOf(content1.getName().toUpperCase());
						String name2 = String.valueOf(content2.getName().toUpperCase());
						return name1.compareTo(name2);
					}
				});
			}

			Node[] noncontainerNodes = (Node[]) noncontainersList.toArray(new Node[0]);

			// Containers come first and non-containers follow them, in one array.
			Node[] both = new Node[noncontainerNodes.length + containerNodes.length];
			System.arraycopy(containerNodes, 0, both, 0, containerNodes.length);
			System.arraycopy(noncontainerNodes, 0, both, containerNodes.length, noncontainerNodes.length);
			return both;
		} catch (AppianException e) {
			LOG.error(e.getMessage(), e);
		}
		return null;
	}
}
