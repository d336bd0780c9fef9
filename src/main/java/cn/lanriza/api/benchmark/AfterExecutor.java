package cn.lanriza.api.benchmark;

/**
 * An executor with a hook run once per worker thread after its loop.
 */
public interface AfterExecutor extends Executor {
    void after();
}
