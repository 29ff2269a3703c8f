package app.lorvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class JobSystemTest {

    /** Records what the library reports. */
    static class Recorder implements MobileKeysCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean completed;
        volatile MobileKeysException failure;

        @Override
        public void handleLorvoTorTransactionCompleted() {
            completed = true;
            done.countDown();
        }

        @Override
        public void handleLorvoTorTransactionFailed(MobileKeysException e) {
            failure = e;
            done.countDown();
        }

        /** Under Robolectric the results are posted to the main looper, whose work runs here. */
        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
                if (Looper.myLooper() != null) {
                    ShadowLooper.idleMainLooper();
                }
                done.await(10, TimeUnit.MILLISECONDS);
            }
            assertEquals("no callback", 0, done.getCount());
        }
    }

    @Test
    public void combinedTaskStopsAtTheFirstFailedJob() {
        Recorder recorder = new Recorder();
        List<String> ran = new ArrayList<>();
        TaskCallback failed = new TransactionCallbackHandler(recorder, new ApiException(InternalErrorCode.ENDPOINT_ERROR));
        CombinedTask task = new CombinedTask(Arrays.<Job>asList(
                () -> {
                    ran.add("first");
                    return new TransactionCallbackHandler(recorder);
                },
                () -> {
                    ran.add("second");
                    return failed;
                },
                () -> {
                    ran.add("third");
                    return new TransactionCallbackHandler(recorder);
                }));

        assertSame(failed, task.perform());
        assertEquals(Arrays.asList("first", "second"), ran);
    }

    @Test
    public void resultsReportSuccessOrTheErrorsApiCode() {
        Recorder success = new Recorder();
        new TransactionCallbackHandler(success).notifyCallback();
        assertTrue(success.completed);

        Recorder failure = new Recorder();
        TransactionCallbackHandler result = new TransactionCallbackHandler(failure,
                new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, "tag mismatch"));
        assertFalse(result.isSuccessful());
        result.notifyCallback();
        assertEquals(MobileKeysApiErrorCode.VAULT_CORRUPT, failure.failure.getErrorCode());
    }

    @Test
    public void executorRunsOneTrackedJobAtATimeAndReportsThroughItsExecutor() throws Exception {
        JobExecutor executor = new JobExecutor(Runnable::run);
        CountDownLatch release = new CountDownLatch(1);
        Recorder recorder = new Recorder();
        executor.executeBlocking(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new TransactionCallbackHandler(recorder);
        });

        assertTrue(executor.isActive());
        ApiException busy = assertThrows(ApiException.class, () -> executor.executeBlocking(() -> null));
        assertEquals(InternalErrorCode.SDK_BUSY, busy.getErrorCode());
        release.countDown();
        recorder.await();
        assertTrue(recorder.completed);
    }

    @Test
    public void aCallMadeFromACompletionCallbackIsAccepted() throws Exception {
        JobExecutor executor = new JobExecutor(Runnable::run);
        Recorder second = new Recorder();
        executor.executeBlocking(() -> new TransactionCallbackHandler(new Recorder() {
            @Override
            public void handleLorvoTorTransactionCompleted() {
                executor.executeBlocking(() -> new TransactionCallbackHandler(second));
            }
        }));

        second.await();
        assertTrue(second.completed);
    }

    @Test
    public void executorTaskCompletesWhenItsJobCrashes() {
        ExecutorTask task = new ExecutorTask(() -> {
            throw new IllegalArgumentException("unhandled command");
        }, Runnable::run);
        task.run();
        assertTrue(task.isCompleted());
    }

    @Test
    public void readbacksAreThrottledAndWaitForTheNetwork() {
        List<Job> scheduled = new ArrayList<>();
        JobRunner runner = new JobRunner() {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public void executeBlocking(Job job) {
            }

            @Override
            public void execute(Job job) {
            }

            @Override
            public void executeWithBackoff(Job job) {
                scheduled.add(job);
            }
        };
        boolean[] online = {false};
        List<TimeoutCallback> waiting = new ArrayList<>();
        NetworkMonitor network = new NetworkMonitor() {
            @Override
            public boolean isNetworkAvailable() {
                return online[0];
            }

            @Override
            public void stop() {
                waiting.clear();
            }

            @Override
            public void setListener(TimeoutCallback listener) {
                waiting.add(listener);
            }
        };
        ReadbackScheduler scheduler = new ReadbackScheduler(runner, network, null);

        scheduler.scheduleExtraReadback();
        assertTrue(scheduled.isEmpty());
        assertEquals(1, waiting.size());
        online[0] = true;
        waiting.get(0).onTimeout();
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0) instanceof ReadbackListener);
        assertTrue(waiting.isEmpty());

        scheduler.scheduleExtraReadback();
        assertEquals(1, scheduled.size());
        scheduler.scheduleReadbackImmediately();
        assertEquals(2, scheduled.size());
    }
}
