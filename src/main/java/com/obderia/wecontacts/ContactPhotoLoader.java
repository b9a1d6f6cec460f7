/*
 * loadPhoto shows the default for ids of 0 or less, and a cached bitmap at once. Otherwise it
 * shows the default, records the view in pending and queues a query on one worker thread. The
 * worker decodes the blob and posts back to the main looper, which caches the result, null
 * included, and sets it only if the view still waits for that id. pause stops new queries, resume
 * requests every pending view again, and stop clears both maps and shuts the worker down.
 */
package com.obderia.wecontacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads contact photos (the data15 blob of the data row whose _id is the photo id) off the UI
 * thread, keeps them in memory, and shows the default image while there is none.
 */
public class ContactPhotoLoader {

	private final Context context;
	private final int defaultResourceId;
	private final Uri dataUri;
	/**
	 * Keyed by photo id. A null value means no decodable image, and the default is then served
	 * without a new query.
	 */
	private final HashMap<Long, Bitmap> cache = new HashMap<Long, Bitmap>();
	/** The photo each view waits for; a view reused for another row drops the older load. */
	private final HashMap<ImageView, Long> pending = new LinkedHashMap<ImageView, Long>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService worker;
	private boolean paused;

	public ContactPhotoLoader(Context context, int defaultResourceId, Uri dataUri) {
		this.context = context;
		this.defaultResourceId = defaultResourceId;
		this.dataUri = dataUri;
	}

	public void loadPhoto(ImageView view, long photoId) {
		// Also drops any load the view was waiting for, so a late result cannot replace the
		// default.
		if (photoId <= 0) {
			pending.remove(view);
			view.setImageResource(defaultResourceId);
			return;
		}
		if (cache.containsKey(photoId)) {
			pending.remove(view);
			setBitmap(view, cache.get(photoId));
			return;
		}
		view.setImageResource(defaultResourceId);
		// Replaces any earlier id for this view.
		pending.put(view, photoId);
		if (!paused) {
			request(view, photoId);
		}
	}

	private void setBitmap(ImageView view, Bitmap bitmap) {
		if (bitmap == null) {
			view.setImageResource(defaultResourceId);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	private void request(final ImageView view, final long photoId) {
		if (worker == null) {
			// Created lazily, and again after stop, so loading can start over.
			worker = Executors.newSingleThreadExecutor();
		}
		worker.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = query(photoId);
				mainHandler.post(new Runnable() {
					public void run() {
						cache.put(photoId, bitmap);
						Long wanted = pending.get(view);
						// The Long unboxes for a value comparison. Example: a view rebound to id 9
						// while id 7 was loading gets nothing from 7, though 7 is still cached.
						if (wanted != null && wanted == photoId) {
							pending.remove(view);
							setBitmap(view, bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap query(long photoId) {
		Bitmap bitmap = null;
		Cursor c = context.getContentResolver().query(dataUri, new String[] { "data15" }, "_id=?",
				new String[] { String.valueOf(photoId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				byte[] data = c.getBlob(0);
				if (data != null) {
					// decodeByteArray returns null for bytes it cannot decode.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			c.close();
		}
		return bitmap;
	}

	public void pause() {
		// While paused, loadPhoto still records views in pending but queues no query.
		paused = true;
	}

	public void resume() {
		paused = false;
		// Iterates over a copy of the keys and requests every pending view again, including any
		// whose query was queued before the pause.
		for (ImageView view : new java.util.ArrayList<ImageView>(pending.keySet())) {
			request(view, pending.get(view));
		}
	}

	public void stop() {
		pause();
		pending.clear();
		cache.clear();
		if (worker != null) {
			// shutdownNow drops the queued queries. A result already posted to the main looper
			// still runs and may add to the emptied cache.
			worker.shutdownNow();
			worker = null;
		}
	}
}
