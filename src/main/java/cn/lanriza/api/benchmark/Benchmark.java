/*
 * Benchmark runs every registered runner concurrently, giving each runner its configured number of
 * threads in one fixed pool. Tasks are submitted in batches with pauses between them. The start
 * timestamp is then stamped, and workers poll it before they begin executing. A latch counts
 * finished tasks, and the reporter receives start, success and failure events from all threads.
 * The reporter is asked for the final statistics after a normal finish, and also from a shutdown
 * hook so an interrupted run still prints them.
 */
package cn.lanriza.api.benchmark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Benchmark {

    private final List<BenchmarkRunner> runners = new ArrayList<>();

    /**
     * Receives every event from every worker thread, so its report method must tolerate concurrent
     * calls.
     */
    private Reporter reporter = BenchmarkReporter.getDefault();

    // 每批启动线程数量，每批之间间隔 warmUpSeconds 秒
    private int warmUpThread = 20;
    private int warmUpSeconds = 1;
    /**
     * Stays 0 until all tasks are submitted. Workers check it and wait while it is not positive,
     * so measured work starts only after launch completes.
     */
    private long startTimestamp = 0;

    public static Benchmark getInstance() {
        return new Benchmark();
    }

    public Benchmark reporter(Reporter reporter) {
        this.reporter = reporter;
        return this;
    }

    public Reporter reporter() {
        return reporter;
    }

    /**
     * thread is used as a modulus in the batch check, so it must be non-zero. A seconds value of 0
     * turns the pauses off.
     */
    public Benchmark threadWarmUp(int thread, int seconds) {
        warmUpThread = thread;
        warmUpSeconds = seconds;
        return this;
    }

    public Benchmark runner(BenchmarkRunner builder) {
        this.runners.add(builder);
        return this;
    }

    public void benchmark() {
        // 设置关闭钩子，中断时输出统计数据并退出
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                reporter().statistics();
            }
        });
        // The hook runs on any JVM exit, including after a normal finish. The default reporter's
        // one-shot flag keeps the summary from printing twice.
        Runtime.getRuntime().addShutdownHook(thread);

        int threads = 0;
        for (BenchmarkRunner runner : runners) {
            threads += runner.getThread();
        }

        // The pool is sized to the total thread count so every submitted task gets its own thread
        // immediately. Worker threads are numbered from 1 in the order they are created.
        ExecutorService service = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            int count = 1;
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "tester-executor-thread-" + count);
                count ++;
                return thread;
            }
        });

        // One count per task. Each task counts down in finally, so await returns even when a task
        // throws.
        CountDownLatch countDownLatch = new CountDownLatch(threads);
        int started = 0;
        for (final BenchmarkRunner runner : runners) {
            for (int i = 0; i < runner.getThread(); i++) {
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doStatistics(runner, countDownLatch);
                        } finally {
                            countDownLatch.countDown();
                        }
                    }
                });
                started ++;
                // For example, 50 threads with batch size 20 sleep after the 20th and 40th
                // submissions. The message for the first pause reports run 20 and residue 30. The
                // message is emitted after the sleep.
                if (started % warmUpThread == 0 && warmUpSeconds != 0) {
                    try {
                        Thread.sleep(warmUpSeconds * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    reporter.report(Reporter.MESSAGE, String.format("Thread Launching -- total[%d] run[%d] residue[%d] launch %d thread pre %ds.",
                            threads, started, threads - started, warmUpThread, warmUpSeconds));
                }
            }
        }

        try {
            // 统计开始计时
            startTimestamp = System.currentTimeMillis();
            // The total thread count goes to the reporter, which uses it to start its own clock
            // and its periodic reporting.
            reporter.report(Reporter.LAUNCHED_ALL_THREAD, threads);
            countDownLatch.await();
            // All tasks have finished by this point, so this only releases the pool threads.
            service.shutdownNow();

            // 正常结束运行调用统计，中断执行由关闭钩子调用统计
            reporter.report(Reporter.BENCHMARK_STOP, null);
            reporter.statistics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *
     * 运行任务
     *
     * @param runner
     * @param countDownLatch
     */
    private void doStatistics(BenchmarkRunner runner, CountDownLatch countDownLatch) {
        int count = runner.getCount();
        runner.before();
        // A count of 0 starts the loop at 1, and the decrement below keeps it at 1, so the loop is
        // bounded only by duration or process exit. A count of 3 runs exactly three iterations.
        long i = Math.max(1, count);
        while (i > 0) {
            // Waiting for the start signal does not use up an iteration, because continue skips
            // the decrement.
            if (startTimestamp <= 0) {
                try { Thread.sleep(20); } catch (Exception ignored) {}
                continue;
            }
            reporter.report(Reporter.EXECUTE_START, null);
            try {
                // 纳秒单位， 除以10的3次方得到的是微秒, 微秒/1000得到毫秒，下同
                long start = System.nanoTime();
                runner.execute();
                // Elapsed time is passed in nanoseconds; the reporter converts it.
                reporter.report(Reporter.EXECUTE_SUCCESS, System.nanoTime() - start);
            } catch (Exception e) {
                // A failed execution is counted but does not stop the loop, so failures still use
                // up the iteration budget.
                reporter.report(Reporter.EXECUTE_FAILED, null);
            }

            // 大于0说明设置了运行时间
            if (runner.getDuration() > 0 && (System.currentTimeMillis() - startTimestamp) > (runner.getDuration() * 1000L)) {
                break;
            }

            i = count == 0 ? 1 : i - 1;
        }
        runner.after();
    }
}
