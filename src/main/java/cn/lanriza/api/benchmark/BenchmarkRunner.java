/*
 * BenchmarkRunner bundles a thread count, an iteration count, a time limit and three callbacks: a
 * setup hook, the measured action and a teardown hook. Benchmark calls before once per worker,
 * execute once per iteration and after once when the worker's loop ends. The static builder
 * overloads adapt whichever interface the caller has. For any hook the caller does not supply,
 * they create an object whose before or after does nothing and whose execute delegates to the
 * supplied action. execute wraps any throwable in IllegalStateException, which Benchmark counts as
 * a failed execution.
 */
package cn.lanriza.api.benchmark;

import cn.lanriza.api.Args;

public final class BenchmarkRunner implements Runner {

    /***
     * 工作线程数量
     */
    private final int thread;
    /***
     * 工作线程执行次数
     *      0 = 该值被忽略，一直执行到进程结束，或者执行时间（真正意义上的压测方式）
     * >  0   执行该数量次
     */
    private final int count;
    /***
     * 单位:秒，执行时间，大于 0 时生效，一般和 count=0 共同使用，
     * 超过设置的秒数后，工作线程停止执行
     */
    private final int duration;

    /**
     * From the three callbacks, only before() of this hook, after() of afterExecutor and execute()
     * of executor are ever called.
     */
    private final BeforeExecutor before;
    private final AfterExecutor afterExecutor;
    private final Executor executor;

    /**
     * When set, stack traces are printed before rethrowing; otherwise failures show up only in the
     * failure count.
     */
    private final boolean showError;

    /**
     * Only the action is supplied, so setup and teardown do nothing. The filler objects' execute
     * methods are never called by this class.
     */
    public static Builder builder(Executor executor) {
        return new Builder(executor, new BeforeExecutor() {
            @Override
            public void before() { }
            @Override
            public void execute() throws Exception {
                executor.execute();
            }
        }, new AfterExecutor() {
            @Override
            public void after() { }
            @Override
            public void execute() throws Exception {
                executor.execute();
            }
        });
    }

    /**
     * A single object plays all three roles.
     */
    public static Builder builder(Runner runner) {
        return new Builder(runner, runner, runner);
    }

    /**
     * The setup hook also serves as the measured action; teardown does nothing.
     */
    public static Builder builder(BeforeExecutor before) {
        return new Builder(before, before, new AfterExecutor() {
            @Override
            public void after() { }
            @Override
            public void execute() throws Exception {
                before.execute();
            }
        });
    }

    /**
     * The teardown hook also serves as the measured action; setup does nothing.
     */
    public static Builder builder(AfterExecutor afterExecutor) {
        return new Builder(afterExecutor, new BeforeExecutor() {
            @Override
            public void before() { }
            @Override
            public void execute() throws Exception {
                afterExecutor.execute();
            }
        }, afterExecutor);
    }

    BenchmarkRunner(Builder builder) {
        this.thread = builder.thread;
        this.count = builder.count;
        this.duration = builder.duration;
        this.before = builder.before;
        this.afterExecutor = builder.afterExecutor;
        this.executor = builder.executor;
        this.showError = builder.showError;
    }

    public int getThread() {
        return thread;
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void after() {
        this.afterExecutor.after();
    }

    @Override
    public void before() {
        this.before.before();
    }

    @Override
    public void execute() {
        try {
            this.executor.execute();
        } catch (Throwable t) {
            if (showError) {
                t.printStackTrace();
            }
            throw new IllegalStateException(t);
        }
    }

    public static class Builder {
        /**
         * With these defaults, a runner uses one thread and stops only when the process ends.
         */
        private int thread = 1;
        private int count = 0;
        private int duration = 0;
        private final Executor executor;
        private final BeforeExecutor before;
        private final AfterExecutor afterExecutor;
        private boolean showError = false;

        Builder(Executor executor, BeforeExecutor before, AfterExecutor afterExecutor) {
            this.executor = Args.notNull(executor, "executor");
            this.before = before;
            this.afterExecutor = afterExecutor;
        }

        public Builder thread(int thread) {
            // A value of 0 is stored, and Benchmark then submits no tasks for this runner.
            this.thread = Args.notNegative(thread, "thread");
            return this;
        }

        public Builder count(int count) {
            this.count = Args.notNegative(count, "count");
            return this;
        }

        public Builder showError() {
            showError = true;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = Args.notNegative(duration, "duration");
            return this;
        }

        /**
         * Copies the current settings, so later changes to the builder do not affect a runner
         * already built.
         */
        public BenchmarkRunner build() {
            return new BenchmarkRunner(this);
        }
    }
}
