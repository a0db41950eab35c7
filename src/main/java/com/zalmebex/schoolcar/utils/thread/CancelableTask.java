/*
 * Contract for a task that can be cancelled, removed, or handed a task collection.
 */
package com.zalmebex.schoolcar.utils.thread;

import java.util.Collection;

public interface CancelableTask {

    public boolean cancel(boolean flag);

    public void remove();

    public void addListener(Collection<CancelableTask> collection);

}
