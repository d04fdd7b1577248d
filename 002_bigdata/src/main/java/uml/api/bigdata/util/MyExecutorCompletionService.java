package uml.api.bigdata.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用计数器记录尚未取回的任务数，以便取回全部结果
 */
public class MyExecutorCompletionService<T> extends ExecutorCompletionService<T> {
    private static final Log log = LogFactory.get();

    /**
     * Counts tasks submitted but not yet taken; the takeAll methods loop until it reaches zero.
     */
    private AtomicInteger counter = new AtomicInteger(0);

    public MyExecutorCompletionService(Executor executor) {
        super(executor);
    }

    @Override
    public Future<T> submit(Callable<T> task) {
        // Counted once the executor has accepted the task, so a takeAll started after this call
        // waits for it and a rejected task is not waited for.
        Future<T> future = super.submit(task);
        counter.incrementAndGet();
        return future;
    }

    @Override
    public Future<T> take() {
        // A task counts as taken only once its future is returned; an interrupted wait returns
        // null and leaves it counted.
        try {
            Future<T> future = super.take();
            counter.decrementAndGet();
            return future;
        } catch (InterruptedException e) {
            log.error(e);
        }
        return null;
    }

    public long getCounter() {
        return this.counter.get();
    }

    /**
     * Blocks until every submitted task has been taken; the results are discarded.
     */
    public void takeAll() {
        while (getCounter() > 0) {
            take();
        }
    }

    /**
     * Results of tasks that fail are logged and left out of the collection.
     */
    public void takeAll(Collection<T> collection) {
        while (getCounter() > 0) {
            try {
                Future<T> future = take();
                if (future != null) {
                    collection.add(future.get());
                }
            } catch (InterruptedException e) {
                log.error(e);
            } catch (ExecutionException e) {
                log.error(e);
            }
        }
    }

    /**
     * Like takeAll(Collection), but null results are also left out.
     */
    public void takeAllExcludeNull(Collection<T> collection) {
        while (getCounter() > 0) {
            try {
                Future<T> future = take();
                T t = future == null ? null : future.get();
                if (t != null) {
                    collection.add(t);
                }
            } catch (InterruptedException e) {
                log.error(e);
            } catch (ExecutionException e) {
                log.error(e);
            }
        }
    }
}
