package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Downloads the packets of the owner's URL list and feeds them into the owner's buffer.
 */
class PrefetchTask extends AbstractNetTask {

	// minimum packet length; also the start of the codec configuration bytes
	private int headerStart;
	
	// end of the codec configuration bytes
	private int headerEnd;
	
	private boolean cached;
	private int startIndex;
	private long cachedOffset;
	private long[] audioTiming;
	private long[] videoTiming;
	private final TcpSourceResolver owner;

	/**
	 * Creates a new PrefetchTask instance
	 * 
	 * @param owner
	 */
	protected PrefetchTask(TcpSourceResolver owner) {
		// Its connection is closed and dropped at the end of every cycle, not only cancelled.
		super(owner.isKeepAliveOf(owner));
		this.owner = owner;
		headerStart = 12;
		headerEnd = headerStart + 30;
		setReleaseAfterCycle(true);
	}

	/**
	 * Checks whether the owner has no URL list.
	 * 
	 * @return boolean	true while no URL list is set
	 */
	protected boolean isIdle() {
		return owner.getUrlsOf(owner) == null;
	}

	/**
	 * Downloads the URLs starting at the cached index and offset, rewrites the packet timing and passes the packets to
	 * the buffer, reconnecting with a byte range after connection errors.
	 */
	protected void processStep() {
		owner.getBufferOf(owner).setReadMonitor(this);
		Vector urls = owner.getUrlsOf(owner);
		setFailed(true);
		try {
			ByteUtil.trace("TCP: Process");
			byte[] buffer;
			byte[] header = new byte[2];
			Object[] cachedEntry;
			// The cache entry holds start index, byte offset and both timing descriptor arrays, in
			// that order.
			cached = (cachedEntry = (Object[]) owner.getBufferOf(owner).getMapping(urls)) != null ;
			owner.getBufferOf(owner).reset(cached);
			if (cached == true) {
				ByteUtil.trace("TCP: cached");
				startIndex = ((Integer) cachedEntry[0]).intValue();  	
				cachedOffset = ((Long) cachedEntry[1]).longValue();
				audioTiming = (long[])cachedEntry[2];
				videoTiming = (long[])cachedEntry[3];
			} else {
				startIndex = 0;  	
				cachedOffset = 0L;
				// Each descriptor has five slots: base chunk number, base timestamp, last
				// rewritten chunk, last rewritten timestamp and first timestamp of the current
				// file.
				audioTiming = new long[5];
				videoTiming = new long[5];
				owner.getOwnerOf(owner).setConfig(null);
				// a track is described once a packet of its payload type arrives
				owner.getOwnerOf(owner).setAudioEnabled(false);
				owner.getOwnerOf(owner).setVideoEnabled(false);
			}
			boolean cacheSet = false, bufferSet = false;

			int reportedPercent = 0;

			int contentLength;
			long position;
			String url;
			HttpStream httpStream;
			
			// last index and offset that received data
			int lastIndex = 0;
			long lastPosition = 0L;
			
			boolean firstVideo = true;

			owner.notifyStatusOf(owner, "Buffering...");
			for (int i = startIndex; i < urls.size(); i++) {

				url = (String) urls.elementAt(i);
				ByteUtil.trace("TCP: " + i + ":" + url);

				int attempts = 0;
				// Only the first file resumes from the cached offset; later files start at byte 0.
				position = i == startIndex ? cachedOffset : 0;
				if (bufferSet == false && owner.getBufferOf(owner).isReadReady()) {
					bufferSet = owner.bufferReadyOf(owner);
				}
				if (cacheSet == false && owner.getBufferOf(owner).isWrapped()) {
					cacheSet = cacheState(urls, i, position);
				}
				int payloadType;
				// Up to 10 connection attempts per file; the count resets after each packet read
				// in full.
				while (isCycleDone() == false && attempts < 10) {
					httpStream = getConnection();
					try {
						httpStream.open(url);
						httpStream.setPostMethod(false);
						// resumes from the current position
						if (position > 0) {
							httpStream.setHeader("Range", "bytes=" + position + "-");
						}
						if (isCycleDone() == true) {
							break;
						}
	
						httpStream.sendBody(null);
	
						if (isCycleDone() == true) {
							break;
						}
						int responseCode = httpStream.getResponseCode();

						if (isCycleDone() == true) {
							break;
						}
						contentLength = httpStream.getContentLength();					
						ByteUtil.trace("TCP: ResponseCode=" + responseCode +" ContentLength=" + contentLength);
						// Accepts 206, or 200 with a non-zero length.
						if ((responseCode == 206 || responseCode == 200) && (responseCode != 200 || contentLength != 0)) {
							while (isCycleDone() == false) {
								int packetLength;
								try {
									// Each packet has a two-byte length prefix followed by that
									// many payload bytes.
									httpStream.readFully(header, 0, header.length);
	
									if (isCycleDone() == true) {
										break;
									}
	
									packetLength = ByteUtil.readInt(header, 0, header.length);
									buffer = owner.getBufferOf(owner).getWriteBuffer(packetLength);
	
									httpStream.readFully(buffer, 0, packetLength);
	
									if (isCycleDone() == true) {
										break;
									}
									
									// reset count on actual success
									attempts = 0;
									
									// Example: a 100-byte payload advances the position by 102,
									// the value sent in the next Range header.
									position += header.length + packetLength;
									// Gives up when the buffer fills past 20 KB of data before
									// initial buffering has finished.
									if (bufferSet == false && owner.getBufferOf(owner).isEmpty() && position > 20 * 1024) {
										// buffer delivery failed: notify and terminate connection 
										owner.notifyStatusOf(owner, "Buffering Failed");
										abortConnection();
										break;
									}
	
									// Payloads shorter than the 12-byte header are still consumed
									// from the stream, but not parsed.
									if (packetLength < headerStart) {
										continue;
									}
	
									// clears the marker bit of the payload type
									payloadType = buffer[1] & 0x7F;
									int chunkNumber = ByteUtil.readInt(buffer, 2, 2);
	
									long timestamp = ByteUtil.readLong(buffer, 4, 4);
									if (payloadType == 97) {
										if (cached == false) {
											owner.getOwnerOf(owner).setAudioEnabled(true);
										}
										rewriteTiming(buffer, audioTiming, chunkNumber, timestamp);
									} else {
										if (payloadType != 96) {
											ByteUtil.trace("TCP: wrong payload = " + (buffer[1] & 0xFF));
											continue;
										}
										if (owner.getQualityOf(owner).equals("novideo")) {
											continue;
										}
										if (cached == false ) {
											owner.getOwnerOf(owner).setVideoEnabled(true);
										}
										rewriteTiming(buffer, videoTiming, chunkNumber, timestamp);
										
										recordConfig(buffer, packetLength);
	
										// starts caching on the first video packet when there is no cached index
										if (firstVideo == true && cached == false) {
											owner.getBufferOf(owner).stopStreaming();
											firstVideo = false;
										}
	
									}
	
									owner.getBufferOf(owner).writePacket(packetLength);
	
								} catch (IOException ioe) {
									// the connection dropped: closes it (and its data stream) and reconnects
									if (isCycleDone() == false) {
										ByteUtil.trace("TCP: Reconnecting " + position);
									}
									abortConnection();
									break;
								}
	
								if (bufferSet == false) {
									reportedPercent = reportFillPercent(reportedPercent);
									if (owner.getBufferOf(owner).isReadReady()) {
										bufferSet = owner.bufferReadyOf(owner);
									}
								}
								if (cacheSet == false && owner.getBufferOf(owner).isWrapped()) {
									// Stores the position before this packet, so a resumed
									// download re-reads it.
									cacheSet = cacheState(urls, i, position - (header.length + packetLength));
								}
	
							} 
	
						} else {
							break;
						}
	
					} catch (IOException ioe) {
						ByteUtil.trace("TCP: conn " + ioe.toString());
					}
					attempts++;
				}
				// stops when no data was received for this index
				if (position == (i == startIndex ? cachedOffset : 0)) {
					break;
				}
				lastIndex = i;
				lastPosition = position;
				if (isCycleDone() == true) {
					break;
				}
				// Continues the chunk numbers and timestamps of the next file after the last ones
				// of this file.
				advanceTiming(audioTiming);
				advanceTiming(videoTiming);
				abortConnection();

			}

			if (bufferSet == false) {
				owner.bufferReadyOf(owner);
			}
			if (cacheSet == false) {
				cacheState( urls, lastIndex, lastPosition);
			}
			owner.getBufferOf(owner).close();
			ByteUtil.trace("TCP: End");
		} catch (Exception e) {
			// ends the step
		} finally {
			// Runs on every exit, including exceptions, so the owner is always notified.
			setFailed(false);
			owner.deliverOf(owner, null);
		}

	}

