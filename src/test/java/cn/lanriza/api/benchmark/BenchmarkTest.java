/*
 * Drives Benchmark end to end with a reporter that writes to a buffer. It covers three runs: a
 * counted run with per-thread hooks in which every fourth call fails, a run whose before hook
 * throws, and a duration-bound run. Each run's counters are then checked against the reporter's
 * totals and its printed lines.
 */
package cn.lanriza.api.benchmark;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class BenchmarkTest {

    @Test
    void runsCountTimesPerThreadWithHooksAndCountsFailures() {
        // Atomic counters are needed because the hooks and execute run on the benchmark's worker
        // threads, not the test thread.
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger befores = new AtomicInteger();
        final AtomicInteger afters = new AtomicInteger();
        Runner runner = new Runner() {
            @Override
            public void before() {
                befores.incrementAndGet();
            }

            @Override
            public void after() {
                afters.incrementAndGet();
            }

            @Override
            public void execute() throws Exception {
                Thread.sleep(1);
                // The shared counter reaches 60 in total, so calls 4, 8, …, 60 throw. That gives
                // 15 failures and 45 successes, whichever thread makes which call.
                if (calls.incrementAndGet() % 4 == 0) {
                    throw new Exception("failed call");
                }
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BenchmarkReporter reporter = BenchmarkReporter.getInstance(1, false, out);

        // Three threads with count 20 give 3 × 20 = 60 executions. Together with the warm-up
        // settings, they produce the launching line asserted below.
        Benchmark.getInstance().reporter(reporter).threadWarmUp(2, 1)
                .runner(BenchmarkRunner.builder(runner).thread(3).count(20).build()).benchmark();

        assertEquals(60, calls.get());
        // The hooks run once per thread, not once per call.
        assertEquals(3, befores.get());
        assertEquals(3, afters.get());
        assertEquals(15, reporter.failedCounts().get());
        assertEquals(45, reporter.successCounts().get());
        String report = out.toString();
        assertTrue(report.contains("Thread Launching -- total[3] run[2] residue[1]"), report);
        assertTrue(report.contains("All thread Launched, total 3"), report);
        assertTrue(report.contains("Total Request: 60, Success Request: 45, Failed Request: 15"), report);
    }

    @Test
    @Timeout(5)
    void aFailingBeforeStepStillEndsTheRun() {
        Runner runner = new Runner() {
            @Override
            public void before() {
                throw new IllegalStateException("before failed");
            }

            @Override
            public void after() { }

            @Override
            public void execute() { }
        };
        BenchmarkReporter reporter = BenchmarkReporter.getInstance(1, false, new ByteArrayOutputStream());

        Benchmark.getInstance().reporter(reporter).threadWarmUp(2, 0)
                .runner(BenchmarkRunner.builder(runner).thread(2).count(1).build()).benchmark();

        // Zero successes shows that no execute call was counted once before had failed.
        assertEquals(0, reporter.successCounts().get());
    }

    @Test
    void durationStopsAnUnboundedRunnerAndPrintsIntervalLines() {
        final AtomicInteger calls = new AtomicInteger();
        // An Executor supplies only execute. It is bounded here by duration instead of a count.
        Executor executor = new Executor() {
            @Override
            public void execute() throws Exception {
                calls.incrementAndGet();
                Thread.sleep(5);
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BenchmarkReporter reporter = BenchmarkReporter.getInstance(1, false, out);

        long start = System.currentTimeMillis();
        Benchmark.getInstance().reporter(reporter).threadWarmUp(2, 0)
                .runner(BenchmarkRunner.builder(executor).thread(2).duration(3).build()).benchmark();
        long took = System.currentTimeMillis() - start;

        assertTrue(took >= 3000, "took " + took);
        assertTrue(calls.get() > 0);
        // No call throws, so the success count must equal the number of calls made.
        assertEquals(calls.get(), reporter.successCounts().get());
        // Interval lines carry a timestamp, a nine-digit zero-padded success count, a six-digit
        // failed count that stays at zero, and the TPS.
        assertTrue(out.toString().matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d success: \\d{9}  failed: 000000  TPS: .*"), out.toString());
    }
}
