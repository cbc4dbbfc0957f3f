package unnamed;

public class CachedLoader extends DelayedAction {

	private LruCache cache;
	private boolean keepAlive;
	private String baseUrl;
	private HeapCache pending;

	public CachedLoader(int cacheSize, int delay, boolean keepAlive, String baseUrl) {
		super(delay);

		this.cache = new LruCache(cacheSize);
		this.pending = new HeapCache(cacheSize);
		this.keepAlive = keepAlive;
		this.baseUrl = baseUrl;
		// The worker starts at construction, so cache and pending must be set up first.
		startTarget();
	}

	public void release() {
		if (cache != null) {
			cache.reset();
		}
		cache = null;
		if (pending != null) {
			pending.clear();
		}
		pending = null;
		releaseTarget();
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
		if (target != null) {
			((GetRequestWorker) target).setKeepAlive(keepAlive);
		}
	}

	public void pauseWorker() {
		if (target != null && target.isPaused() == false) {
			((GetRequestWorker) target).pause();

		}
	}

	public void resumeWorker() {
		if (target != null && target.isPaused() == true) {
			((GetRequestWorker) target).wakeUp();
		}
	}

	public void setBaseUrl(String baseUrl) {
		if (cache != null) {
			// Cached values belong to the old base URL, so they are dropped; pending requests are
			// kept.
			cache.clear();
		}
		this.baseUrl = baseUrl;
	}

	/**
	 * fetches the request key data, information passed through holder object
	 * 
	 * @param key holder with request information
	 * @param request request details kept with the key
	 * @param listener entity accepting actions triggered by the cache load action
	 * 
	 * @return the cached value if present, otherwise null (the request is queued unless it was rejected)
	 */
	public Object fetch(String key, Object request, MessageListener listener) {
		// valid request key must be provided
		if (ByteUtil.isNotEmpty(key) == false || listener == null || target == null) {
			// Also returns null after release, when the worker is gone.
			return null;
		}

		// checks the cache first, then the pending request list
		Holder holder = (Holder) cache.get(key);
		if (holder != null) {
			return holder.getValue();
		}

		// reuses a pending request for the same key
		holder = (Holder) pending.get(key);
		// An existing pending holder keeps its original request and listener; the new ones are
		// dropped.
		holder = (holder != null ? holder : new Holder(key, request, listener));
		// Re-storing an existing holder still notifies the worker.
		storeEntry(holder);

		return null;
	}

	protected void startTarget() {
		setTarget(new GetRequestWorker(this));
		super.startTarget();
	}

	protected void onSuccess() {
		super.onSuccess();

		// Runs once the worker has finished a request: the result goes to the cache before the
		// listener is called.
		Holder holder = ((GetRequestWorker) target).getCurrentRequest();
		holder.setValue(((GetRequestWorker) target).getResult());
		// Entries are stored under the request key, the same key fetch looks up.
		cache.put(holder.getKey(), holder);
		pending.remove(holder.getKey());

		// Gives other threads a chance to run before the listener callback.
		Thread.yield();
		
		holder.getListener().wakeUp(holder);
	}

	static boolean isKeepAlive(CachedLoader loader) {
		return loader.keepAlive;
	}

	static HeapCache getPending(CachedLoader loader) {
		return loader.pending;
	}

	static String getBaseUrl(CachedLoader loader) {
		return loader.baseUrl;
	}

	static void storeEntryOf(CachedLoader loader, Holder holder) {
		loader.storeEntry(holder);
	}

	private void storeEntry(Holder holder) {
		pending.put(holder.getKey(), holder);
		try {
			// wakes the worker
			synchronized (target) {
				target.notify();
			}
		} catch (Exception e) {
			// ignored
		}
	}

}
