/*
 * Runs one cache sweep under a shared semaphore: run() blocks until it holds the requested number
 * of permits, sweeps the UrlCache singleton, then keeps those permits while paused and releases
 * them only when run() ends. resume() is the only way out of that pause, and it also cancels a
 * task still waiting for permits by interrupting the recorded run thread. If resume() is called
 * before run() starts, run() returns without sweeping. The pause flag, the waiting flag and
 * runThread are read and written under pauseLock.
 */
package com.ixdeto.ottawacitizen.service;

import android.util.Log;

import com.ixdeto.ottawacitizen.cache.UrlCache;

import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

// Waits for the given semaphore permits, sweeps the url cache, then holds the
// permits until resumed.

public class SweepTask implements PrioritizedTask, Runnable{

	private static final String TAG = SweepTask.class.getSimpleName();

    private final Semaphore semaphore;
    private final int permits;

    private Thread runThread;

    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unpaused = pauseLock.newCondition();
    /**
     * Starts true and is only ever cleared by resume(), so each task pauses at most once.
     */
    private boolean isPaused = true;

    /**
     * True only from recording runThread until permits are granted; resume() uses it to decide
     * whether an interrupt is needed to cancel the acquire.
     */
    private boolean isWaitingForPermits = false;

	public SweepTask(Semaphore semaphore, int permits) {
        this.semaphore = semaphore;
        this.permits = permits;
	}

    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            unpaused.signalAll();
            if (isWaitingForPermits) {
                runThread.interrupt();
            }
        } finally {
            pauseLock.unlock();
        }
    }

	public void run() {
        pauseLock.lock();
        try {
            if (!isPaused) {
                Log.d(TAG, "Sweep aborted before it began");
                return;
            }
            runThread = Thread.currentThread();
            isWaitingForPermits = true;
        } finally {
            pauseLock.unlock();
        }

        Log.d(TAG, "SweepTask waiting for permits");
        try {
            semaphore.acquire(permits);
        } catch (InterruptedException ex) {
            // Interrupted by resume() before permits were granted, so none are held and the
            // finally block that releases them is never reached.
            Log.d(TAG, "Sweep cancelled while waiting for permits");
            return;
        }

        pauseLock.lock();
        try {
            isWaitingForPermits = false;
            // Clears any interrupt that resume() sent after acquire returned but before this block
            // took the lock, so that it cannot end the pause early.
            Thread.interrupted();
        } finally {
            pauseLock.unlock();
        }

        try {
            Log.d(TAG, "Sweeping");

            long start = System.currentTimeMillis();

            UrlCache cache = UrlCache.getInstance();
            cache.sweep();

            // A null locale means no localization, so 1234 ms logs as "Sweep completed in 1.23
            // seconds".
            Log.d(TAG, String.format((Locale) null, "Sweep completed in %.2f seconds", (System.currentTimeMillis() - start) / 1000f));

            waitForResume();
        } finally {
            // Returns the permits even if the sweep throws.
            semaphore.release(permits);
        }
	}

    private void waitForResume() {

        Log.d(TAG, "Pausing");

        pauseLock.lock();
        try {
            while (isPaused) unpaused.await();
        } catch (InterruptedException ie) {
            // An interrupt ends the wait without a resume; restoring the flag lets run() still
            // release the permits and leaves the interrupt visible to the caller.
            Thread.currentThread().interrupt();
        } finally {
            pauseLock.unlock();
        }

        Log.d(TAG, "Resumed");

    }

	@Override
	public int compareTo(PrioritizedTask another) {
		return PrioritizedTask.COMPARATOR.compare(this, another);
	}

	@Override
	public long getPriority() {
		return Long.MAX_VALUE;
	}

	@Override
	public PriorityClass getPriorityClass() {
		return PriorityClass.SWEEPER;
	}

}
