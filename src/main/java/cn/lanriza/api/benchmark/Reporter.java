package cn.lanriza.api.benchmark;

/**
 * Receives the events of a benchmark and prints its statistics.
 */
public interface Reporter {
    Event<String> MESSAGE = new Event<>("MESSAGE");
    Event<Integer> LAUNCHED_ALL_THREAD = new Event<>("LAUNCHED_ALL_THREAD");
    Event<Void> EXECUTE_START = new Event<>("EXECUTE_START");
    Event<Long> EXECUTE_SUCCESS = new Event<>("EXECUTE_SUCCESS");
    Event<Void> EXECUTE_FAILED = new Event<>("EXECUTE_FAILED");
    Event<Void> BENCHMARK_STOP = new Event<>("BENCHMARK_STOP");

    <T> void report(Event<T> event, T t);

    void statistics();
}
