package com.belmenia.sdk;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * An executor that rejects submissions from specific threads.
 * <p>
 * Execution may be locked on a specific thread, rejecting any
 * submissions from that thread. In the SDK, this is used to prevent
 * Carnival device updates from within the CarnivalMessageListener
 *
 */
class LockingExecutorService extends ScheduledThreadPoolExecutor implements RunnableExecutor {

  private Set<Long> lockedThreads;

  public LockingExecutorService() {
    // A single thread, so tasks run one at a time in submission order.
    super(1); //1 Thread
    // Synchronized, as submit reads it on any thread while another locks or unlocks.
    this.lockedThreads = Collections.synchronizedSet(new HashSet<Long>());
  }

  @Override
  @Nullable
  public Future submit(Runnable task) {
    // The lock is per calling thread, not per task: any submit from a locked thread is refused.
    if (!lockedThreads.contains(Thread.currentThread().getId())) {
      return super.submit(task);
    } else {
      //Handle the locking thread's attempt to submit tasks
      if (task instanceof RequestRunnable) {
        RequestRunnable.ResponseHandler handler = ((RequestRunnable) task).getResponseHandler();
        if (handler != null) {
          // The handler is called before submit returns, on the caller's thread.
          handler.onFailure(-1, new Error("Carnival Device updates cannot be made during CarnivalMessageListener#onMessageReceived()."));
        }
      }
      // Callers must accept a null Future when submitting from a locked thread.
      return null;
    }
  }

  public synchronized void lockThread(long threadId) {
    this.lockedThreads.add(threadId);
  }

  /**
   * Returns false if the thread was not locked.
   */
  public synchronized boolean unlockThread(long threadId) {
    return this.lockedThreads.remove(threadId);
  }

  public synchronized void unlockAllThreads() {
    this.lockedThreads.clear();
  }
}