	private int reportFillPercent(int reportedPercent) {
		int fillPercent = owner.getBufferOf(owner).getFillPercent();
		if (fillPercent > reportedPercent) {
			owner.notifyStatusOf(owner, "Buffering... " + fillPercent);
			return fillPercent;
		}
		return reportedPercent;
	}

	private void rewriteTiming(byte[] buffer, long[] descriptors, long chunkNumber, long timestamp) {
		// Rewrites the packet's chunk number and timestamp in place as offsets from the file's
		// base values.
		descriptors[2] = chunkNumber + descriptors[0];
		ByteUtil.writeInt(buffer, 2, 2, (int) descriptors[2]);

		// Remembers the first non-zero timestamp of the file; advanceTiming adds it to the next
		// base.
		if (descriptors[4] == 0L && timestamp > 0L) {
			descriptors[4] = timestamp;
		}
		descriptors[3] = timestamp + descriptors[1];
		ByteUtil.writeLong(buffer, 4, 4, descriptors[3]);
	}
	
	private void recordConfig(byte[] buffer, int length) {
		// Only the first matching video packet of at least 42 bytes sets the configuration.
		if (length >= headerEnd && ByteUtil.matchesLong(buffer, 12, 4, 432L) && owner.getOwnerOf(owner).hasConfig() == false) {
			// hex-encodes the configuration bytes
			String config = "";
			// Hex-encodes bytes 12 to 41, two digits per byte: 30 bytes give 60 characters.
			for (int i = headerStart; i < headerEnd; i++) {
				String hex = Integer.toHexString(ByteUtil.readInt(buffer, i, 1));
				int len = hex.length();
				if (len >= 2) {
					config += hex.substring(len - 2, len);
				} else if (len == 1) {
					config += "0" + hex;
				} else {
					config += "00";
				}
			}
			owner.getOwnerOf(owner).setConfig(config);
		}
	}
	
