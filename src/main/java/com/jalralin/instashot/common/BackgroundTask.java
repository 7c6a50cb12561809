/*
 * Runs a subclass's doInBackground on a shared pool of three threads and delivers its result to
 * onPostExecute through a static Handler. execute moves the task from pending to running, hands
 * the params to the worker and submits the FutureTask. When that future completes or is cancelled,
 * done posts a message whose payload carries the task and its result. The handler then calls
 * onPostExecute and marks the task finished. A second execute on the same instance throws, so each
 * instance runs once.
 */
package com.jalralin.instashot.common;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {
	public static final class Status {
		public static final int STATUS_PENDING = 1, STATUS_RUNNING = 2, STATUS_FINISHED = 3;

		protected Status() {
		}
	}
	/**
	 * Numbers new pool threads from 1 upward, so the first three threads get the suffixes #1, #2
	 * and #3.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger integer = new AtomicInteger(1);

		public final Thread newThread(Runnable runnable) {
			return new Thread(runnable, "VideoEditor Thread #" + integer.getAndIncrement());
		}
	};
	private final FutureTask<Result> future;
	/**
	 * volatile because execute writes it on the caller's thread while the handler writes FINISHED
	 * on its own thread.
	 */
	private volatile int status;
	private final TaskWorker<Params, Result> worker;
	/**
	 * All tasks share this pool, so at most three doInBackground calls run at once and further
	 * tasks wait in its queue.
	 */
	private static final ExecutorService defaultExecutor = Executors.newFixedThreadPool(3, sThreadFactory);
	static final InternalHandler internalHandler = new InternalHandler((byte) 0);

	protected void onPostExecute(Result result) {
	}

	/**
	 * The params are stored on the worker before the future is submitted, so call reads them once
	 * it runs on a pool thread.
	 */
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		if (status != Status.STATUS_PENDING) {
			switch (status) {
				case Status.STATUS_RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
				case Status.STATUS_FINISHED:
					throw new IllegalStateException(
							"Cannot execute task: the task has already been executed (a task can be executed only once)");
				default:
					break;
			}
		}
		status = Status.STATUS_RUNNING;
		worker.params = params;
		defaultExecutor.execute(future);
		return this;
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Stops the task; a task that has not run yet never runs, and onPostExecute gets null.
	 */
	public final boolean cancel() {
		return future.cancel(true);
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	private static final class InternalHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			TaskPayload<?> payload = (TaskPayload<?>) message.obj;

			switch (message.what) {
				// A cancelled future yields null here; otherwise data[0] is the single result that
				// done packed into the payload.
				case 1:
					payload.task
							.onPostExecute(payload.task.future.isCancelled() ? null : ((Object[]) payload.data)[0]);
					// FINISHED is set only after the callback returns, so an execute call made
					// from inside onPostExecute still sees the running state.
					payload.task.status = Status.STATUS_FINISHED;
					return;
				case 2:
					onProgressUpdate();
					return;
				case 3:
					onTaskCancelled();
					return;
			}
		}

		private InternalHandler() {
		}

		InternalHandler(byte paramByte) {
			this();
		}
	}

	private static final class TaskPayload<Data> {
		final BackgroundTask task;
		final Data[] data;

		TaskPayload(BackgroundTask task, Data... dataToSet) {
			this.task = task;
			this.data = dataToSet;
		}
	}

	private abstract static class TaskWorker<Params, Result> implements Callable<Result> {
		Params[] params;

		private TaskWorker() {
		}

		TaskWorker(byte value) {
			this();
		}
	}

	protected static void onProgressUpdate() {
	}

	protected static void onTaskCancelled() {
	}

	public BackgroundTask() {
		status = Status.STATUS_PENDING;
		worker = new TaskWorker<Params, Result>() {
			public final Result call() throws Exception {
				Params[] data = params;
				return doInBackground(data);
			}
		};
		future = new FutureTask<Result>(worker) {
			// Runs on whichever thread completed or cancelled the future, so the result is posted
			// to the handler instead of being delivered here.
			protected final void done() {
				Result result = null;
				try {
					// get throws if doInBackground threw or the task was cancelled; the stack
					// trace is printed and null is posted instead.
					result = get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = internalHandler.obtainMessage(1, new TaskPayload<Result>(BackgroundTask.this,
						result));
				message.sendToTarget();
			}
		};
	}
}
