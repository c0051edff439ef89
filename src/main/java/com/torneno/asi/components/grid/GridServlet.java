package com.torneno.asi.components.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.content.Container;
import com.torneno.suiteapi.content.Content;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * A grid, included into a page (jsp:include of /grid): creates the data class that the "data"
 * parameter names, gives it the "config" params, asks it for one page with the page's form, the
 * chosen sort column, start and batch size, and writes the rows as an HTML table with links.
 * <p>
 * Include parameters: data (a GridPageData class); config ("name=value;name=value"); form (the
 * request attribute holding the page's form, default gridResultsForm); columns
 * ("property:Heading,..."; the first column links to the row); id (the grid's name, prefix of its
 * own query parameters: id.start, id.sort, id.asc); batch (rows per page, default 20); url (the page
 * the paging and sort links go to, default the page shown); link and containerLink (the row link,
 * with {property} places; defaults item.do?id={id} and, for containers, container.do?id={id});
 * select ("name" or "name:property" adds a check box of that name holding the row's property).
 */
public class GridServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(GridServlet.class);
  private static final int DEFAULT_BATCH_SIZE = 20;

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String gridId = param(request, "id", "grid");
    // A batch that is not an integer throws NumberFormatException out of service.
    int batchSize = Integer.parseInt(param(request, "batch", String.valueOf(DEFAULT_BATCH_SIZE)));
    // A negative start is clamped to 0. A start that is not an integer throws
    // NumberFormatException.
    int start = Math.max(0, Integer.parseInt(param(request, gridId + ".start", "0")));
    String sort = request.getParameter(gridId + ".sort");
    // Only "false" sorts descending. A missing or any other value sorts ascending.
    boolean ascending = !"false".equals(request.getParameter(gridId + ".asc"));
    String[][] columns = columns(param(request, "columns", "name:Name"));
    PrintWriter out = response.getWriter();
    ResultPage page;
    try {
      // An absent form attribute gives the data class a null form.
      page = createData(request).getPage(WebServiceContextFactory.getServiceContext(request),
          (ActionForm) request.getAttribute(param(request, "form", "gridResultsForm")), sortAttribute(sort), ascending,
          start, batchSize);
    } catch (WebComponentException e) {
      LOG.error("Grid " + gridId + " could not get its page", e);
      out.println("<p class=\"grid-error\">The list could not be shown.</p>");
      return;
    }
    // A null page or null results shows an empty table.
    Object[] rows = page == null || page.getResults() == null ? new Object[0] : page.getResults();
    String url = pageUrl(request, gridId);
    String select = request.getParameter("select");
    out.println("<table class=\"grid\" id=\"" + escape(gridId) + "\"><tr>");
    if (select != null) {
      out.print("<th></th>");
    }
    for (String[] column : columns) {
      // The link reverses the order only for the column already sorted ascending. Every other
      // column links to ascending.
      boolean down = column[0].equals(sort) && ascending;
      // The whole href is HTML-escaped once, so "&" is written as "&amp;".
      out.print("<th><a href=\"" + escape(url + gridId + ".sort=" + column[0] + "&" + gridId + ".asc=" + !down) + "\">"
          + escape(column[1]) + "</a></th>");
    }
    out.println("</tr>");
    for (Object row : rows) {
      out.print("<tr>");
      if (select != null) {
        // "name" alone sends the "name" property; with "name:property" the part after the colon is
        // sent.
        String[] box = select.split(":");
        out.print("<td><input type=\"checkbox\" name=\"" + escape(box[0]) + "\" value=\""
            + escape(value(row, box[box.length - 1])) + "\"/></td>");
      }
      for (int i = 0; i < columns.length; i++) {
        String text = escape(value(row, columns[i][0]));
        // Only the first column links, and only when the row has a non-blank id.
        String link = i == 0 && !value(row, "id").isEmpty() ? rowLink(request, row) : null;
        out.print("<td>" + (link == null ? text : "<a href=\"" + escape(link) + "\">" + text + "</a>") + "</td>");
      }
      out.println("</tr>");
    }
    out.println("</table>");
    long available = page == null ? 0 : page.getAvailableItems();
    // For example, start 20 with 20 rows of 57 shows "21-40 of 57".
    out.print("<p class=\"grid-paging\">" + (rows.length == 0 ? "No items" : (start + 1) + "-" + (start + rows.length)
        + " of " + available));
    // The current sort is kept in the paging links, so moving between pages keeps the order.
    String sorting = sort == null ? "" : gridId + ".sort=" + sort + "&" + gridId + ".asc=" + ascending + "&";
    if (start > 0) {
      // Previous never goes below 0, e.g. start 5 with batch 20 goes to 0.
      out.print(" <a href=\"" + escape(url + sorting + gridId + ".start=" + Math.max(0, start - batchSize))
          + "\">previous</a>");
    }
    // Next appears only while rows remain past this page.
    if (start + rows.length < available) {
      out.print(" <a href=\"" + escape(url + sorting + gridId + ".start=" + (start + batchSize)) + "\">next</a>");
    }
    out.println("</p>");
  }

  /**
   * The data class named by the "data" parameter, with its config params.
   */
  private GridPageData createData(HttpServletRequest request) throws WebComponentException {
    String className = request.getParameter("data");
    try {
      // A missing "data" parameter makes Class.forName throw NullPointerException, which is caught
      // below as a RuntimeException.
      Class<?> dataClass = Class.forName(className);
      // The class is checked before instantiating, so an unrelated class is never created.
      if (!GridPageData.class.isAssignableFrom(dataClass)) {
        throw new WebComponentException(className + " is not a grid data class");
      }
      GridPageData data = (GridPageData) dataClass.getDeclaredConstructor().newInstance();
      Map<String, String> config = new HashMap<String, String>();
      // Entries without "=", or with nothing before it, are dropped. For example, "a=1;b=x=y"
      // gives a=1 and b=x=y.
      for (String entry : param(request, "config", "").split(";")) {
        int eq = entry.indexOf('=');
        if (eq > 0) {
          config.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
        }
      }
      data.setConfigParams(config);
      return data;
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new WebComponentException("Cannot create grid data class " + className + ": " + e);
    }
  }

  /**
   * Sorts by the chosen property; the rows are content, so it is set for Content, the catch-all
   * class that the data classes look up last.
   */
  private static ColumnSortAttribute sortAttribute(String sort) {
    ColumnSortAttribute attribute = new ColumnSortAttribute();
    if (sort != null) {
      // A null sort leaves the attribute empty.
      attribute.setAttribute(Content.class, new String[] {sort});
    }
    return attribute;
  }

  private static String[][] columns(String spec) {
    String[] items = spec.split(",");
    String[][] columns = new String[items.length][];
    for (int i = 0; i < items.length; i++) {
      int colon = items[i].indexOf(':');
      String property = (colon < 0 ? items[i] : items[i].substring(0, colon)).trim();
      // "name:Name" gives property name with heading Name. "size" alone uses "size" for both.
      columns[i] = new String[] {property, colon < 0 ? property : items[i].substring(colon + 1).trim()};
    }
    return columns;
  }

  /**
   * The row's link: the link pattern (containers have their own) with each {property} replaced.
   */
  private static String rowLink(HttpServletRequest request, Object row) {
    String pattern = row instanceof Container ? param(request, "containerLink", "container.do?id={id}")
        : param(request, "link", "item.do?id={id}");
    StringBuilder link = new StringBuilder();
    int from = 0;
    for (int open = pattern.indexOf('{'); open >= 0; open = pattern.indexOf('{', from)) {
      int close = pattern.indexOf('}', open);
      // For example, "item.do?id={id}" with id 7 gives "item.do?id=7". Values are escaped only
      // when written.
      link.append(pattern, from, open).append(value(row, pattern.substring(open + 1, close)));
      from = close + 1;
    }
    return link.append(pattern.substring(from)).toString();
  }

  /**
   * The page that paging and sort links go to, ending in "?" or "&" and without this grid's own
   * parameters.
   */
  private static String pageUrl(HttpServletRequest request, String gridId) {
    String url = request.getParameter("url");
    if (url == null) {
      // When the page was reached by forward, these attributes hold the URI and query the browser
      // asked for.
      String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
      String query = (String) request.getAttribute("javax.servlet.forward.query_string");
      if (uri == null) {
        uri = request.getRequestURI();
        query = request.getQueryString();
      }
      StringBuilder kept = new StringBuilder();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        // This grid's own parameters are dropped so links do not repeat them, e.g.
        // "a=1&grid.start=20" keeps "a=1".
        if (!pair.isEmpty() && !pair.startsWith(gridId + ".")) {
          kept.append(kept.length() == 0 ? "" : "&").append(pair);
        }
      }
      url = uri + (kept.length() == 0 ? "" : "?" + kept);
    }
    // The URL ends in "?" or "&", so grid parameters can be appended directly.
    return url + (url.indexOf('?') < 0 ? "?" : "&");
  }

  /** The bean's property as text; blank when it has no such property or it is null. */
  private static String value(Object bean, String property) {
    try {
      Object value = PropertyUtils.getProperty(bean, property);
      return value == null ? "" : value.toString();
    } catch (ReflectiveOperationException | RuntimeException e) {
      return "";
    }
  }

  private static String param(HttpServletRequest request, String name, String defaultValue) {
    String value = request.getParameter(name);
    // An empty parameter counts as missing and gives the default.
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  private static String escape(String text) {
    return StringEscapeUtils.escapeHtml(text);
  }
}
