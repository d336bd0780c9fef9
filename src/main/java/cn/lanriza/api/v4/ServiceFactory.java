package cn.lanriza.api.v4;

/**
 * Stateless. generate ignores its argument, so even a null type is accepted.
 */
public final class ServiceFactory {

    /**
     * Service api object for interface; always returns null.
     *
     * @param type service interface type
     * @param <T>  service interface type
     * @return null
     */
    public static <T> T generate(Class<T> type) {
        return null;
    }
}
