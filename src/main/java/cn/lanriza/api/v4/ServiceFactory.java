package cn.lanriza.api.v4;

/**
 * Stateless. generate builds the client from the type's {@code @Configuration}, as
 * {@link ServiceClient#generateService(Class)} does.
 */
public final class ServiceFactory {

    /**
     * Service api object for interface.
     *
     * @param type service interface type
     * @param <T>  service interface type
     * @return the service proxy
     */
    public static <T> T generate(Class<T> type) {
        return ServiceClient.generateService(type);
    }
}
