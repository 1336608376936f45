/*
 * Completion listener that removes its stored TaskCompletionSource from the collection returned by
 * zaab.b(owner) once the task finishes. The removal happens for success, failure or cancellation
 * alike. PendingResultRemover does the matching cleanup for zaab.a.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zaab;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * 设定完成类移除
 * 
 *
 */

public final class TaskCompletionRemover implements OnCompleteListener {
	/**
	 * 任务设定完成
	 */
	private final TaskCompletionSource source;

	/**
	 * zaab的拥有者
	 */
	private final zaab owner;

	/**
	 * 构造函数
	 *
	 * @param owner zaab的拥有者
	 * @param source 任务设定完成
	 */
	public TaskCompletionRemover(zaab owner, TaskCompletionSource source) {
		this.owner = owner;
		this.source = source;
	}

	@Override
	public final void onComplete(Task task) {
		zaab.b(this.owner).remove(this.source);
	}
}
