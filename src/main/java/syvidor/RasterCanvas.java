package syvidor;

import java.awt.image.WritableRaster;

/**
 * Pixel access to an image raster whose pixels are packed 0xRRGGBB ints (as in
 * BufferedImage.TYPE_INT_RGB). Pixels are written straight into the raster.
 */
public class RasterCanvas implements PixelBuffer
{
   /** The raster drawn into. */
   protected final WritableRaster raster;

   public RasterCanvas(WritableRaster raster)
   {
      this.raster = raster;
   }

   /** Vertical run of length pixels from (x, y) downwards, clipped to the raster. */
   public void drawVerticalLine(int x, int y, int length, int rgb)
   {
      // A column outside the raster draws nothing.
      if (x < 0 || x >= raster.getWidth()) return;
      final int[] pixel = {rgb};
      // Rows are clipped to [0, height), and a zero or negative length draws nothing. For example,
      // y = -2 with length 5 fills rows 0 to 2.
      for (int yy = Math.max(y, 0), end = Math.min(y + length, raster.getHeight()); yy < end; yy++)
         raster.setDataElements(x, yy, pixel);
   }

   /** Horizontal run of length pixels from (x, y) rightwards, clipped to the raster. */
   public void drawHorizontalLine(int x, int y, int length, int rgb)
   {
      // A row outside the raster draws nothing.
      if (y < 0 || y >= raster.getHeight()) return;
      final int[] pixel = {rgb};
      // Columns are clipped to [0, width), and a zero or negative length draws nothing.
      for (int xx = Math.max(x, 0), end = Math.min(x + length, raster.getWidth()); xx < end; xx++)
         raster.setDataElements(xx, y, pixel);
   }

   /** Red from the snapshot, green and blue from this image, pixel by pixel. */
   public void overlay(int[] snapshot)
   {
      // The whole raster is read as one packed array, so the snapshot must hold at least width ×
      // height pixels in the same row order.
      final int[] frame = pixels();
      for (int i = 0; i < frame.length; i++)
         frame[i] = snapshot[i] & 0xFF0000 | frame[i] & 0x00FFFF;
      store(frame);
   }

   /** Red from the snapshot's gray level, green and blue from this image's gray level. */
   public void overlayGray(int[] snapshot)
   {
      final int[] frame = pixels();
      for (int i = 0; i < frame.length; i++)
      {
         final int red = gray(snapshot[i]);
         final int cyan = gray(frame[i]);
         // Red carries the snapshot's gray and green and blue carry this image's gray. For
         // example, grays 90 and 30 give 0x5A1E1E.
         frame[i] = red << 16 | cyan << 8 | cyan;
      }
      store(frame);
   }

   /** Nothing is held back: every pixel already went straight into the raster. */
   public void flush()
   {
   }

   private int[] pixels()
   {
      // The cast assumes one int element per pixel, as the class comment requires.
      return (int[])raster.getDataElements(0, 0, raster.getWidth(), raster.getHeight(), null);
   }

   private void store(int[] frame)
   {
      raster.setDataElements(0, 0, raster.getWidth(), raster.getHeight(), frame);
   }

   private static int gray(int rgb)
   {
      // This is the plain average of the three channels, 0 to 255. For example, 0x306090 gives (48
      // + 96 + 144) / 3 = 96.
      return ((rgb >>> 16 & 255) + (rgb >>> 8 & 255) + (rgb & 255)) / 3;
   }
}
