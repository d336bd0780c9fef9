/*
 * Adapts slf4j to this library's Logger, but only after checking that an slf4j backend can be
 * found. logger throws when it finds neither a StaticLoggerBinder class resource nor an
 * SLF4JServiceProvider. LoggerFactory.getLogger catches that and falls back to its internal
 * logger; otherwise the slf4j logger for the class is wrapped in Slf4jLogger.
 */
package cn.lanriza.api.logger;

import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Creates loggers backed by slf4j when an slf4j static binder or service provider is present.
 */
final class Slf4jLoggerFactory extends LoggerFactory {

    @Override
    public Logger logger(Class<?> clazz) {
        // Both lookups run on every call; only when both come back empty is slf4j treated as
        // having no backend.
        if (findPossibleStaticLoggerBinderPathSet().isEmpty() && findServiceProviders().isEmpty()) {
            throw new IllegalStateException("No implementation of slf4j found");
        }
        org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(clazz);
        return new Slf4jLogger(logger);
    }

    /**
     * Class resource path of slf4j's static binder; it is looked up as a resource, not loaded, so
     * the class is never initialised here.
     */
    private static String STATIC_LOGGER_BINDER_PATH = "org/slf4j/impl/StaticLoggerBinder.class";

    static Set<URL> findPossibleStaticLoggerBinderPathSet() {
        // LinkedHashSet appropriate here because it preserves insertion order during iteration
        Set<URL> staticLoggerBinderPathSet = new LinkedHashSet<>();
        try {
            ClassLoader loggerFactoryClassLoader = org.slf4j.LoggerFactory.class.getClassLoader();
            Enumeration<URL> paths;
            // A null class loader means slf4j was loaded by the bootstrap loader, so the system
            // loader's resources are searched instead.
            if (loggerFactoryClassLoader == null) {
                paths = ClassLoader.getSystemResources(STATIC_LOGGER_BINDER_PATH);
            } else {
                paths = loggerFactoryClassLoader.getResources(STATIC_LOGGER_BINDER_PATH);
            }
            while (paths.hasMoreElements()) {
                URL path = paths.nextElement();
                // Every matching URL is kept, so several binders on the classpath give a set with
                // several entries.
                staticLoggerBinderPathSet.add(path);
            }
        } catch (IOException ioe) {
            // An IOException from the resource lookup is rethrown unchecked;
            // LoggerFactory.getLogger catches Throwable and turns it into the internal logger.
            throw new RuntimeException(ioe);
        }
        return staticLoggerBinderPathSet;
    }

    static List<Object> findServiceProviders() {
        ClassLoader classLoaderOfLoggerFactory = org.slf4j.LoggerFactory.class.getClassLoader();
        ServiceLoader<?> serviceLoader = getServiceLoader(classLoaderOfLoggerFactory);
        // A null loader means the SLF4JServiceProvider type is absent, which counts as zero
        // providers.
        if (serviceLoader == null) {
            return new ArrayList<>();
        }

        List<Object> providerList = new ArrayList<>();
        Iterator<?> iterator = serviceLoader.iterator();
        while (iterator.hasNext()) {
            // Each provider is instantiated by next(); one that fails is reported through slf4j's
            // Util and skipped, and the rest are still collected.
            try {
                Object provider = iterator.next();
                providerList.add(provider);
            } catch (ServiceConfigurationError e) {
                org.slf4j.helpers.Util.report("A SLF4J service provider failed to instantiate:\n" + e.getMessage());
            }
        }
        return providerList;
    }

    /**
     * Looks up the provider interface by name, so it returns null instead of failing when that
     * interface is not on the classpath.
     */
    private static ServiceLoader<?> getServiceLoader(ClassLoader classLoaderOfLoggerFactory) {
        ServiceLoader<?> serviceLoader = null;
        SecurityManager securityManager = System.getSecurityManager();
        try {
            Class<?> providerType = Class.forName("org.slf4j.spi.SLF4JServiceProvider");
            // With a SecurityManager installed, the loader is created inside doPrivileged so that
            // the lookup runs with this code's own permissions.
            if (securityManager == null) {
                serviceLoader = ServiceLoader.load(providerType, classLoaderOfLoggerFactory);
            } else {
                PrivilegedAction<ServiceLoader<?>> action = new PrivilegedAction<ServiceLoader<?>>() {
                    @Override
                    public ServiceLoader<?> run() {
                        return ServiceLoader.load(providerType, classLoaderOfLoggerFactory);
                    }
                };
                serviceLoader = AccessController.doPrivileged(action);
            }
        } catch (ClassNotFoundException e) {
            // ignore exception
        }
        // Null here only when the provider class was not found.
        return serviceLoader;
    }
}
