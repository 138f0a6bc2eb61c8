package syririo.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Bytes received from a socket, waiting for the parser. The reader takes them from the front; a
 * write that does not fit returns false until the buffer is compacted.
 */
public class EyeBuffer {
	private final byte[] data;
	private int start;
	private int end;
	private boolean needCompact;
	private final ReentrantLock lock = new ReentrantLock();

	public EyeBuffer(int size) {
		data = new byte[size];
	}

	/**
	 * These are public so a caller can hold the lock across several calls; it is reentrant, so
	 * read and write still work inside.
	 */
	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public boolean write(byte[] buf, int offset, int len) {
		lock();
		try {
			if (needCompact) {
				// Deferred compaction runs under the lock: start 100 and end 160 move the 60
				// unread bytes to 0..59.
				System.arraycopy(data, start, data, 0, end - start);
				end -= start;
				start = 0;
				needCompact = false;
			}
			// All or nothing: a write that does not fit stores none of its bytes.
			if (data.length - end < len)
				return false;
			System.arraycopy(buf, offset, data, end, len);
			end += len;
			return true;
		} finally {
			unlock();
		}
	}

	/** Takes up to len bytes from the front; returns how many. */
	public int read(byte[] buf, int offset, int len) {
		lock();
		try {
			int count = Math.min(len, end - start);
			System.arraycopy(data, start, buf, offset, count);
			start += count;
			// An emptied buffer restarts at 0, which frees the space without a copy.
			if (start == end)
				start = end = 0;
			return count;
		} finally {
			unlock();
		}
	}

	/**
	 * This only sets a flag outside the lock; the move happens at the next write.
	 */
	public void setNeedCompact(boolean needCompact) {
		this.needCompact = needCompact;
	}
}
