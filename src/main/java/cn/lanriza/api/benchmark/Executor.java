package cn.lanriza.api.benchmark;

/**
 * One call under test; an exception counts as a failed call.
 */
public interface Executor {
    void execute() throws Exception;
}
