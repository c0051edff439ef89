/*
 * Builds tree nodes for content that has no children. buildCurrentNode fetches the item by id and
 * wraps it as a leaf node, logging and returning null if the service fails. buildChildren always
 * returns an empty array.
 */
package com.torneno.content.asi;

import com.torneno.asi.components.hierarchy.Node;
import com.torneno.asi.components.hierarchy.NodeBuilder;
import com.torneno.exceptions.AppianException;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class GenericNonContainerBuilder extends NodeBuilder {
	 private static Logger LOG = Logger.getLogger(GenericNonContainerBuilder.class);

	 public Node buildCurrentNode(HttpServlet servlet, HttpServletRequest request, String nodeId){
		 ContentService cs = null;
		 try {
			 cs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));

			 // nodeId must parse as a long; a non-numeric id throws NumberFormatException, which
			 // the AppianException catch does not handle.
			 Long id = new Long(nodeId);

			 return new Node(cs.getContent(id), false);
		 } catch (AppianException e) {
			 LOG.error(e.getMessage(), e);
		 }

		 return null;
	 }

	 public Node[] buildChildren(HttpServlet servlet, HttpServletRequest request,
		String nodeId) {
		return new Node[0];
	}


}
