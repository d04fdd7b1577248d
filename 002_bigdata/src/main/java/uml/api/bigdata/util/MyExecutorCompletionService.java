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
        // Counted before submitting, so a takeAll started after this call waits for the task.
        counter.incrementAndGet();
        return super.submit(task);
    }

    @Override
    public Future<T> take() {
        // Each call counts one submitted task as taken, before waiting for it.
        counter.decrementAndGet();
        try {
            return super.take();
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
                collection.add(take().get());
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
                T t = take().get();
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
