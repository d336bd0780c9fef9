/*
 * BenchmarkReporter collects counters from worker threads through report events and prints both
 * interval snapshots and a final summary. Counts and total time are atomics, while minimum and
 * maximum latency are updated under the object's lock. The event announcing that all threads
 * launched records the start time and schedules a daemon task that prints one line every frequency
 * seconds. The stop event cancels that task. statistics prints the summary once, and output goes
 * to the console and/or the supplied stream.
 */
package cn.lanriza.api.benchmark;

import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class BenchmarkReporter implements Reporter {

    /**
     * Incremented on each execution start, so it equals successes plus failures once all
     * executions have finished.
     */
    final AtomicLong requestCounts = new AtomicLong(0);
    final AtomicLong successCounts = new AtomicLong(0);
    final AtomicLong failedCounts = new AtomicLong(0);
    /**
     * Sum of successful execution times in microseconds.
     */
    final AtomicLong timeConsuming = new AtomicLong(0);

    /**
     * Minimum and maximum are in microseconds. Volatile makes reads from the summary thread see
     * the latest values.
     */
    volatile long maxTimeConsuming = 0;
    volatile long minTimeConsuming = Integer.MAX_VALUE;
    volatile long startTimestamp = 0;
    long thread = 0;
    private ScheduledFuture<?> future;

    private final int frequency;
    private final boolean consoleEnabled;
    private final OutputStream stream;

    /**
     * One-shot flag so the normal-finish call and the shutdown hook do not both print the summary.
     */
    private boolean statistics = false;

    public static BenchmarkReporter getDefault() {
        // One-second interval, console output only, no stream.
        return new BenchmarkReporter(1, true, null);
    }

    public static BenchmarkReporter getInstance(int frequency, boolean console, OutputStream stream) {
        return new BenchmarkReporter(frequency, console, stream);
    }

    BenchmarkReporter(int frequency, boolean consoleEnabled, OutputStream stream) {
        this.frequency = frequency;
        this.consoleEnabled = consoleEnabled;
        this.stream = stream;
    }

    @Override
    public <T> void report(Event<T> event, T t) {
        if (event == EXECUTE_START) {
            requestCounts.incrementAndGet();
        } else if (event == EXECUTE_SUCCESS) {
            successCounts.incrementAndGet();
            // success 才会记录时间
            long elapsed = ((Long) t) / 1000;
            // The lock makes each compare-then-assign atomic across threads, which volatile alone
            // would not.
            synchronized (this) {
                if (elapsed < minTimeConsuming) {
                    minTimeConsuming = elapsed;
                }
                if (elapsed > maxTimeConsuming) {
                    maxTimeConsuming = elapsed;
                }
            }
            timeConsuming.addAndGet(elapsed);
        } else if (event == EXECUTE_FAILED) {
            failedCounts.incrementAndGet();
        } else if (event == LAUNCHED_ALL_THREAD) {
            startTimestamp = System.currentTimeMillis();
            // The payload is the Integer total thread count sent by Benchmark.
            thread = (Integer) t;
            writeReport("All thread Launched, total " + thread);
            future = report();
        } else if (event == MESSAGE) {
            writeReport((String) t);
        } else if (event == BENCHMARK_STOP) {
            // Cancelling stops further snapshot lines. The executor's thread is a daemon, so it
            // does not keep the JVM alive.
            future.cancel(true);
        }
    }

    @Override
    public void statistics() {
        if (!statistics) {
            long duration = System.currentTimeMillis() - startTimestamp;
            // Duration is in milliseconds. TPS is successes × 1000 / duration in integer
            // arithmetic, so 5000 successes over 2500 ms gives 2000. The average RTT converts
            // total microseconds to milliseconds per success, so 10,000,000 µs over 5000 successes
            // prints 2.000ms.
            StringBuilder builder = new StringBuilder()
                    .append("Threads: ").append(thread).append(", Duration: ").append(duration / 1000).append("s\n")
                    .append("Total Request: ").append(requestCounts.get()).append(", Success Request: ").append(successCounts.get()).append(", Failed Request: ").append(failedCounts.get()).append("\n")
                    .append(String.format("Success Request Average TPS: %d\n", (successCounts.get() * 1000 / duration)))
                    .append(String.format("Success Request Average RTT: %.3fms\n", timeConsuming.get() / 1000D / successCounts.get()))
                    .append(String.format("Success Request Max Time-consuming: %8.3fms\n", maxTimeConsuming / 1000D))
                    .append(String.format("Success Request Min Time-consuming: %8.3fms\n", minTimeConsuming / 1000D))
                    .append("Test stopped......");
            writeReport(builder.toString());
            statistics = true;
        }
    }

    /**
     * Writes to each enabled target and adds a newline to the stream. The stream is neither
     * flushed nor closed here.
     */
    void writeReport(String reports){
        try {
            if (consoleEnabled) {
                System.out.println(reports);
            }
            if (stream != null) {
                stream.write(reports.getBytes());
                stream.write("\n".getBytes());
            }
        } catch (Exception e) {
            // Write errors are printed and not rethrown, so reporting never interrupts the caller.
            e.printStackTrace();
        }
    }

    public AtomicLong successCounts() {
        return successCounts;
    }

    public AtomicLong failedCounts() {
        return failedCounts;
    }

    public AtomicLong timeConsuming() {
        return timeConsuming;
    }

    ScheduledFuture<?> report() {
        // Argument 1 is the current time in milliseconds rendered as date and time. The remaining
        // arguments are total successes and failures, zero-padded, then the successes and average
        // RTT for the last interval.
        final String format = "%1$tC%1$1ty-%1$tm-%1$td %1$tH:%1$tM:%1$tS success: %2$09d  failed: %3$06d  TPS: %4$06d  RTT: %5$03.03fms";
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "tester-report-thread");
                thread.setDaemon(true);
                return thread;
            }
        });

        return executor.scheduleWithFixedDelay(new Runnable() {
            // These baselines belong to this task and are read and written only by the single
            // report thread.
            private long lastCounts = 0;
            private long lastTimeConsuming = 0;
            @Override
            public void run() {
                try {
                    long success = successCounts().get();
                    long failed = failedCounts().get();
                    long consumed = timeConsuming().get();
                    // This counts successes since the previous tick, which is a true per-second
                    // rate only when frequency is 1. Totals of 12000 then 13500 give 1500.
                    long tps = success - lastCounts;
                    // 平均延时 = 本周期新增的总耗时（微秒）/ 本周期成功请求数，换算为毫秒
                    float rtt = (float) (tps == 0 ? 0 : (consumed - lastTimeConsuming) / 1000D / tps);
                    lastCounts = success;
                    lastTimeConsuming = consumed;
                    // 输出统计信息
                    writeReport(String.format(format, System.currentTimeMillis(), success, failed, tps, rtt));
                } catch (Exception e) {
                    // Catching here keeps one failed tick from suppressing later runs of the
                    // fixed-delay schedule.
                    e.printStackTrace();
                }
            }
        }, frequency, frequency, TimeUnit.SECONDS);
    }
}
