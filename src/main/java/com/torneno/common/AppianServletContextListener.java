package com.torneno.common;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Base of the application's servlet context listeners: a failure of a subclass's start or stop
 * work is logged, and does not stop the web application.
 */
public abstract class AppianServletContextListener implements ServletContextListener {
  private static final Logger LOG = Logger.getLogger(AppianServletContextListener.class);

  @Override
  public void contextInitialized(ServletContextEvent event) {
    // Only RuntimeException is caught; an Error still reaches the servlet container.
    try {
      contextInitialized0(event);
    } catch (RuntimeException e) {
      // The log names the concrete subclass, not this base.
      LOG.error("Starting " + getClass().getName() + " failed", e);
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent event) {
    try {
      // As at start, only RuntimeException is caught and logged.
      contextDestroyed0(event);
    } catch (RuntimeException e) {
      LOG.error("Stopping " + getClass().getName() + " failed", e);
    }
  }

  /**
   * The subclass's work when the web application starts.
   */
  protected abstract void contextInitialized0(ServletContextEvent event);

  /**
   * The subclass's work when the web application stops.
   */
  protected abstract void contextDestroyed0(ServletContextEvent event);
}
