/*
 * Provides a shared executor that runs submitted tasks one at a time in submission order, each on
 * a thread from a static pool.
 */
package com.telsano.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
  private static final ThreadPoolExecutor threadPool;
  static {
	  int cores = Runtime.getRuntime().availableProcessors();
	  // With 4 cores the pool keeps 5 threads and grows to 9 only once 128 tasks are queued. Extra
	  // threads idle for 1 second end. When both are full, CallerRunsPolicy runs the task on the
	  // submitting thread.
	  threadPool = new ThreadPoolExecutor(
		  cores + 1, 
		  cores * 2 + 1,
		  1, TimeUnit.SECONDS, 
		  new LinkedBlockingQueue<Runnable>(128),
		  new ThreadFactory(){
		    private final String namePrefix = TaskExecutor.class.getPackage().getName() + ".Thread #";
		    private final AtomicInteger threadNumber = new AtomicInteger(1);
	  
		    public Thread newThread(Runnable r) {
			   return new Thread(r, this.namePrefix+ this.threadNumber.getAndIncrement());
		    }
	  },
	  new ThreadPoolExecutor.CallerRunsPolicy());
  }
  
  public static final Executor executor = new SerialExecutor();
  private static class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable activeTask;

    public synchronized void execute(final Runnable runnable) {
	  tasks.offer(new Runnable() {
	    public void run() {
		  try {
		    runnable.run();
		  } catch(Exception e){
		    e.printStackTrace();
		  } finally {
		    // Runs in finally so a failed task still hands over to the next; without it the queue
		    // would stall.
		    scheduleNext();
		  }
	    }
	  });
	  // activeTask is null only when no wrapped task is pending in the pool, so this starts the
	  // chain.
	  if (activeTask == null) {
	    scheduleNext();
	  }
	}

	protected synchronized void scheduleNext() {
	  if ((activeTask = tasks.poll()) != null) {
	    threadPool.execute(activeTask);
	  }
	}
  }
}
