/*
 * Static precondition checks that throw IllegalArgumentException on failure. The value-checking
 * methods return their argument unchanged, so a check can sit inline in an assignment or
 * constructor call. The two check methods return nothing. The CharSequence and Collection checks
 * call notNull first, so a null argument always gets the "may not be null" message rather than a
 * NullPointerException.
 */
package cn.lanriza.api;

import java.util.Collection;

/**
 * Argument checks. Every failure throws {@link IllegalArgumentException}.
 */
public final class Args {

    private Args() {
    }

    public static void check(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The message is a String.format pattern that is formatted only when the check fails, so a
     * passing check costs no formatting; e.g. check(n > 0, "n=%d", n) with n = 0 throws with
     * message "n=0".
     */
    public static void check(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    public static <T> T notNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }

    public static <T extends CharSequence> T notEmpty(T argument, String name) {
        notNull(argument, name);
        // Only length zero fails here, so "  " passes notEmpty but fails notBlank.
        if (argument.length() == 0) {
            throw new IllegalArgumentException(name + " may not be empty");
        }
        return argument;
    }

    /**
     * Collection overload of notEmpty: null fails first through notNull, then an empty collection
     * fails.
     */
    public static <E, T extends Collection<E>> T notEmpty(T argument, String name) {
        notNull(argument, name);
        if (argument.isEmpty()) {
            throw new IllegalArgumentException(name + " may not be empty");
        }
        return argument;
    }

    public static <T extends CharSequence> T notBlank(T argument, String name) {
        notNull(argument, name);
        if (isBlank(argument)) {
            throw new IllegalArgumentException(name + " may not be blank");
        }
        return argument;
    }

    /**
     * Null and the empty sequence both count as blank; the loop returns false at the first
     * non-whitespace char as judged by Character.isWhitespace.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static int positive(int n, String name) {
        // Zero is rejected as well; e.g. positive(0, "size") throws "size may not be negative or
        // zero".
        if (n <= 0) {
            throw new IllegalArgumentException(name + " may not be negative or zero");
        }
        return n;
    }

    public static long positive(long n, String name) {
        if (n <= 0) {
            throw new IllegalArgumentException(name + " may not be negative or zero");
        }
        return n;
    }

    public static int notNegative(int n, String name) {
        // Unlike positive, zero passes here; only values below zero throw.
        if (n < 0) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return n;
    }

    public static long notNegative(long n, String name) {
        if (n < 0) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return n;
    }
}