	private boolean cacheState(Vector urls, int lastIndex, long lastPosition) {
		// Stores only a position past the start, so a resume never moves backwards.
		if (startIndex < lastIndex || (startIndex == lastIndex && cachedOffset < lastPosition)) {
			long[] audioTimingCopy = new long[5];
			long[] videoTimingCopy = new long[5];
			System.arraycopy(audioTiming, 0, audioTimingCopy, 0, audioTimingCopy.length);
			System.arraycopy(videoTiming, 0, videoTimingCopy, 0, videoTimingCopy.length);

			OwnedVector cachedUrls = new OwnedVector(this, null);
			for (int i = 0; i <= lastIndex && i < urls.size(); i++) {
				cachedUrls.addElement(urls.elementAt(i));
			}
			ByteUtil.trace("Caching index=" + cachedUrls.size() + " offset=" + lastPosition);
			owner.getBufferOf(owner).setMapping(cachedUrls, new Object[] {new Integer(lastIndex), new Long(lastPosition), audioTimingCopy, videoTimingCopy});
		}
		// counts as taken
		return true;
	}
	
	private void advanceTiming(long[] descriptors) {
		// Example: last chunk 40 and last timestamp 9000 with first timestamp 300 give the next
		// file base chunk 41 and timestamp 9300.
		descriptors[0] = descriptors[2] + 1;
		descriptors[1] = descriptors[3] + descriptors[4];
		descriptors[4] = 0;
	}

}
