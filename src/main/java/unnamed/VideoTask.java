/*
 * Holds the settings of one video request and builds its stream URL; subclasses supply stop, pause
 * and play. getUrl appends the partner token, key, group id, quality options and a ".3gp"
 * extension to the base URL as query parameters. Running state and the worker thread are stored
 * here but set from outside. start starts whatever thread setWorker gave, and notifyListener hands
 * this task to the listener's wakeUp.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class VideoTask {

	private String title, baseUrl, quality, partnerToken, xunKey, groupId;
	private long duration;
	private boolean running = false;
	private Thread worker;
	private MessageListener listener;

	protected VideoTask() {
	}

	public abstract void stop();

	public abstract void pause();

	public abstract void play() throws ConnectionNotFoundException;

	public void setPartnerToken(String partnerToken) {
		this.partnerToken = partnerToken;
	}

	public void setXunKey(String xunKey) {
		this.xunKey = xunKey;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	protected void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	protected void setQuality(String quality) {
		this.quality = quality;
	}

	public boolean isRunning() {
		return running;
	}

	public void setWorker(Thread worker) {
		this.worker = worker;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * setWorker must be called first, and a Thread can be started only once.
	 */
	public void start() {
		worker.start();
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return buildUrl(baseUrl);
	}

	protected String buildUrl(String url) {
		// Returns null unless both groupId and url are non-empty.
		if (!ByteUtil.isNotEmpty(groupId) || !ByteUtil.isNotEmpty(url)) {
			return null;
		}
		url = url + UrlUtils.queryParam("pt", partnerToken);
		url = url + UrlUtils.queryParam("XUN", xunKey);
		url = url + UrlUtils.queryParam("gid", groupId);
		// Once groupId and url are non-empty, quality must already be set. "novideo" adds a=1 in
		// place of a quality. Any other value except "high", such as "low", also adds vcodec=h263.
		if (quality.equals("novideo")) {
			url = url + UrlUtils.longQueryParam("a", 1);
		} else {
			url = url + UrlUtils.queryParam("quality", quality);
			if (quality.equals("high") == false) {
				url = url + UrlUtils.queryParam("vcodec", "h263");
			}
		}
		url = url + UrlUtils.queryParam("ext", ".3gp");
		ByteUtil.trace(url);
		return url;
	}

	protected void notifyListener() {
		if (listener != null) {
			listener.wakeUp(this);
		}
	}
}
