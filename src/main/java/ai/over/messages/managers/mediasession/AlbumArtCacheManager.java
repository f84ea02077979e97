/*
 * Caches album art per URL as a pair of bitmaps, a large image and a small icon, in a
 * memory-bounded LRU cache. fetch answers from the cache at once on a hit. On a miss it posts work
 * to a handler that downloads and rescales the image, stores the pair and then notifies the
 * listener. init must run before any other method, because it creates both the cache and the
 * handler.
 */
package ai.over.messages.managers.mediasession;

import ai.over.messages.managers.mediasession.utils.BitmapHelper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

public class AlbumArtCacheManager
	extends BaseManager {

	private static final int BIG_BITMAP_INDEX = 0;

	private static final int ICON_BITMAP_INDEX = 1;

	private static final int MAX_ALBUM_ART_CACHE_SIZE = 12 * 1024 * 1024;

	private static final int MAX_ART_HEIGHT = 480;

	private static final int MAX_ART_WIDTH = 800;

	private static final int MAX_ART_HEIGHT_ICON = 128;

	private static final int MAX_ART_WIDTH_ICON = 128;

	/**
	 * Keyed by art URL; each array holds the large image at index 0 and the icon at index 1.
	 */
	private LruCache<String, Bitmap[]> cache;

	private Handler handler;

	@Override
	protected void init() {
		// Budget in bytes is the smaller of 12 MiB and a quarter of the max heap; a 32 MiB heap
		// gives 8 MiB. The inner min keeps the long within int range before the cast.
		final int cacheSize = Math.min(MAX_ALBUM_ART_CACHE_SIZE, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime()
																										  .maxMemory() / 4));
		this.cache = new LruCache<String, Bitmap[]>(cacheSize) {
			@Override
			protected int sizeOf(String artUrl, Bitmap[] bitmaps) {
				// Counts bytes so the total matches the byte budget above; both slots must hold a
				// bitmap.
				return bitmaps[BIG_BITMAP_INDEX].getByteCount() + bitmaps[ICON_BITMAP_INDEX].getByteCount();
			}
		};
		// Every fetch on a cache miss runs on this handler's thread rather than the caller's.
		this.handler = getManager(ThreadsManager.class).getDefaultHandler("AlbumArtCacheManager");
	}

	public Bitmap getBigImage(String artUrl) {
		Bitmap[] bitmaps = cache.get(artUrl);
		if (bitmaps == null)
			return null;
		return bitmaps[BIG_BITMAP_INDEX];
	}

	public Bitmap getIconImage(String artUrl) {
		Bitmap[] bitmaps = cache.get(artUrl);
		if (bitmaps == null)
			return null;
		return bitmaps[ICON_BITMAP_INDEX];
	}

	public void fetch(final String artUrl, final FetchListener listener) {
		Bitmap[] bitmaps = cache.get(artUrl);
		if (bitmaps != null) {
			// Already cached
			logDebug("getOrFetch: album art is in cache, using it", artUrl);
			// On a hit the listener is called synchronously on the caller's thread, before fetch
			// returns.
			listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
			return;
		}
		logDebug("getOrFetch: starting asynctask to fetch ", artUrl);

		Runnable fetchRunnable = new Runnable() {
			@Override
			public void run() {
				Bitmap[] bitmaps = null;
				try {
					// The large image is bounded to 800x480, and the icon is scaled from that
					// bitmap rather than downloaded again.
					Bitmap bitmap = BitmapHelper.fetchAndRescaleBitmap(artUrl, MAX_ART_WIDTH, MAX_ART_HEIGHT);
					bitmaps = new Bitmap[] {
						bitmap,
						BitmapHelper.scaleBitmap(bitmap, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON)
					};
					cache.put(artUrl, bitmaps);
				} catch (Exception e) {
					logError("Failed to fetch album art", e);
				}

				logDebug("Putting bitmap in cache. cache size = " + cache.size());

				if (bitmaps == null)
					listener.onError(artUrl, new IllegalArgumentException("got null bitmaps"));
				else {
					// Exceptions thrown by the listener are logged here so they do not escape onto
					// the handler thread.
					try {
						listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
					} catch (Exception e) {
						logError("Album Art Missing Error", e);
					}
				}
			}
		};
		handler.post(fetchRunnable);
	}

	/**
	 * Subclasses must supply onFetched; onError only logs unless overridden.
	 */
	abstract static class FetchListener {
		public abstract void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);

		public void onError(String artUrl, Exception e) {
			InfraApi.getInstance().logError("AlbumArtFetchListener: error while downloading " + artUrl, e);
		}
	}
}
