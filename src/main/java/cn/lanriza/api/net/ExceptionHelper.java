package cn.lanriza.api.net;

import java.lang.reflect.Field;

public class ExceptionHelper {
    /**
     * Writes Throwable's private cause field by reflection. This overwrites a cause that is
     * already set. If reflection fails (Java 9+ refuses it), the cause is set only when e has none yet.
     */
    public static <T extends Throwable> T create(T e, Throwable cause) {
        try {
            Field causeField = Throwable.class.getDeclaredField("cause");
            causeField.setAccessible(true);
            causeField.set(e, cause);
            causeField.setAccessible(false);
        } catch (Exception ex) {
            try {
                e.initCause(cause);
            } catch (IllegalStateException | IllegalArgumentException ignore) {
                // Ignore
            }
        }
        return e;
    }

    public static <T extends Throwable> T append(T e, Throwable cause) {
        Throwable exception = e;
        do {
            // The loop ends at the last exception of e's cause chain and makes cause its cause.
            if (null == exception.getCause()) {
                create(exception, cause);
                break;
            }
        } while ((exception = exception.getCause()) != null);
        return e;
    }

    public static <T extends Throwable> T append(T e, String message) {
        try {
            Field messageField = Throwable.class.getDeclaredField("detailMessage");
            messageField.setAccessible(true);
            // If e has no message, the new text starts with "null".
            messageField.set(e, e.getMessage() + "\n\tExtra message: " + message);
            messageField.setAccessible(false);
        } catch (Exception ex) {
            // Ignore
        }
        return e;
    }
}
