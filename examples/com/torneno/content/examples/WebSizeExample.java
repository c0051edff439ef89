package com.torneno.content.examples;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.dom.client.Document;
import com.torneno.content.util.WebSizeConversionUtils;

/**
 * The web size example: writes formatSize and formatStatus results into its page
 * (WebSizeExample.html), one element per result.
 */
public class WebSizeExample implements EntryPoint {

  @Override
  public void onModuleLoad() {
    show("size-1500", WebSizeConversionUtils.formatSize(1500));
    show("size-12", WebSizeConversionUtils.formatSize(12));
    show("status-500-1500", WebSizeConversionUtils.formatStatus(500, 1500));
  }

  private static void show(String id, String text) {
    // Each id must match an element in WebSizeExample.html. An unknown id gives null here, and
    // setInnerText then throws.
    Document.get().getElementById(id).setInnerText(text);
  }
}
