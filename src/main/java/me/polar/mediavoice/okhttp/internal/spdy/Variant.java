package me.polar.mediavoice.okhttp.internal.spdy;

import com.squareup.okhttp.internal.spdy.FrameReader;
import com.squareup.okhttp.internal.spdy.FrameWriter;

import com.squareup.okhttp.Protocol;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * A version and dialect of the framed socket protocol.
 */
public interface Variant {
    Protocol getProtocol();

    /**
     * The client flag tells the reader or writer which end of the connection it serves.
     */
    FrameReader newReader(final BufferedSource source, final boolean client);

    FrameWriter newWriter(final BufferedSink sink, final boolean client);

    /**
     * The maximum size of bytes that may be sent in a single frame.
     */
    int maxFrameSize();
}
