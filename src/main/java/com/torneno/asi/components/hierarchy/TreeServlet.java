package com.torneno.asi.components.hierarchy;

import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * A tree, included into a page (jsp:include of /tree): the children of the root node, as nested
 * lists of links, with the open nodes expanded. The node builder that the "builder" parameter
 * names builds the children, which are kept in the session's HierarchyCache, so each node is
 * built once per session until a change drops it.
 * <p>
 * Include parameters: builder (a NodeBuilder class); config ("name=value;name=value"); name (the
 * tree's name in the cache, default the builder's class name); typeMask (the content types the
 * tree shows, default 30); root (the root node id, default -1, the knowledge root); open (the ids
 * of the nodes to expand, comma separated).
 */
public class TreeServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(TreeServlet.class);

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String builderName = request.getParameter("builder");
    NodeBuilder builder;
    try {
      // A missing or unknown builder class ends in the catch below. That writes an error paragraph
      // in place of the tree and skips the rest.
      Class<?> builderClass = Class.forName(builderName);
      // Checked before construction, so a class that is not a builder is never instantiated.
      if (!NodeBuilder.class.isAssignableFrom(builderClass)) {
        throw new ClassCastException(builderName + " is not a node builder");
      }
      builder = (NodeBuilder) builderClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      LOG.error("Cannot create the tree's node builder " + builderName, e);
      response.getWriter().println("<p class=\"tree-error\">The tree could not be shown.</p>");
      return;
    }
    Map<String, String> config = new HashMap<String, String>();
    // For example "a=1; b = 2;c" gives a=1 and b=2. An entry with no '=', or one starting with it,
    // is skipped. A value may hold '=', since only the first one splits. A repeated name keeps its
    // last value.
    for (String entry : param(request, "config", "").split(";")) {
      int eq = entry.indexOf('=');
      if (eq > 0) {
        config.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
      }
    }
    builder.setConfigParams(config);
    // A page shown after a move (MoveContentAction's request attributes): the destination gained
    // content, so its cached children are dropped too; the action drops only the old parents'.
    Object destination = request.getAttribute("destinationId");
    Object contentType = request.getAttribute("contentType");
    // All three attributes must be present with exactly these types. Otherwise nothing is dropped.
    if (request.getAttribute("updateHierarchyMove") != null && destination instanceof Long
        && contentType instanceof Integer) {
      HierarchyUtil.refreshContentHierarchies(request.getSession(), (Long) destination, (Integer) contentType);
    }
    // A typeMask that is not an integer throws NumberFormatException out of service, unlike a bad
    // builder. Includes of one builder with no name share cache entries. An empty open list gives
    // a set holding only "", which matches no id.
    Tree tree = new Tree(request, builder, param(request, "name", builderName),
        Integer.parseInt(param(request, "typeMask", String.valueOf(ContentConstants.TYPE_CONTAINERS))),
        new HashSet<String>(Arrays.asList(param(request, "open", "").split(","))));
    tree.write(response.getWriter(), param(request, "root", String.valueOf(ContentConstants.KNOWLEDGE_ROOT)));
  }

  private static String param(HttpServletRequest request, String name, String defaultValue) {
    String value = request.getParameter(name);
    // An empty parameter counts as absent and gets the default.
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  /** One tree being written. */
  private final class Tree {
    private final HttpServletRequest request;
    private final NodeBuilder builder;
    private final String name;
    private final int typeMask;
    private final Set<String> open;
    private final HierarchyCache cache;

    Tree(HttpServletRequest request, NodeBuilder builder, String name, int typeMask, Set<String> open) {
      this.request = request;
      this.builder = builder;
      this.name = name;
      this.typeMask = typeMask;
      this.open = open;
      // getSession makes a session when the request has none, so the cache always has one.
      this.cache = HierarchyCache.getInstance(request.getSession());
    }

    /** Writes the node's children, and the children of each open one below it. */
    void write(PrintWriter out, String nodeId) {
      out.println("<ul class=\"tree\">");
      // children never returns null, so a node without buildable children writes an empty list.
      for (Node child : children(nodeId)) {
        // Every child must show a Content; other data throws ClassCastException here.
        Content content = (Content) child.getData();
        String id = String.valueOf(content.getId());
        String page = content instanceof Container ? "container.do" : "item.do";
        // "+ " marks a node that can be expanded but is closed; an open one is written expanded
        // below.
        out.print("<li>" + (child.isHasChildren() && !open.contains(id) ? "+ " : "") + "<a href=\"" + page + "?id="
            + id + "\">" + StringEscapeUtils.escapeHtml(content.getName()) + "</a>");
        // Only open nodes with children recurse, so the depth written follows the open ids.
        if (child.isHasChildren() && open.contains(id)) {
          write(out, id);
        }
        out.println("</li>");
      }
      out.println("</ul>");
    }

    /** The node's children from the session's cache, built and cached when missing. */
    private Node[] children(String nodeId) {
      Node[] children = cache.getChildren(name, nodeId);
      if (children == null) {
        // A null result is not cached, so the builder is asked again on the next request. An empty
        // array is cached like any other.
        children = builder.buildChildren(TreeServlet.this, request, nodeId);
        if (children == null) {
          return new Node[0];
        }
        cache.putChildren(name, typeMask, nodeId, children);
      }
      return children;
    }
  }
}
