package com.belmenia.sdk;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The queue the SDK's requests run on.
 */
interface RunnableExecutor {
    Future submit(Runnable task);

    boolean isShutdown();

    List<Runnable> shutdownNow();
}
