package unnamed;

class GetRequestWorker extends AbstractNetTask {

	private Holder currentRequest;

	private final CachedLoader owner;

	protected GetRequestWorker(CachedLoader owner) {
		super(CachedLoader.isVerbose(owner));
		this.owner = owner;
	}

	protected boolean hasPendingWork() {
		return CachedLoader.getPending(owner).hasNext();
	}

	/**
	 * Assumes hasPendingWork() was true; the pending iterator is advanced before any network work.
	 */
	protected void processStep() {
		currentRequest = (Holder) CachedLoader.getPending(owner).next();

		String request = new StringBuffer()
			.append(CachedLoader.getBaseUrl(owner))
			.append((String) currentRequest.getFirst())
			.toString();

		owner.addWorker(this);

		setDone(true);

		try {
			yield();

			HttpStream stream = getConnection();

			stream.open(request);

			stream.setPostMethod(false);

			if (isAborted()) {return;}
			yield();

			stream.sendBody((byte[]) null);

			if (isAborted()) {return;}
			yield();

			setSource(stream.readResponse(buffer, 1024));

			if (isAborted()) {return;}

			// request is nulled only on success, so the finally block stores the entry only if the
			// fetch failed or was aborted.
			finish(false);
			request = null;
		} catch (Exception e) {
			if (isAborted()) {return;}

			finish(true);
		} finally {
			if (request != null) {
				CachedLoader.storeEntryOf(owner, currentRequest);
			}
		}
	}

	protected Holder getCurrentRequest() {
		return currentRequest;
	}

	private void finish(boolean response) {
		setDone(response);
		owner.removeWorker(this);
		owner.wakeUp((Object) this);
	}

}
