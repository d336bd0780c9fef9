package cn.lanriza.api.benchmark;

/**
 * A kind of report; T is the type of its payload. Events are compared by identity.
 */
public final class Event<T> {
}
