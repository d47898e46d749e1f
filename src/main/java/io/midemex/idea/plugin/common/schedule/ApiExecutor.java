/*
 * Runs groups of API tasks on one shared, size-limited thread pool and calls onFinish once when
 * the group completes or is cancelled. Each accepted future is tracked in a concurrent set, and a
 * completion callback removes it. When the set becomes empty, the finish hook fires. Tasks may
 * submit more tasks to the same executor while running. sleep blocks the caller until the set
 * drains and then cancels anything left.
 */
package io.midemex.idea.plugin.common.schedule;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;

import io.midemex.idea.plugin.CompatibilityUtil;
import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.service.AuthorizationService;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;

public abstract class ApiExecutor {

  /**
   * One pool shared by every executor. Its thread count is read from the download.threads.max
   * property, with 5 passed as the default.
   */
  private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
      CompatibilityUtil.getExecutorService("MidemexApiExecutor", PluginUtil.getIntProperty("download.threads.max", 5))
  );

  private static final Logger LOG = Logger.getInstance(ApiExecutor.class);

  private boolean checkAuthentication;

  private Set<Future<Void>> futures;

  private volatile boolean finished = false;
  private volatile boolean cancelled = false;

  public ApiExecutor(boolean checkAuthentication) {
    this.checkAuthentication = checkAuthentication;
    futures = Sets.newConcurrentHashSet();
  }

  public void submit(Task task) {
    // A task refused here is never tracked. If no task is ever accepted, finish is reached only
    // through cancel, which sleep calls once it sees the empty set.
    if (checkAuthentication && !AuthorizationService.getInstance().isUserLoggedIn()) return;
    ListenableFuture future;
    try {
      // The task needs its executor to check authentication and to cancel the whole group from the
      // worker thread.
      task.executor = this;
      future = EXECUTOR.submit(task);
    } catch (Exception e) {
      LOG.warn("Cannot start API task", e);
      return;
    }
    // The future is added before its callback is registered. Even a future that is already done is
    // therefore removed only after it was added.
    futures.add(future);

    // The direct executor runs the callback on the completing thread, or right here if the future
    // has already completed.
    Futures.addCallback(future, new FutureCallback() {
      @Override
      public void onSuccess(Object result) {
        removeFuture(future);
      }

      @Override
      public void onFailure(Throwable throwable) {
        removeFuture(future);
      }
    }, command -> command.run());
  }

  /**
   * Children are submitted while their parent is still running, so the set stays non-empty until
   * the whole task tree ends.
   */
  private void removeFuture(Future<Void> future) {
    futures.remove(future);
    if (futures.isEmpty()) {
      finish();
    }
  }

  /**
   * Interrupts unfinished futures, empties the set and finishes the group; later calls return at
   * once.
   */
  public void cancel() {
    if (cancelled) return;
    cancelled = true;
    Iterator<Future<Void>> it = futures.iterator();
    while (it.hasNext()) {
      Future<Void> future = it.next();
      if (!future.isDone()) {
        future.cancel(true);
      }
      it.remove();
    }
    finish();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Runs onFinish at most once, whether it is reached through the last completion or through
   * cancel.
   */
  private void finish() {
    if (!finished) {
      finished = true;
      onFinish();
    }
  }

  public abstract void onFinish();

  public void sleep() {
    sleep(Long.MAX_VALUE);
  }

  /**
   * Polls every 100 ms and swallows interruptions. After the set empties or the timeout passes, it
   * always cancels, which leaves isCancelled true even after a normal finish.
   */
  public void sleep(long timeout) {
    long start = System.currentTimeMillis();
    while (System.currentTimeMillis() - start < timeout && !futures.isEmpty()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }
    cancel();
  }

  public static abstract class Task implements Runnable {
    private ApiExecutor executor;

    public abstract void execute() throws Exception;

    @Override
    public void run() {
      // Rechecked when the task actually runs; a logged-out user cancels the whole group, not only
      // this task.
      if (executor.checkAuthentication && !AuthorizationService.getInstance().isUserLoggedIn()) {
        executor.cancel();
        return;
      }
      try {
        execute();
      } catch (ProcessCanceledException pce) {
        executor.cancel();

      } catch (Exception e) {
        // Other errors fail only this future; its callback still removes it, so the rest of the
        // group carries on.
        throw new RuntimeException(e);
      }
    }
  }

}
