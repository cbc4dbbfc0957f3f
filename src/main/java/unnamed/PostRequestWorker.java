package unnamed;

class PostRequestWorker extends AbstractNetTask {

	private int retryCount;

	private final NetworkTester owner;

	protected PostRequestWorker(NetworkTester owner, boolean verbose, int retryCount) {
		super(verbose);
		this.owner = owner;
		this.retryCount = retryCount;
	}

	protected boolean isIdle() {
		return false;
	}

	/**
	 * Failed is set true first, so an aborted step stays failed without finishing.
	 */
	protected void processStep() {
		owner.scheduleStart(this);

		setFailed(true);

		try {
			HttpStream stream = getConnection();

			// A nonzero retryCount is used as the port, replacing it in the host URL; afterwards
			// it holds the stream's actual port.
			if (retryCount != 0) {
				String[] split = UrlUtils.splitUrl(NetworkTester.getUrl(owner), true);
                stream.open(UrlUtils.buildAuthority(split[1], retryCount) + split[3]);
			} else {
                stream.open(NetworkTester.getUrl(owner));
			}

			stream.setPostMethod(false);					
			stream.setHeader("User-Agent", NetworkTester.getAgent(owner));

			if (ByteUtil.isNotEmpty(NetworkTester.getAcceptLanguage(owner))) {
				stream.setHeader("Accept-Language", NetworkTester.getAcceptLanguage(owner));
			}

			if (isCycleDone()) {return;}

			retryCount = stream.getPort();

			stream.sendBody((byte[]) null);

			if (isCycleDone()) {return;}

			setResult(stream.readResponse(buffer, 1024));

			if (isCycleDone()) {return;}

			// finish(true) when no response was read, so it counts as failed.
			finish(getResult() == null);
		} catch (Exception e) {
			if (isCycleDone()) {return;}

			finish(true);
		}
	}

	protected int getRetryCount() {
		return retryCount;
	}

	private void finish(boolean failed) {
		setFailed(failed);
		owner.cancelStart(this);
		owner.wakeUp((Object) this);
	}

}
