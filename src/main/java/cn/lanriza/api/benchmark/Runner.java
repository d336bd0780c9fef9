package cn.lanriza.api.benchmark;

/**
 * The executor and both hooks in one.
 */
public interface Runner extends BeforeExecutor, AfterExecutor {
}
