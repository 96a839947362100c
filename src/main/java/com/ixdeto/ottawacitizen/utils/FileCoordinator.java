/*
 * Hands out streams to files in the Android context's private storage, each paired with a lock
 * that every caller naming the same file shares through this coordinator. Many readers can hold a
 * file together, while a writer waits for and then excludes all readers and other writers. The
 * lock is taken before the file is opened and is released only when the returned wrapper stream is
 * closed, so every caller must close its stream or later openers of that name block. Locks are
 * added to the shared map on first use of a name, and this class never removes them.
 */
package com.ixdeto.ottawacitizen.utils;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.welvotec.library.logging.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jcip.annotations.ThreadSafe;

/**
 * Coordinates file access with a read/write lock per file name.
 */
@ThreadSafe
public class FileCoordinator {

    /**
     * Process-wide instance returned by getDefault; an instance made with the public constructor
     * has its own lock map and does not coordinate with this one.
     */
    private static FileCoordinator instance = new FileCoordinator();

    private final boolean timeLocks;

    /**
     * File name to lock; being a concurrent map, putIfAbsent is atomic, so two threads opening a
     * new name at the same time still end up with one lock.
     */
    private ConcurrentMap<String, ReadWriteLock> lockedFiles;

    public FileCoordinator() {
        timeLocks = false;
        lockedFiles = Maps.newConcurrentMap();
    }

    public static FileCoordinator getDefault() {
        return instance;
    }

    public OutputStream openFileOutput(final Context ctx, final String name, final int mode) throws FileNotFoundException {
        ReadWriteLock newLock = new ReentrantReadWriteLock();
        // putIfAbsent returns the lock already stored, or null when newLock was stored; for
        // example, if another thread stored lock L first, this call gets L back and newLock is
        // discarded.
        ReadWriteLock lock = MoreObjects.firstNonNull(lockedFiles.putIfAbsent(name, newLock), newLock);
        Lock writeLock = lock.writeLock();
        // A thread that still holds an open input stream for this name blocks here for good, since
        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
        writeLock.lock();

        try {
            // From here the wrapper owns the held lock and releases it in close.
            return new WrappedOutputStream(ctx.openFileOutput(name, mode), writeLock, name);
        } catch (FileNotFoundException e) {
            writeLock.unlock();
            throw e;
        } catch (Throwable t) {
            // Any other failure also releases the lock; Throwables.propagate rethrows unchecked
            // throwables as they are and wraps checked ones in a RuntimeException.
            writeLock.unlock();
            throw Throwables.propagate(t);
        }
    }

    public InputStream openFileInput(final Context ctx, final String name) throws FileNotFoundException {
        ReadWriteLock newLock = new ReentrantReadWriteLock();
        ReadWriteLock lock = MoreObjects.firstNonNull(lockedFiles.putIfAbsent(name, newLock), newLock);
        Lock readLock = lock.readLock();
        // Shared lock: waits only while a writer holds this name.
        readLock.lock();

        try {
            // If the file can't be opened, release the lock before rethrowing
            return new WrappedInputStream(ctx.openFileInput(name), readLock, name);
        } catch (FileNotFoundException e) {
            readLock.unlock();
            throw e;
        } catch (Throwable t) {
            readLock.unlock();
            throw Throwables.propagate(t);
        }
    }

    /**
     * Forwards every call to the opened file stream and holds the write lock from open until
     * close.
     */
    private static class WrappedOutputStream extends OutputStream {
        final OutputStream wrappedStream;
        Lock lock;
        final String name;

        public WrappedOutputStream(final OutputStream wrappedStream, final Lock lock, final String name) {
            this.wrappedStream = wrappedStream;
            this.lock = lock;
            this.name = name;
        }

        @Override
        public void close() throws IOException {
            // The finally releases the lock even if closing the file throws; clearing the field
            // makes a second close skip the unlock, which would otherwise throw
            // IllegalMonitorStateException. Close on the thread that opened the stream, since the
            // lock counts its holds per thread.
            try {
                wrappedStream.close();
            } finally {
                if (lock != null) {
                    lock.unlock();
                    lock = null;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Only logs: the lock is not released here, so the name stays locked for other
            // callers.
            if (lock != null) {
                Log.w("OutputStream " + this + " for " + name + " finalized before close (still locked)");
            }
        }

        @Override
        public boolean equals(Object o) {
            return wrappedStream.equals(o);
        }

        @Override
        public void flush() throws IOException {
            wrappedStream.flush();
        }

        @Override
        public int hashCode() {
            return wrappedStream.hashCode();
        }

        @Override
        public String toString() {
            return wrappedStream.toString();
        }

        /**
         * Forwarded directly, so bulk writes are not split into single-byte writes by
         * OutputStream's default.
         */
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            wrappedStream.write(buffer, offset, count);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            wrappedStream.write(buffer);
        }

        @Override
        public void write(int oneByte) throws IOException {
            wrappedStream.write(oneByte);
        }
    }


    /**
     * Input counterpart of the output wrapper, holding the shared read lock until close.
     */
    private static class WrappedInputStream extends InputStream {
        final InputStream wrappedStream;
        Lock lock;
        final String name;

        public WrappedInputStream(final InputStream wrappedStream, final Lock lock, final String name) {
            this.wrappedStream = wrappedStream;
            this.lock = lock;
            this.name = name;
        }

        @Override
        public void close() throws IOException {
            // Same release order as the output wrapper: close the file, then unlock once, on the
            // opening thread.
            try {
                wrappedStream.close();
            } finally {
                if (lock != null) {
                    lock.unlock();
                    lock = null;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            if (lock != null) {
                Log.w("InputStream " + this + " for " + name + " finalized before close (still locked)");
            }
        }

        @Override
        public int available() throws IOException {
            return wrappedStream.available();
        }

        @Override
        public boolean equals(Object o) {
            return wrappedStream.equals(o);
        }

        @Override
        public int hashCode() {
            return wrappedStream.hashCode();
        }

        @Override
        public void mark(int readlimit) {
            wrappedStream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return wrappedStream.markSupported();
        }

        @Override
        public int read() throws IOException {
            return wrappedStream.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return wrappedStream.read(buffer, offset, length);
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return wrappedStream.read(buffer);
        }

        @Override
        public void reset() throws IOException {
            wrappedStream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return wrappedStream.skip(byteCount);
        }

        @Override
        public String toString() {
            return wrappedStream.toString();
        }

    }
}
