package com.torneno.common.struts;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Base of the view actions: Struts calls {@link #execute}, which refuses an HTTP method that the
 * class's {@link SupportedHttpMethods} leaves out and otherwise runs {@link #main}. Also saves
 * Struts errors and messages on the request.
 */
public abstract class BaseViewAction extends Action {
  private static final Logger LOG = Logger.getLogger(BaseViewAction.class);

  /**
   * Runs {@link #main} when the request's method is supported; otherwise answers 405 with an Allow
   * header and returns null, since the response is then complete.
   */
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    // The annotation is read from the runtime class and is not marked inherited, so it must sit on
    // the concrete action class; one placed only on a superclass is not seen.
    SupportedHttpMethods supported = getClass().getAnnotation(SupportedHttpMethods.class);
    // An annotation with an empty list refuses every request and sends an empty Allow header.
    if (supported != null && !isSupported(supported, request.getMethod())) {
      LOG.warn("Refused " + request.getMethod() + " " + request.getRequestURI() + " for " + getClass().getName());
      response.setHeader("Allow", allowHeader(supported));
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return null;
    }
    return main(mapping, form, request, response);
  }

  /**
   * The action's work; returns the forward to show, or null when the response has been written.
   */
  public abstract ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response);

  /**
   * Adds a global error to the errors already saved on the request.
   */
  protected void addError(HttpServletRequest request, ActionError error) {
    // getErrors returns the errors already stored on the request, so earlier errors are kept and
    // this one is appended.
    ActionMessages errors = getErrors(request);
    errors.add(ActionMessages.GLOBAL_MESSAGE, error);
    saveErrors(request, errors);
  }

  /**
   * Adds a global error whose text is the error code's message key.
   */
  protected void addError(HttpServletRequest request, ErrorCode errorCode) {
    ActionMessages errors = getErrors(request);
    errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(errorCode.getMessageKey()));
    saveErrors(request, errors);
  }

  /**
   * Adds a global message to the messages already saved on the request.
   */
  protected void addMessage(HttpServletRequest request, ActionMessage message) {
    ActionMessages messages = getMessages(request);
    messages.add(ActionMessages.GLOBAL_MESSAGE, message);
    saveMessages(request, messages);
  }

  private static boolean isSupported(SupportedHttpMethods supported, String requestMethod) {
    for (SupportedHttpMethods.Method method : supported.value()) {
      // Matching ignores case, so a request method of "get" is accepted for GET.
      if (method.name().equalsIgnoreCase(requestMethod)) {
        return true;
      }
    }
    return false;
  }

  private static String allowHeader(SupportedHttpMethods supported) {
    StringBuilder allow = new StringBuilder();
    // Methods are listed in annotation order and joined by commas; for example {GET, POST} gives
    // "GET, POST".
    for (SupportedHttpMethods.Method method : supported.value()) {
      if (allow.length() > 0) {
        allow.append(", ");
      }
      allow.append(method.name());
    }
    return allow.toString();
  }
}
