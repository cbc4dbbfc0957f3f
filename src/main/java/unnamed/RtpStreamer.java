package unnamed;

import java.io.IOException;

/**
 * Sends the buffered RTP packets of a session over UDP: payload type 96 on the video track, 97
 * on the audio track, each paced by its timestamps (90 kHz video, 8 kHz audio). A stream ends
 * with the tracks' BYE packets. Being a Thread, it ends a stream with markCycleDone and resumes with
 * wakeUp (Thread's final stop and resume are not these).
 */
public class RtpStreamer extends PausableWorker {

	private final BufferQueue queue;
	private final UdpSocket socket;
	private final RtpTrack videoTrack;
	private final RtpTrack audioTrack;
	private boolean playing;

	public RtpStreamer(RtspSession owner, BufferQueue queue) {
		this.queue = queue;
		this.socket = new UdpSocket(0);
		this.videoTrack = new RtpTrack(96);
		this.audioTrack = new RtpTrack(97);
	}

	public RtpTrack getVideoTrack() {
		return videoTrack;
	}

	public RtpTrack getAudioTrack() {
		return audioTrack;
	}

	public int getServerPort() {
		try {
			return socket.getLocalPort();
		} catch (Exception e) {
			// 0 when the local port cannot be read.
			return 0;
		}
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized void play() {
		playing = true;
		wakeUp();
	}

	/**
	 * Ends the current stream, also when paused; the worker then waits for the next play().
	 */
	public synchronized void markCycleDone() {
		super.markCycleDone();
		// Wakes both waits on this, in awaitWork and in processStep's pause, so a paused stream
		// can end too.
		notify();
	}

	public void halt() {
		super.halt();
		socket.close();
	}

	protected void onStart() {
		try {
			socket.open();
		} catch (IOException e) {
			// Wrapped because onStart declares no IOException.
			throw new RuntimeException(e.toString());
		}
	}

	protected void awaitWork() {
		synchronized (this) {
			while (playing == false && isStopRequested() == false) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected void processStep() {
		queue.setWriteMonitor(this);
		// wall clock and timestamp of the first packet of each track since play or resume
		long[] startTime = new long[2];
		long[] startStamp = new long[2];
		boolean[] started = new boolean[2];
		try {
			while (isCycleDone() == false && isStopRequested() == false) {
				if (isPaused()) {
					synchronized (this) {
						// Leaves on resume or on markCycleDone's notify.
						while (isPaused() && isCycleDone() == false) {
							wait();
						}
					}
					// After a pause the clocks restart, so packets are not sent in a burst to
					// catch up.
					started[0] = started[1] = false;
					continue;
				}
				queue.waitForData(1);
				if (queue.isEmpty()) {
					// closed and drained: the clip is over
					break;
				}
				ByteSlice packet = queue.readPacket();
				byte[] data = packet.getBytes();
				// The payload type is the low 7 bits of the second RTP header byte; the top bit is
				// the marker.
				int payloadType = data[1] & 0x7F;
				int track = payloadType == 96 ? 0 : payloadType == 97 ? 1 : -1;
				if (track < 0) {
					// Packets of any other payload type are dropped.
					continue;
				}
				// The 32-bit RTP timestamp, bytes 4 to 7 of the header.
				long timestamp = ByteUtil.readLong(data, 4, 4);
				long now = System.currentTimeMillis();
				if (started[track] == false) {
					started[track] = true;
					startTime[track] = now;
					startStamp[track] = timestamp;
				}
				// Example: video 180000 ticks after its first packet is due 2000 ms after that
				// packet's wall time; audio reaches 2000 ms at 16000 ticks.
				long due = startTime[track] + (timestamp - startStamp[track]) * 1000 / (track == 0 ? 90000 : 8000);
				if (due > now) {
					Thread.sleep(due - now);
				}
				try {
					(track == 0 ? videoTrack : audioTrack).sendPacket(socket, packet, timestamp);
				} catch (IOException e) {
					// a track the player did not set up has no port
				}
			}
		} catch (Exception e) {
			ByteUtil.trace("RTP: " + e.toString());
		}
		// BYE goes out on every exit, also after an error or a stop.
		sendBye(videoTrack);
		sendBye(audioTrack);
		synchronized (this) {
			// Cleared so awaitWork waits for the next play().
			playing = false;
		}
	}

	/**
	 * Errors are swallowed, so a failure on one track does not stop the other track's BYE.
	 */
	private void sendBye(RtpTrack track) {
		try {
			track.sendBye(socket);
		} catch (Exception e) {
		}
	}
}
