package ai.over.messages.managers.mediasession.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.InfraApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads album art (http(s) or a content/file/resource uri such as a contact photo) and scales it
 * down to a maximum size.
 */
public class BitmapHelper {

  public static Bitmap fetchAndRescaleBitmap(String url, int width, int height)
    throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = open(url)) {
      Tools.copyStreamFully(in, bytes);
    }
    byte[] data = bytes.toByteArray();

    // Decodes the bounds first, so a large image is subsampled while decoding.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (bitmap == null)
      throw new IOException("Not an image: " + url);

    return scaleBitmap(bitmap, width, height);
  }

  /**
   * Keeps the aspect ratio; a bitmap already within the bounds is returned as is.
   */
  public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
    double scale = Math.min((double) maxWidth / src.getWidth(), (double) maxHeight / src.getHeight());
    if (scale >= 1)
      return src;

    return Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)), Math.max(1, (int) (src.getHeight() * scale)), true);
  }

  private static InputStream open(String url)
    throws IOException {
    Uri uri = Uri.parse(url);
    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
      return new URL(url).openStream();

    InputStream in = InfraApi.getInstance().getApplication().getContentResolver().openInputStream(uri);
    if (in == null)
      throw new IOException("Cannot open: " + url);

    return in;
  }
}
