/*
 * Wraps one native decoder instance from the SCCodec library, which loads when the class
 * initializes: init stores the native handle (-1 on failure), decode passes the buffers along with
 * that handle, and release frees it and resets the handle to -1, so init must come before decode.
 */
package com.bellario.sccodec;

public final class VideoDecoder {
    private int handle = -1;

    static {
        System.loadLibrary("SCCodec");
    }

    static final int _CODEC_FORMAT = 2;
    static final int _CODEC_VERSION = 20130520;

    public final int init(final int CodecType) {
        handle = __init(_CODEC_FORMAT, CodecType, 0, 0, _CODEC_VERSION);
        if (-1 == handle) {
            return -1;
        }
        return 0;
    }
    public final int decode(byte[] InputBuf,int Length,byte[] OutputBuf,int OutputLength) {
        return __decode(handle, InputBuf, Length, OutputBuf, OutputLength);
    }
    public final void release() {
        __destory(handle);
        handle = -1;
    }

    private native int __init(int format, int type, int param1, int param2, int version);
    private native int __decode(int handle, byte[] InputBuf,int Length,byte[] OutputBuf,int OutputLength);
    private native void __destory(int handle);
}
