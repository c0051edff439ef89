package com.torneno.tempo.plugin.thumbnails;

import com.torneno.suiteapi.knowledge.Document;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Renders thumbnails of image files (the formats ImageIO reads: jpg, jpeg, png, gif, bmp) as PNG
 * images scaled down to fit the maximum sizes, keeping their proportions; never scaled up.
 */
public class ImageThumbnailRenderer implements ThumbnailRenderer {

  /** The extensions this renderer is registered for. */
  public static final String[] EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp"};

  @Override
  public Thumbnail render(Document d, File file, String lowercaseExtension, Integer maxWidth, Integer maxHeight)
      throws Exception {
    BufferedImage image = ImageIO.read(file);
    if (image == null) {
      // ImageIO.read returns null when no reader handles the file; then there is no thumbnail.
      return null;
    }
    int width = image.getWidth();
    int height = image.getHeight();
    // Starting at 1 means the image is only ever scaled down.
    double scale = 1;
    // A null or non-positive maximum leaves that side unconstrained.
    if (maxWidth != null && maxWidth > 0) {
      scale = Math.min(scale, (double) maxWidth / width);
    }
    if (maxHeight != null && maxHeight > 0) {
      scale = Math.min(scale, (double) maxHeight / height);
    }
    // E.g. 4000x3000 with max 200x200: scale 0.05, giving 200x150. The max with 1 keeps a very
    // thin image from reaching zero size.
    int w = Math.max(1, (int) Math.round(width * scale));
    int h = Math.max(1, (int) Math.round(height * scale));
    // ARGB keeps the transparency of PNG and GIF sources.
    BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = thumb.createGraphics();
    try {
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(image, 0, 0, w, h, null);
    } finally {
      // Releases the graphics context even when drawing throws.
      g.dispose();
    }
    // The size is the source file's, cast to int.
    return new Thumbnail(d, (int) file.length(), thumb, "png", "image/png", "png");
  }
}
