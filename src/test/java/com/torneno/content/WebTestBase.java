package com.torneno.content;

import java.util.Map;

import org.apache.struts.action.ActionServlet;
import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Web tests drive the screens through the ActionServlet and the real struts-config.xml of the web
 * app folder, with mock requests of a signed-in user.
 */
public abstract class WebTestBase extends ServiceTestBase {
  protected static MockServletContext context;
  protected static ActionServlet struts;

  @BeforeClass
  public static void startStruts() throws Exception {
    // Paths such as /WEB-INF/struts-config.xml resolve under src/main/webapp relative to the
    // working directory, so the tests must run from the module folder.
    context = new MockServletContext("file:src/main/webapp", new FileSystemResourceLoader());
    MockServletConfig config = new MockServletConfig(context, "action");
    // The ActionServlet reads its module configuration from the "config" init parameter.
    config.addInitParameter("config", "/WEB-INF/struts-config.xml");
    struts = new ActionServlet();
    struts.init(config);
  }

  protected static MockHttpServletRequest request(String user, String method, String path, Map<String, String> params) {
    MockHttpServletRequest request = new MockHttpServletRequest(context, method, path);
    // Struts takes the action path from the servlet path, which the mock request otherwise leaves
    // empty.
    request.setServletPath(path);
    // Only the remote user is set; there is no session and no principal.
    request.setRemoteUser(user);
    request.addParameters(params);
    return request;
  }

  /**
   * Runs the request through Struts; the response's forwarded URL names the view.
   */
  protected static MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    struts.service(request, response);
    return response;
  }
}
