package unnamed;

class GetRequestWorker extends AbstractNetTask {

	private Holder currentRequest;

	private final CachedLoader owner;

	protected GetRequestWorker(CachedLoader owner) {
		super(CachedLoader.isKeepAlive(owner));
		this.owner = owner;
	}

	protected boolean isIdle() {
		return CachedLoader.getPending(owner).isEmpty();
	}

	/**
	 * Assumes isIdle() was false, i.e. a request is pending; the newest one is taken (it stays
	 * pending until delivered) before any network work.
	 */
	protected void processStep() {
		currentRequest = (Holder) CachedLoader.getPending(owner).peek();

		String url = new StringBuffer()
			.append(CachedLoader.getBaseUrl(owner))
			.append((String) currentRequest.getKey())
			.toString();

		owner.startTimeout(this);

		setFailed(true);

		try {
			yield();

			HttpStream stream = getConnection();

			stream.open(url);

			stream.setPostMethod(false);

			if (isCycleDone()) {return;}
			yield();

			stream.sendBody(null);

			if (isCycleDone()) {return;}
			yield();

			setResult(stream.readResponse(buffer, 1024));

			if (isCycleDone()) {return;}

			// url is nulled only on success, so the finally block stores the entry only if the
			// fetch failed or was aborted.
			finish(false);
			url = null;
		} catch (Exception e) {
			if (isCycleDone()) {return;}

			finish(true);
		} finally {
			if (url != null) {
				CachedLoader.storeEntryOf(owner, currentRequest);
			}
		}
	}

	protected Holder getCurrentRequest() {
		return currentRequest;
	}

	private void finish(boolean failed) {
		setFailed(failed);
		owner.cancelTimeout(this);
		owner.wakeUp(this);
	}

}
