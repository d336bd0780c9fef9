/*
 * Client is the base class for sending messages through a list of data centers, each holding
 * connection pools; a subclass chooses the pool through pick. The constructor reads its settings
 * from a ClientBuilder. When no discovery is set, it loads the builder's data centers or bare
 * pools once and then falls back to FixedDiscovery. Every send first calls
 * createPoolValidationSchedule, which runs discovery and, when validation is requested, schedules
 * a task on a shared daemon thread that validates each pool's connections. It then tries picked
 * pools until one answers or the attempt count runs out. The data-center list is replaced only
 * through flush, under lock, and the scheduled validation runs under the same lock.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.discovery.CRAMDiscovery;
import cn.lanriza.api.net.discovery.Discovery;
import cn.lanriza.api.net.discovery.FixedDiscovery;
import cn.lanriza.api.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class Client implements IClient {
    private static final Logger log;
    /**
     * Copy-on-write, so send, allPools and close can iterate a snapshot without holding lock while
     * flush swaps the contents.
     */
    private final CopyOnWriteArrayList<DataCenter> datacenters = new CopyOnWriteArrayList<DataCenter>();
    protected final ConnectionProperties properties;
    /**
     * One executor is shared by every Client and created in the static block; each instance keeps
     * only its own schedule handle.
     */
    protected static volatile ScheduledExecutorService executor;
    protected volatile ScheduledFuture<?> poolValidationSchedule;
    /**
     * A zero-length array used only as a monitor by flush, the data-center getter, schedule
     * creation and the validation task.
     */
    protected final byte[] lock = new byte[0];
    private Discovery discovery;
    /**
     * Value from the builder; zero means the count is derived from the number of pools in
     * retryTimes(int).
     */
    private final int retryTimes;
    /**
     * Attempt count that send uses when the message names no enabled pools; it is set only through
     * retryTimes(int).
     */
    private int nowRetryTimes;

    protected Client(ClientBuilder builder) {
        this.properties = builder.properties().copy();
        this.discovery = builder.discovery();
        this.retryTimes = builder.retryTimes();
        if(discovery instanceof CRAMDiscovery){
            CRAMDiscovery cramDiscovery = (CRAMDiscovery) discovery;
            // The warning fires when no priority in the discovery's map equals
            // Utils.MIN_DATACENTER_PRIORITY.
            boolean setLocalDataCenter = cramDiscovery.priorities().containsValue(Utils.MIN_DATACENTER_PRIORITY);
            if(!setLocalDataCenter){
                log.warn("Not using the `cn.lanriza.api.v4.ServiceClientBuilder#localDataCenter` method to set " +
                    "the local data center, may cause longer request time");
            }
        }
        if (this.discovery == null) {
            // Builder data centers take precedence over bare pools. When both are empty, nothing
            // is flushed and the list stays empty until discovery fills it.
            if (!builder.dataCenters().isEmpty()) {
                int size = 0;
                for (DataCenter datacenter : builder.dataCenters()) {
                    // Example: two data centers with 2 and 3 pools give a size of 5, so with a
                    // builder retry count of 0, send makes up to 5 attempts.
                    size += datacenter.pools.size();
                }
                this.retryTimes(size).flush(new ArrayList<>(builder.dataCenters()));
            } else if (!builder.clients().isEmpty()) {
                // Bare pools are wrapped in a single data center named by a random UUID, so the
                // rest of the class only deals with data centers.
                DataCenter dataCenter = new DataCenter(UUID.randomUUID().toString(), 0);
                Set<ConnectionPool> clients = builder.clients();
                dataCenter.pools.addAll(clients);
                this.retryTimes(clients.size()).flush(Collections.singletonList(dataCenter));
            }
            // Assigned after the flush, so the later discovery calls in
            // createPoolValidationSchedule have a non-null Discovery.
            this.discovery = new FixedDiscovery();
        }
    }

    /**
     * An empty input is ignored, so the current data centers stay in use instead of being cleared.
     * Data centers without pools are dropped. The old ones are closed only after the new list is
     * in place, and all of this happens under lock, so the validation task never sees a half-built
     * list.
     */
    public void flush(List<DataCenter> datacenters) {
        if (datacenters.isEmpty()) {
            return;
        }
        synchronized (lock) {
            List<DataCenter> oldDataCenters = new ArrayList<>(this.datacenters);
            this.datacenters.clear();
            for (DataCenter datacenter : datacenters) {
                if (!datacenter.pools.isEmpty()) {
                    this.datacenters.add(datacenter);
                }
            }
            for (DataCenter dataCenter : oldDataCenters) {
                dataCenter.close();
            }
        }
    }

    /**
     * Sets nowRetryTimes to the builder's fixed count, or to the given count when the builder left
     * it at 0. It returns this so it can be chained with flush.
     */
    public Client retryTimes(int retryTimes) {
        if (this.retryTimes == 0) {
            this.nowRetryTimes = retryTimes;
        } else {
            this.nowRetryTimes = this.retryTimes;
        }
        return this;
    }

    static {
        // Points the JVM's SecureRandom seed source at /dev/./urandom before any connection code
        // runs; this is a process-wide system property.
        System.setProperty("java.security.egd", "file:/dev/./urandom");
        log = LoggerFactory.getLogger(Client.class);
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pool-validation-thread");
                // The thread is a daemon, so the validation thread never keeps the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ClientBuilder newBuilder() {
        return new ClientBuilder();
    }

    @Override
    public <Request extends Message<?, ?>, Response extends Message<?, ?>> Response send(Request message) throws IOException {
        return send(message, true);
    }

    /**
     * With no enabled pools on the message, the number of attempts is nowRetryTimes; otherwise
     * there is one attempt per enabled pool, so 3 enabled pools give up to 3 tries. Each try calls
     * pick again, so a failing pool can be replaced by another. The first failure becomes the base
     * exception and later ones are attached to it, and the final IOException reports the attempt
     * count.
     */
    public <Request extends Message<?, ?>, Response extends Message<?, ?>> Response send(Request message, boolean validationCheck) throws IOException {
        createPoolValidationSchedule(validationCheck);
        Set<String> enabledPools = message.enabledPools.get();
        log.trace("Send message with enabled pools {}", enabledPools == null || enabledPools.isEmpty() ? datacenters() : enabledPools);
        int retryTimes = enabledPools == null || enabledPools.isEmpty() ? nowRetryTimes : enabledPools.size();
        IOException exception = null;
        ConnectionPool pool = null;
        for (int i = 0; i < retryTimes; i++) {
            try {
                pool = pick(enabledPools);
                return pool.send(message);
            } catch (IOException e) {
                // The message carries the pool address and the attempt number, counted from 1.
                String error = "Failed to send request use pool " + pool.address() + " in " + (i + 1) + " retries.";
                log.warn(error + ": " + e.getMessage());
                if (exception == null) {
                    exception = ExceptionHelper.append(e, error);
                } else {
                    ExceptionHelper.create(exception, ExceptionHelper.append(e, error));
                }
            }
        }

        log.info("Send message with enabled pools {}", enabledPools == null || enabledPools.isEmpty() ? datacenters() : enabledPools);
        throw ExceptionHelper.create(new IOException("Failed to send request in " + retryTimes + " pool retries."), exception);
    }

    /**
     * Subclass strategy; it receives the message's enabled pool set, which may be null or empty.
     */
    public abstract ConnectionPool pick(Set<String> enabledDataCenters);

    /**
     * The lock only guards reading the reference; the returned list is the live one, and callers
     * that iterate it get a copy-on-write snapshot.
     */
    public CopyOnWriteArrayList<DataCenter> datacenters() {
        synchronized (lock) {
            return datacenters;
        }
    }

    /**
     * Copies the data centers first, so the pools are collected from a fixed set even if flush
     * runs at the same time.
     */
    public List<ConnectionPool> allPools() {
        List<DataCenter> dcs = new ArrayList<>(datacenters());
        List<ConnectionPool> allClients = new ArrayList<>();
        for (DataCenter dc : dcs) {
            allClients.addAll(dc.pools());
        }
        return allClients;
    }

    /**
     * Cancels future validation runs without interrupting one in progress, then closes every pool;
     * the data-center list itself is left as it is.
     */
    public void close() {
        if (poolValidationSchedule != null) {
            poolValidationSchedule.cancel(false);
        }
        for (DataCenter dataCenter : datacenters()) {
            for (ConnectionPool client : dataCenter.pools) {
                client.close();
            }
        }
    }

    /**
     * With validationCheck false, discovery runs on every call and no schedule is made. With true,
     * discovery runs only the first time, inside the double-checked block, and the fixed-delay
     * task is created once per Client; later sends skip discovery entirely. The method is
     * synchronized and also takes lock, which matches flush and the task.
     */
    public synchronized void createPoolValidationSchedule(boolean validationCheck) {
        if (!validationCheck) {
            discovery.discovery(this, properties);
            Args.notEmpty(datacenters(), "clients");
            return;
        }
        if (poolValidationSchedule == null) {
            synchronized (lock) {
                if (poolValidationSchedule == null) {
                    // Computed before discovery runs, so it reflects only the pools already
                    // flushed at that point.
                    final long frequency = getValidationFrequency();
                    discovery.discovery(this, properties);
                    Args.notEmpty(datacenters(), "clients");

                    log.info("Start pool validation daemon thread with frequency {}ms", frequency);
                    poolValidationSchedule = executor.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            // The task holds lock for the whole pass, so a flush waits until every
                            // pool has been checked.
                            synchronized (lock) {
                                List<DataCenter> dcs = new ArrayList<>(datacenters());
                                for (DataCenter dataCenter : dcs) {
                                    for (ConnectionPool client : dataCenter.pools) {
                                        client.validateConnections();
                                    }
                                }
                            }
                        }
                    }, frequency, frequency, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * Starts at 60 s and may be lowered by pool and property minimum idle timeouts above zero. The
     * result is capped at 10 s, so validation runs at most every 10 000 ms.
     */
    long getValidationFrequency() {
        // Example: pool timeouts of 5 000 and 0 ms and a property timeout of 30 000 ms give 5 000
        // ms. With no positive timeout, the 60 000 ms starting value is cut to 10 000 by the final
        // min.
        long validationFrequency = 60 * 1000;
        for (DataCenter dataCenter : datacenters()) {
            for (ConnectionPool client : dataCenter.pools) {
                if (client.minIdleTimeout() > 0 && client.minIdleTimeout() < validationFrequency) {
                    validationFrequency = client.minIdleTimeout();
                }
            }
        }
        if (properties.minIdleTimeout() > 0 && properties.minIdleTimeout() < validationFrequency) {
            validationFrequency = properties.minIdleTimeout();
        }
        return Math.min(10 * 1000, validationFrequency);
    }
}
