// Stand-in for AQuery's AbstractAjaxCallback (com.androidquery.callback), which is not served in a
// version that has numOfTask; written from this app's callers (resources/ResourceManager and
// resources/JSONAjaxCallback). Each task is one HTTP request with HttpURLConnection (so the JVM's
// proxy settings apply) on a background thread; its callback runs on the main looper.
package com.androidquery.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.util.AQUtility;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AbstractAjaxCallback<T, K> {

	/** Tasks in flight: started by async and not yet ended or cancelled. */
	public static volatile int numOfTask = 0;

	private static final Set<AbstractAjaxCallback<?, ?>> RUNNING = new HashSet<AbstractAjaxCallback<?, ?>>();

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ajax");
			t.setDaemon(true);
			return t;
		}
	});

	private Class<T> type;
	private boolean fileCache;
	private boolean refresh;
	private long expire;
	private String url;
	private Map<String, Object> params;

	@SuppressWarnings("unchecked")
	private K self() {
		return (K) this;
	}

	public K type(Class<T> type) {
		this.type = type;
		return self();
	}

	public K fileCache(boolean fileCache) {
		this.fileCache = fileCache;
		return self();
	}

	public K refresh(boolean refresh) {
		this.refresh = refresh;
		return self();
	}

	/** A cached copy older than expire milliseconds is not used (expire > 0). */
	public K expire(long expire) {
		this.expire = expire;
		return self();
	}

	public K url(String url) {
		this.url = url;
		return self();
	}

	/** Sent as a url-encoded form in a POST; without params the request is a GET. */
	public K params(Map<String, Object> params) {
		this.params = params;
		return self();
	}

	/** Runs on the main looper when the task ends; object is null when the request failed. */
	public void callback(String url, T object, AjaxStatus status) {
	}

	/** Drops the tasks in flight: their callbacks do not run. */
	public static void cancel() {
		synchronized (RUNNING) {
			RUNNING.clear();
			numOfTask = 0;
		}
	}

	private static boolean running(AbstractAjaxCallback<?, ?> task) {
		synchronized (RUNNING) {
			return RUNNING.contains(task);
		}
	}

	public K async(Context context) {
		final File cacheDir = fileCache ? AQUtility.getCacheDir(context) : null;
		final Handler handler = new Handler(Looper.getMainLooper());
		synchronized (RUNNING) {
			RUNNING.add(this);
			numOfTask = RUNNING.size();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (running(AbstractAjaxCallback.this)) {
					fetch(cacheDir, handler);
				}
			}
		});
		return self();
	}

	private void fetch(File cacheDir, Handler handler) {
		File cached = cacheDir == null ? null : AQUtility.getCacheFile(cacheDir, url);
		T object = null;
		int code = 200;
		if (cached != null && !refresh && cached.exists()
				&& (expire <= 0 || System.currentTimeMillis() - cached.lastModified() <= expire)) {
			try {
				object = parse(AQUtility.toBytes(new FileInputStream(cached)));
			} catch (IOException e) {
				AQUtility.debug(e);
			}
		}
		if (object == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					if (params != null) {
						post(conn);
					}
					code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						byte[] data = AQUtility.toBytes(conn.getInputStream());
						object = parse(data);
						if (object != null && cached != null) {
							AQUtility.store(cached, data);
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				AQUtility.debug(e);
				code = -101;
				object = null;
			}
		}
		final T result = object;
		final AjaxStatus status = new AjaxStatus(code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (RUNNING) {
					if (!RUNNING.remove(AbstractAjaxCallback.this)) {
						return;
					}
					numOfTask = RUNNING.size();
				}
				callback(url, result, status);
			}
		});
	}

	private void post(HttpURLConnection conn) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
	}

	/**
	 * Only String and JSONObject are read here, and any other type gives null; AQuery itself also
	 * reads types such as JSONArray, byte[] and Bitmap.
	 */
	private T parse(byte[] data) {
		if (data == null || type == null) {
			return null;
		}
		try {
			String text = new String(data, "UTF-8");
			if (type == String.class) {
				return type.cast(text);
			}
			if (type == JSONObject.class) {
				Object value = new JSONTokener(text).nextValue();
				return value instanceof JSONObject ? type.cast(value) : null;
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
		return null;
	}
}
