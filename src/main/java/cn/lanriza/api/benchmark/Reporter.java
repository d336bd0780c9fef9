package cn.lanriza.api.benchmark;

/**
 * Receives the events of a benchmark and prints its statistics.
 */
public interface Reporter {
    Event<String> MESSAGE = new Event<>();
    Event<Integer> LAUNCHED_ALL_THREAD = new Event<>();
    Event<Void> EXECUTE_START = new Event<>();
    Event<Long> EXECUTE_SUCCESS = new Event<>();
    Event<Void> EXECUTE_FAILED = new Event<>();
    Event<Void> BENCHMARK_STOP = new Event<>();

    <T> void report(Event<T> event, T t);

    void statistics();
}
