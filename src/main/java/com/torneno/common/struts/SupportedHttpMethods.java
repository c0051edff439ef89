package com.torneno.common.struts;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the HTTP methods a {@link BaseViewAction} accepts; a request with any other method is
 * refused with 405. An action class without this annotation accepts every method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedHttpMethods {

  /** The accepted methods. */
  Method[] value();

  /**
   * HTTP request methods, named as {@code HttpServletRequest.getMethod()} returns them.
   */
  enum Method {
    /**
     * Only these four can be declared, so a request with any other method, such as HEAD, is
     * refused whenever the annotation is present.
     */
    GET, POST, PUT, DELETE
  }
}
