package unnamed;

class PostRequestWorker extends AbstractNetTask {

	private int port;

	private final NetworkTester owner;

	protected PostRequestWorker(NetworkTester owner, boolean keepAlive, int port) {
		super(keepAlive);
		this.owner = owner;
		this.port = port;
	}

	protected boolean isIdle() {
		return false;
	}

	/**
	 * Failed is set true first, so an aborted step stays failed without finishing.
	 */
	protected void processStep() {
		owner.startTimeout(this);

		setFailed(true);

		try {
			HttpStream stream = getConnection();

			// A nonzero port replaces the one in the host URL; afterwards
			// it holds the stream's actual port.
			if (port != 0) {
				String[] split = UrlUtils.splitUrl(NetworkTester.getUrl(owner), true);
                stream.open(UrlUtils.buildAuthority(split[1], port) + split[3]);
			} else {
                stream.open(NetworkTester.getUrl(owner));
			}

			stream.setPostMethod(false);					
			stream.setHeader("User-Agent", NetworkTester.getAgent(owner));

			if (ByteUtil.isNotEmpty(NetworkTester.getAcceptLanguage(owner))) {
				stream.setHeader("Accept-Language", NetworkTester.getAcceptLanguage(owner));
			}

			if (isCycleDone()) {return;}

			port = stream.getPort();

			stream.sendBody(null);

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

	protected int getPort() {
		return port;
	}

	private void finish(boolean failed) {
		setFailed(failed);
		owner.cancelTimeout(this);
		owner.wakeUp(this);
	}

}
