package com.minelor.engine;

import java.util.ArrayList;

/**
 * Runs queued Runnables in the order they were added.
 */
public class UnityGLThread {

    // This is used to queue GL events to run on the GLThread.
    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

    public void run() {
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        }
    }

    /**
     * The whole drain holds the lock, so queueEvent from another thread waits until the queue is
     * empty. A Runnable that queues another on this thread still gets it run in the same pass.
     */
    private void guardedRun() throws InterruptedException {
        synchronized (this) {
            Runnable r;
            while ((r = getEvent()) != null) {
                r.run();
            }
        }
    }

    public void queueEvent(Runnable r) {
        synchronized(this) {
            mEventQueue.add(r);
        }
    }

    private Runnable getEvent() {
        synchronized(this) {
            if (mEventQueue.size() > 0) {
                return mEventQueue.remove(0);
            }

        }
        return null;
    }
}
