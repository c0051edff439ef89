/*
 * Checks the web size formatting end to end. The test resolves the example page from the
 * websize.page system property, falling back to the path under target. dumpDom has headless
 * chromium load that page and print its DOM after the page's scripts have run. The test then looks
 * for three elements by id with their expected text.
 */
package com.torneno.content.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Loads the GWT-compiled web size example (examples/, compiled during process-classes) in
 * headless chromium and checks what WebSizeConversionUtils wrote into the page.
 */
public class WebSizeConversionUtilsTest {

  @Test
  public void formatsSizesInTheBrowser() throws Exception {
    String dom = dumpDom(new File(System.getProperty("websize.page",
        "target/gwt-example/websize/WebSizeExample.html")));
    // Passing the DOM as the message prints the whole page when the text is missing.
    assertTrue(dom, dom.contains("id=\"size-1500\">1.5 MB<"));
    assertTrue(dom, dom.contains("id=\"size-12\">12 KB<"));
    assertTrue(dom, dom.contains("id=\"status-500-1500\">0.5/1.5 MB<"));
  }

  private static String dumpDom(File page) throws Exception {
    assertTrue("not compiled: " + page, page.isFile());
    // A fresh user-data directory means each run starts with no browser state left from earlier
    // runs.
    Path profile = Files.createTempDirectory("chromium");
    Path out = Files.createTempFile("dom", ".html");
    try {
      Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox",
          "--disable-gpu", "--disable-background-networking", "--disable-component-update",
          "--disable-sync", "--no-first-run", "--user-data-dir=" + profile, "--dump-dom",
          page.getAbsoluteFile().toURI().toString())
          .redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Killing a browser that hangs makes the test fail after 60 s instead of blocking the build.
      if (!chromium.waitFor(60, TimeUnit.SECONDS)) {
        chromium.destroyForcibly();
        throw new AssertionError("chromium did not finish in 60 s");
      }
      assertEquals("chromium exit code", 0, chromium.exitValue());
      return new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
    } finally {
      // The finally block removes the dump and the profile even when chromium fails or times out.
      Files.deleteIfExists(out);
      FileUtils.deleteQuietly(profile.toFile());
    }
  }
}
