/*
 * Checks that MyExecutorCompletionService.takeAll returns every submitted result even when the
 * calling thread is interrupted. A single-thread executor holds the second task behind the first,
 * which blocks on a latch that a helper thread opens after 300 ms. Results therefore arrive in
 * submit order.
 */
package uml.api.bigdata.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class MyExecutorCompletionServiceTest {

    /**
     * An interrupt while waiting is logged and dropped; the task is still counted, so takeAll goes on
     * waiting and collects its result.
     */
    @Test
    public void takeAllCollectsEveryResultWhenInterrupted() throws Exception {
        // One worker means the second task cannot finish before the first, fixing the expected
        // order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CountDownLatch release = new CountDownLatch(1);
        MyExecutorCompletionService<String> cs = new MyExecutorCompletionService<>(executor);
        cs.submit(() -> {
            release.await();
            return "done";
        });
        cs.submit(() -> "second");
        // The interrupt flag is set before takeAll, so its first wait is interrupted while the
        // first task is still blocked.
        Thread.currentThread().interrupt();
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Opening the latch lets the first task return, and then the second runs.
            release.countDown();
        }).start();
        List<String> results = new ArrayList<>();
        cs.takeAll(results);
        assertEquals(Arrays.asList("done", "second"), results);
        executor.shutdown();
    }
}
