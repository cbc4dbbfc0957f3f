/*
 * Queues length-prefixed packets between threads: a writer fills the array from getWriteBuffer and
 * calls writePacket, and a reader takes records out with readPacket. Records fill a linear primary
 * buffer until one does not fit, after which every later record goes to a secondary ring buffer;
 * reset(true) replays the primary data from its start. Writers block on the read monitor while the
 * ring is full and readPacket notifies it, while writePacket notifies the write monitor that
 * waitForData blocks on, so both monitors must be set before either wait is reached.
 */
package unnamed;

import java.io.IOException;

public class BufferQueue {
  /**
   * Static, like secondaryBuffer, so all instances share these arrays while counts and indexes are
   * per instance; release clears them for every instance.
   */
  private static volatile byte[] primaryBuffer;
  private volatile int writeCount = 0;
  private volatile int readCount = 0;

  private boolean wrapped = false;
  private boolean streaming = true;

  private static volatile byte[] secondaryBuffer;
  private volatile int secondReadIndex = 0;
  private volatile int secondWriteIndex = 0;
  private volatile int secondLimit;
  private volatile boolean empty = true;

  private byte[] readScratch;
  private byte[] writeScratch;

  private volatile boolean closed = false;

  private Object readMonitor;
  private Object writeMonitor;

  private Object mapKey;
  private Object mapValue;

  public void allocate() {
    try {
      if (primaryBuffer == null) {
        primaryBuffer = new byte[1024 * 200];
      }
      if (secondaryBuffer == null)
        secondaryBuffer = new byte[1024 * 300];
      secondLimit = secondaryBuffer.length;
      if (readScratch == null)
        readScratch = new byte[1500];
      if (writeScratch == null)
        writeScratch = new byte[1500];
    }
    catch (OutOfMemoryError e) {
      // rethrown as a checked exception without declaring it
      throw sneakyThrow(new Exception(e.toString()));
    }
  }

  public void release() {
    dispose();
    primaryBuffer = null;
    secondaryBuffer = null;
    readScratch = null;
  }

  /**
   * Wakes one waiter on each monitor after closing; waitForData then exits, while a writer still
   * facing a full ring waits on the now null monitor, and writePacket turns that
   * NullPointerException into an IOException.
   */
  public void dispose() {
    close();
    if (this.readMonitor != null) {
      synchronized (this.readMonitor) {
        this.readMonitor.notify();
      }
    }
    this.readMonitor = null;
    if (this.writeMonitor != null) {
      synchronized (this.writeMonitor) {
        this.writeMonitor.notify();
      }  
    }
    this.writeMonitor = null;
  }
  /**
   * With keepPrimary only the primary read position goes back to 0, so records already written
   * there are read again; the ring, the wrapped flag and the closed flag are cleared either way.
   */
  public synchronized void reset(boolean keepPrimary) {
    if (keepPrimary) {
      readCount = 0;
    } else {
      readCount = 0;
      writeCount = 0;
      streaming = true;
      mapKey =mapValue = null;
    }
    wrapped = false;
    secondReadIndex = 0;
    secondWriteIndex = 0;
    secondLimit = (secondaryBuffer != null ? secondaryBuffer.length : 0);
    empty = true;
    closed = false;
  }

  public void setMapping(Object key, Object value) {
    mapKey = key;
    mapValue = value;
  }

  public Object getMapping(Object key) {
    return (mapKey != null && key != null && mapKey.equals(key)) ? mapValue : null;
  }

  public void setWriteMonitor(Object monitor) {
    writeMonitor = monitor;
  }

  public void setReadMonitor(Object monitor) {
    readMonitor = monitor;
  }

  /**
   * The same array is returned every time, so it must not be refilled until writePacket has copied
   * it out; lengths over 1500 are rejected here.
   */
  public synchronized byte[] getWriteBuffer(int length)
    throws IOException {
    if (length > writeScratch.length) {
      throw new IOException("Invalid Packet Size = " + length + " writeBuffer length = " + writeScratch.length);
    }
    return writeScratch;
  }

  public void writePacket(int length)
    throws IOException {
    try {
      while (wouldOverflow(length))
        try {
          synchronized (this.readMonitor) {
            this.readMonitor.wait();
          }
        } catch (InterruptedException e){

        }
      if (isClosed()) {
        return;
      }
      writeRecord(length);

      if (this.writeMonitor != null)
        synchronized (this.writeMonitor) {
          this.writeMonitor.notify();
        }
    }
    catch (NullPointerException e) {
      throw new IOException("No More Buffer");
    }
  }

  /**
   * The count includes the two-byte prefixes from both buffers, and the loop also ends on close,
   * so callers must recheck what is available.
   */
  public void waitForData(int requested) {
    while ((available() < requested) && (!(isClosed())))
      try {
        synchronized (this.writeMonitor) {
          this.writeMonitor.wait();
        }
      } catch (InterruptedException e) {
      }
  }

