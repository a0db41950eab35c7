/*
 * Base for background jobs run on a thread pool. A cancel flag is checked before and after the
 * work, and the task registers itself in an owning collection so the owner can track the tasks
 * still live.
 */
package com.zalmebex.schoolcar.utils.thread;

import java.util.Collection;

/**
 * 线程池里运行的可取消任务：U为参数类型，R为结果类型
 */
public abstract class Runtask<U, R> implements Runnable, CancelableTask {

	private final U[] params;
	/**
	 * volatile, so a cancel set from another thread is seen by the pool thread running run.
	 */
	private volatile boolean cancelled;
	private Collection<CancelableTask> owner;

	@SafeVarargs
	public Runtask(U... params) {
		this.params = params;
	}

	/** 后台执行 */
	public abstract R runInBackground(U... params);

	/** 执行完毕（未取消时） */
	public void onResult(R result) {
	}

	@Override
	public void run() {
		// A cancel before start skips the work, and a cancel during the work skips onResult. When
		// run returns normally, remove then takes the task out of its owner.
		if (!cancelled) {
			R result = runInBackground(params);
			if (!cancelled) {
				onResult(result);
			}
		}
		remove();
	}

	@Override
	public boolean cancel(boolean flag) {
		// The flag is stored as given, so cancel(false) clears an earlier cancel.
		cancelled = flag;
		return cancelled;
	}

	@Override
	public void remove() {
		if (owner != null) {
			owner.remove(this);
		}
	}

	@Override
	public void addListener(Collection<CancelableTask> collection) {
		owner = collection;
		collection.add(this);
	}
}
