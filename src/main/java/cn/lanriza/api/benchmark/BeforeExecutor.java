package cn.lanriza.api.benchmark;

/**
 * An executor with a hook run once per worker thread before its loop.
 */
public interface BeforeExecutor extends Executor {
    void before();
}