  public ByteSlice readPacket()
    throws IOException {
    try {
      if (isEmpty()) {
        throw new IOException("No More Buffer");
      }
      // The slice views readScratch, so the next readPacket overwrites its bytes.
      ByteSlice packet = readRecord();
      if (this.readMonitor != null)
        synchronized (this.readMonitor) {
          this.readMonitor.notify();
        }
      return packet;
    }
    catch (NullPointerException e) {
      throw new IOException("No More Buffer");
    }
  }

  public synchronized void close() {
    this.closed = true;
  }

  public synchronized boolean isClosed() {
    return this.closed;
  }

  public synchronized boolean isEmpty() {
    return ((this.readCount == this.writeCount) && (this.empty));
  }

  /**
   * 20480 bytes is a tenth of the 204800-byte primary buffer; once records spill into the ring the
   * queue counts as ready even after stopStreaming.
   */
  public synchronized boolean isReadReady() {
    return ((this.streaming) && (this.writeCount >= 20480)) || (isWrapped());
  }

  public synchronized boolean isWrapped() {
    return this.wrapped;
  }

  public synchronized int available() {
    return this.writeCount - this.readCount + remainingInSecond();
  }

  /**
   * The long product avoids int overflow; for example 102400 bytes written gives 102400 * 100 /
   * 204800 = 50.
   */
  public int getFillPercent() {
    return (int)(this.writeCount * 100L / primaryBuffer.length);
  }

  public void stopStreaming() {
    this.streaming = false;
  }

  private synchronized int remainingInSecond() {
    if (this.empty) {
      return 0;
    }
    // When the writer has wrapped, the count runs to the limit and on from 0; for example limit
    // 300000, read 299000 and write 500 give 1000 + 500 = 1500.
    return (this.secondReadIndex < this.secondWriteIndex) ? this.secondWriteIndex - this.secondReadIndex : this.secondLimit - this.secondReadIndex + this.secondWriteIndex;
  }

  private synchronized void writeRecord(int length) {
    // Once a record misses the primary buffer, wrapped stays set until reset, so later records go
    // to the ring even if they would still fit.
    if ((this.wrapped) || (exceedsLimit(this.writeCount, length, primaryBuffer.length))) {
      this.wrapped = true;
      this.empty = false;
      this.secondWriteIndex += appendRecord(secondaryBuffer, this.secondWriteIndex, this.writeScratch, length);
    } else {
      this.writeCount += appendRecord(primaryBuffer, this.writeCount, this.writeScratch, length);
    }
  }

  private synchronized ByteSlice readRecord() {
    if (this.readCount < this.writeCount) {
      int length = ByteUtil.readInt(primaryBuffer, this.readCount, 2);
      this.readCount += 2;
      ByteSlice packet = sliceOf(primaryBuffer, this.readCount, length);
      this.readCount += length;
      return packet;
    }

    // A read index at secondLimit marks where the writer jumped back to 0, so reading resumes
    // there; equal indexes mean the ring is drained and are left alone.
    if ((this.secondReadIndex != this.secondWriteIndex) && (this.secondReadIndex == this.secondLimit)) {
      this.secondReadIndex = 0;
    }
    int length = ByteUtil.readInt(secondaryBuffer, this.secondReadIndex, 2);
    this.secondReadIndex += 2;
    ByteSlice packet = sliceOf(secondaryBuffer, this.secondReadIndex, length);
    this.secondReadIndex += length;
    if ((this.secondReadIndex != this.secondWriteIndex) && (this.secondReadIndex == this.secondLimit)) {
      this.secondReadIndex = 0;
    }
    this.empty = (this.secondReadIndex == this.secondWriteIndex);
    return packet;
  }

  /**
   * As a side effect, moves the ring write index to 0 when the record would pass the array's end,
   * keeping the old index as the limit; for example, with write 307000 and read 1000, a 500-byte
   * packet needs 307502 > 307200, so writing restarts at 0, where 502 <= 1000 fits.
   */
  private synchronized boolean wouldOverflow(int length) {
    if (this.empty) {
      // Nothing is left to read, so the ring starts again at 0 with its whole length.
      this.secondReadIndex = this.secondWriteIndex = 0;
      this.secondLimit = secondaryBuffer.length;
      return false;
    }
    if (this.secondReadIndex < this.secondWriteIndex) {
      if (!(exceedsLimit(this.secondWriteIndex, length, secondaryBuffer.length))) {
        return false;
      }
      this.secondLimit = this.secondWriteIndex;
      this.secondWriteIndex = 0;
    }
    return exceedsLimit(this.secondWriteIndex, length, this.secondReadIndex);
  }

  private ByteSlice sliceOf(byte[] buffer, int offset, int length) {
    System.arraycopy(buffer, offset, this.readScratch, 0, length);
    return new ByteSlice(this.readScratch, 0, length);
  }

  private int appendRecord(byte[] buffer, int offset, byte[] packet, int length) {
    ByteUtil.writeInt(buffer, offset, 2, length);
    System.arraycopy(packet, 0, buffer, offset + 2, length);
    return 2 + length;
  }

  private boolean exceedsLimit(int writeIndex, int length, int limit) {
    return writeIndex + 2 + length > limit;
  }

  /**
   * T is inferred as RuntimeException at the call, so the checked exception leaves without a
   * throws clause; the return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
