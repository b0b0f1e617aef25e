package com.evdarex.datacenter.utils;

/**
 * A fixed-size byte ring between one writer and one reader thread. When full, a write drops the
 * oldest bytes. Bytes move in whole units of unitSize (e.g. 2 for 16-bit samples).
 */
public class RingBuffer {
    private final byte[] mData;
    private final int mUnitSize;
    private int mReadPos;
    private int mSize;

    public RingBuffer(int capacity, int unitSize) {
        mUnitSize = unitSize;
        mData = new byte[capacity - capacity % unitSize];
    }

    public synchronized void write(byte[] data) {
        int len = data.length - data.length % mUnitSize;
        int offset = 0;
        // Only the newest bytes that fit are kept
        if (len > mData.length) {
            offset = len - mData.length;
            len = mData.length;
        }
        int overflow = mSize + len - mData.length;
        if (overflow > 0) {
            mReadPos = (mReadPos + overflow) % mData.length;
            mSize -= overflow;
        }
        int writePos = (mReadPos + mSize) % mData.length;
        int first = Math.min(len, mData.length - writePos);
        System.arraycopy(data, offset, mData, writePos, first);
        System.arraycopy(data, offset + first, mData, 0, len - first);
        mSize += len;
    }

    /**
     * Moves up to len bytes into buffer.
     *
     * @return the number of bytes read, 0 when empty
     */
    public synchronized int read(byte[] buffer, int len) {
        int count = Math.min(Math.min(len, buffer.length), mSize);
        count -= count % mUnitSize;
        int first = Math.min(count, mData.length - mReadPos);
        System.arraycopy(mData, mReadPos, buffer, 0, first);
        System.arraycopy(mData, 0, buffer, first, count - first);
        mReadPos = (mReadPos + count) % mData.length;
        mSize -= count;
        return count;
    }

    public synchronized void clear() {
        mReadPos = 0;
        mSize = 0;
    }
}
