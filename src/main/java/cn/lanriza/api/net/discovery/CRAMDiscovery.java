/*
 * Fetches a service authorization list as JSON by POSTing to /RAMA on one of the configured
 * addresses, falls back to a copy cached in a local file, and turns the nodes into DataCenter
 * groups of connection pools that are flushed into a Client. The first discovery call loads once
 * and then schedules the same load on a shared daemon thread every syncFrequency milliseconds.
 * Alongside this, update fills a map from service code to URLs that enabledAddresses reads lazily
 * to filter pools per request. A payload equal to the last accepted one, ignoring AuthUpdateAt,
 * yields no nodes, so unchanged data is not flushed again.
 */
package cn.lanriza.api.net.discovery;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionPool;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.net.DataCenter;
import cn.lanriza.api.net.http.AKSKAuthorization;
import cn.lanriza.api.net.http.Authorization;
import cn.lanriza.api.net.http.HttpMethod;
import cn.lanriza.api.net.http.HttpRequest;
import cn.lanriza.api.net.http.HttpResponse;
import cn.lanriza.api.net.http.HttpStatus;
import cn.lanriza.api.net.http.NoneAuthorization;
import cn.lanriza.api.net.picker.Picker;
import cn.lanriza.api.utils.JsonComparator;
import cn.lanriza.api.utils.Predicate;
import cn.lanriza.api.utils.Supplier;
import cn.lanriza.api.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CRAMDiscovery implements Discovery {
    private static final Logger log = LoggerFactory.getLogger(CRAMDiscovery.class);
    private static final Gson JSON = Utils.gson;
    /**
     * A class-wide monitor that guards scheduling across all instances, not per instance.
     */
    private static final byte[] lock = new byte[0];
    private static final String SERVICE_RAMA = "/RAMA";

    /**
     * Set once by the first discovery call on this instance; volatile for the double-checked lock.
     */
    private volatile ScheduledFuture<?> scheduledFuture;
    private final Set<String> addresses = new HashSet<String>();
    private Authorization authorization = new NoneAuthorization();
    /**
     * Concurrent because enabledAddresses suppliers read it from request threads while the sync
     * thread writes it in update.
     */
    private final Map<String, Set<String>> services = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Maps a data center ID to its configured priority; IDs absent here take the Priority from the
     * payload.
     */
    private final Map<String, Integer> priorities = new HashMap<String, Integer>();
    private String localDataCenterId;
    /**
     * Milliseconds, 30 minutes by default.
     */
    private long syncFrequency = 1800000;
    private boolean fallbackByFuzzyServiceCode = false;
    /**
     * The last payload accepted by load; it starts empty so the first non-blank payload differs
     * from it.
     */
    private String message = "";
    private final ConnectionProperties discoveryProperties = new ConnectionProperties();

    /**
     * Fields ignored when comparing payloads, so a change only in AuthUpdateAt does not count as
     * new data.
     */
    static final List<String> CRAM_IGNORE_FIELDS = Collections.singletonList("AuthUpdateAt");

    /**
     * One daemon thread shared by every instance, so the periodic syncs of all instances run one
     * after another on it.
     */
    protected static volatile ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            CRAMDiscovery.log.info("Create a daemon thread to synchronize service communication address");
            Thread thread = new Thread(runnable, "thread-service-server-sync");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static CRAMDiscovery of() {
        return new CRAMDiscovery();
    }

    public CRAMDiscovery addresses(String... addresses) {
        Args.notNull(addresses, "addresses");
        for (String address : addresses) {
            // Each entry is trimmed, and the set drops duplicates.
            address(address.trim());
        }
        return this;
    }

    public CRAMDiscovery address(String address) {
        Args.notBlank(address, "address");
        log.info("Set ram address [{}]", address);
        addresses.add(address.trim());
        return this;
    }

    public CRAMDiscovery address(String host, int port) {
        Args.notBlank(host, "host");
        Args.positive(port, "port");
        return address(host.trim() + ":" + port);
    }

    public CRAMDiscovery localDataCenter(String localDataCenterId) {
        Args.notEmpty(localDataCenterId, "localDataCenterId");
        // The local center is stored with Utils.MIN_DATACENTER_PRIORITY, overwriting any index
        // that priorities gave it.
        priorities.put(localDataCenterId, Utils.MIN_DATACENTER_PRIORITY);
        this.localDataCenterId = localDataCenterId;
        return this;
    }

    public CRAMDiscovery priorities(LinkedHashSet<String> priorities) {
        Args.notEmpty(priorities, "priorities");
        int i = 0;
        log.info("Set data center priorities from [{}] to [{}]", this.priorities, priorities);
        // Replaces all earlier entries, including a local center set before, which survives only
        // if it is in the new set.
        this.priorities.clear();
        for (String priority : priorities) {
            if (!Args.isBlank(this.localDataCenterId) && this.localDataCenterId.equals(priority)) {
                this.priorities.put(priority, Utils.MIN_DATACENTER_PRIORITY);
            } else {
                // Indexes follow iteration order and skip the local center: with local B and [A,
                // B, C], A gets 0, B gets MIN_DATACENTER_PRIORITY and C gets 1.
                this.priorities.put(priority, i++);
            }
        }
        return this;
    }

    public CRAMDiscovery authorization(Authorization authorization) {
        this.authorization = Args.notNull(authorization, "authorization");
        return this;
    }

    public CRAMDiscovery syncFrequency(int time, TimeUnit unit) {
        Args.positive(time, "time");
        Args.notNull(unit, "time-unit");
        log.info("Set ram sync frequency from [{}]ms to [{}]ms", syncFrequency, unit.toMillis(time));
        // Clamped to at least 20 ms, and it takes effect only for a schedule started after this
        // call.
        syncFrequency = Math.max(unit.toMillis(time), 20);
        return this;
    }

    public Set<String> addresses() {
        return addresses;
    }

    public Authorization authorization() {
        return authorization;
    }

    public Map<String, Integer> priorities() {
        return priorities;
    }

    public long syncFrequency() {
        return syncFrequency;
    }

    public CRAMDiscovery fallbackByFuzzyServiceCode(boolean enabled) {
        this.fallbackByFuzzyServiceCode = enabled;
        return this;
    }

    public boolean fallbackByFuzzyServiceCode() {
        return this.fallbackByFuzzyServiceCode;
    }

    public ConnectionProperties properties() {
        return discoveryProperties;
    }

    public int connectTimeout() {
        return discoveryProperties.connectTimeout();
    }

    public int readTimeout() {
        return discoveryProperties.readTimeout();
    }

    public long separateTimeout() {
        return discoveryProperties.separateTimeout();
    }

    public Map<String, Set<String>> services() {
        return services;
    }

    public String localDataCenterId() {
        return localDataCenterId;
    }

    @Override
    public void discovery(final Client client, final ConnectionProperties properties) {
        // Loads and flushes right away on every call, before the periodic task exists.
        serviceNodesToClient(load(), client, properties);
        if (scheduledFuture == null) {
            synchronized (lock) {
                // Checked again under the lock so that concurrent first calls schedule only one
                // task; the task keeps the client and properties of the call that created it.
                if (scheduledFuture == null) {
                    scheduledFuture = executor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            serviceNodesToClient(load(), client, properties);
                        }
                    }, syncFrequency, syncFrequency, TimeUnit.MILLISECONDS);
                    log.info("Start SCAM sync daemon thread with frequency {}ms", syncFrequency);
                }
            }
        }
    }

    public Supplier<Set<String>> enabledAddresses(final String service) {
        return new Supplier<Set<String>>() {
            @Override
            public Set<String> get() {
                // Checked on each get, not when the supplier is created.
                Args.notEmpty(service, "service");
                // Returns the live set from the services map, so later syncs are visible to the
                // caller.
                Set<String> addresses = services().get(service);
                if (addresses == null || addresses.isEmpty()) {
                    if (fallbackByFuzzyServiceCode) {
                        log.warn("No address available for service [{}], trying to find by first letter match", service);
                        // The fuzzy match uses the upper-cased first letter, e.g. service "order"
                        // collects the addresses of every service whose code starts with "O";
                        // lower-case codes do not match.
                        String prefix = service.substring(0, 1).toUpperCase();
                        Set<String> candidates = new HashSet<String>();
                        for (Map.Entry<String, Set<String>> entry : services().entrySet()) {
                            if (entry.getKey().startsWith(prefix) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                                candidates.addAll(entry.getValue());
                            }
                        }
                        // Args.check gets the non-empty condition and a message naming the
                        // service.
                        Args.check(!candidates.isEmpty(), "Service %s has no address available", service);
                        log.warn("No address for service [{}], fallback to first-letter-matched addresses: {}", service, candidates);
                        return candidates;
                    } else {
                        throw new IllegalArgumentException("Service " + service + " has no address available");
                    }
                }
                return addresses;
            }
        };
    }

    void serviceNodesToClient(List<ServerNode> nodes, Client client, ConnectionProperties properties) {
        // Null means load found nothing new or failed, so the client keeps its current data
        // centers.
        if (nodes == null) {
            return;
        }
        log.info("Parsing CRAM data into API");
        Map<String, DataCenter> dataCenters = new HashMap<String, DataCenter>();
        boolean hitLocalDataCenter = false;
        for (ServerNode node : nodes) {
            // copy() is called once per node, including nodes that join an existing data center.
            ConnectionProperties copied = properties.copy();
            if (dataCenters.containsKey(node.DataCenterID)) {
                DataCenter dataCenter = dataCenters.get(node.DataCenterID);
                dataCenter.addPool(ConnectionPool.of(node.ServiceURL, copied));
                continue;
            }
            DataCenter dataCenter;
            // Priority comes from the configured map when it has the ID, otherwise from the node;
            // only the first node of a data center decides it.
            if (priorities.containsKey(node.DataCenterID)) {
                Integer priority = priorities.get(node.DataCenterID);
                if (node.DataCenterID.equals(localDataCenterId)) {
                    // Set only when the local ID is in the priorities map, which localDataCenter
                    // ensures unless a later priorities call dropped it.
                    hitLocalDataCenter = true;
                    log.info("Detected local data center, set it to highest priority");
                }
                dataCenter = new DataCenter(node.DataCenterID, priority);
            } else {
                dataCenter = new DataCenter(node.DataCenterID, node.Priority);
            }
            dataCenter.addPool(ConnectionPool.of(node.ServiceURL, copied));
            dataCenters.put(node.DataCenterID, dataCenter);
        }
        List<DataCenter> datacenters = new ArrayList<DataCenter>(dataCenters.values());
        log.info("flush clients: {}", dataCenters);
        if (!hitLocalDataCenter) {
            log.warn("No local data center detected, may cause longer request time");
        }
        // The retry count is the number of nodes, not data centers: 3 nodes in 2 centers give
        // retryTimes 3 and two DataCenter entries.
        client.retryTimes(nodes.size()).flush(datacenters);
    }

    List<ServerNode> load() {
        List<ServerNode> serverNodes = null;
        try {
            String message = loadFromRemote();
            // Only a non-blank payload that differs from the last accepted one, ignoring
            // AuthUpdateAt, is parsed and written to the cache file.
            if (!Args.isBlank(message) && !JsonComparator.isJsonEqual(message, this.message, CRAM_IGNORE_FIELDS)) {
                try {
                    serverNodes = update(message);
                    store(message);
                    this.message = message;
                } catch (Exception e) {
                    log.error("Update application permission information from remote failed", e);
                    // Clearing the local copy makes the file fallback below run after a parse
                    // failure.
                    message = "";
                }
            }
            // Blank here only when the remote gave nothing usable or parsing failed; an unchanged
            // remote payload skips the file and returns null.
            if (Args.isBlank(message)) {
                message = loadFromFile();
                if (!Args.isBlank(message) && !JsonComparator.isJsonEqual(message, this.message, CRAM_IGNORE_FIELDS)) {
                    serverNodes = update(message);
                    this.message = message;
                }
            }
        } catch (Exception e) {
            log.error("Obtain application permission information failed", e);
        }
        // Null when nothing new was accepted or an error was logged.
        return serverNodes;
    }

    List<ServerNode> update(String entity) {
        log.info("application permission information: {}", entity);
        final ServerNodeWrapper wrapper = JSON.fromJson(entity, ServerNodeWrapper.class);
        // A missing list becomes empty, which still flushes an empty data center list with zero
        // retries.
        List<ServerNode> serverNodes = wrapper.Authonzations == null ? new ArrayList<ServerNode>() : wrapper.Authonzations;
        for (ServerNode node : serverNodes) {
            // Services and URLs only accumulate: nothing in this class removes an entry, so a URL
            // dropped from a later payload stays in the map.
            for (String service : node.ServiceCodes) {
                if (services.containsKey(service)) {
                    services.get(service).add(node.ServiceURL);
                } else {
                    Set<String> hosts = new CopyOnWriteArraySet<String>();
                    hosts.add(node.ServiceURL);
                    services.put(service, hosts);
                }
            }
        }
        return serverNodes;
    }
    String loadFromRemote() {
        // A fresh client is built for each fetch over the configured addresses, with a random
        // picker and the discovery timeouts, and it is closed in finally.
        Client client = Client.newBuilder().discovery(FixedDiscovery.of().addresses(addresses)).properties(discoveryProperties).picker(Picker.RANDOM).build();
        HttpRequest request = new HttpRequest().uri(SERVICE_RAMA).method(HttpMethod.POST).header("Connection", "close").predicateToResponse(new Predicate<HttpResponse>() {
            @Override
            public void test(HttpResponse httpResponse) throws IOException {
                String content = new String(httpResponse.content(), "UTF-8");
                // Rejects an empty body or an empty Authonzations array, with or without a space
                // after the colon.
                if (content.isEmpty() || content.contains("\"Authonzations\":[]") || content.contains("\"Authonzations\": []")) {
                    throw new IOException(String.format("Application permission information is empty: [%s].", content));
                }
            }
        }).authorization(authorization);
        try {
            HttpResponse response = client.send(request, false);
            // Only HTTP 200 returns the body; other statuses are logged and yield an empty string,
            // as exceptions do.
            if (response.status().code() == HttpStatus.OK.code()) {
                return new String(response.content(), "UTF-8");
            }
            log.error("Obtain application permission information from the remote {} failed {} - {}", request.sendingSocket(), response.status(), new String(response.content()));
        } catch (Exception e) {
            log.error("Obtain application permission information from the remote server {} failed", request.sendingSocket(), e);
            return "";
        } finally {
            client.close();
        }
        return "";
    }

    void store(String message) {
        File file = getPersistentFile();
        log.info("Store application permission information to file {}", file.getAbsolutePath());
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(message.getBytes());
        } catch (IOException e) {
            log.error("Store application permission information to file {} failed", file.getAbsolutePath(), e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    String loadFromFile() {
        File file = getPersistentFile();
        log.info("Load application permission information to file {}", file.getAbsolutePath());
        if (!file.exists() || !file.isFile()) {
            log.error("{} not exist, or no file", file);
            return "";
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, and the string holds
            // the bytes that read returned.
            int size = stream.available();
            byte[] buffer = new byte[size];
            int readSize = stream.read(buffer);
            return new String(buffer, 0, readSize);
        } catch (IOException e) {
            log.error("Store application permission information to file {} failed", file.getAbsolutePath(), e);
            return "";
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    File getPersistentFile() {
        String ak = "";
        // AK/SK credentials add an underscore and the access key to the file name, so different
        // keys keep separate cache files.
        if (authorization instanceof AKSKAuthorization) {
            AKSKAuthorization akskAuthorization = (AKSKAuthorization) authorization;
            ak = "_" + akskAuthorization.accessKey();
        }
        String file = ".ram_data" + ak;
        // Directory order: java.io.tmpdir, then user.home, then the working directory.
        String dir = System.getProperty("java.io.tmpdir");
        if (!Args.isBlank(dir)) {
            return new File(dir + File.separator + file);
        }
        dir = System.getProperty("user.home");
        if (!Args.isBlank(dir)) {
            return new File(dir + File.separator + file);
        }
        return new File(file);
    }

    public void close() throws IOException {
        if (scheduledFuture != null) {
            // Cancels only this instance's task without interrupting a running sync; the shared
            // executor keeps running.
            scheduledFuture.cancel(false);
        }
    }

    static class ServerNodeWrapper {
        /**
         * Field names match the JSON keys, which Gson maps by name.
         */
        public List<ServerNode> Authonzations;
        public String AuthUpdateAt;
    }

    static class ServerNode {
        public String ServiceURL;
        public String DataCenterID;
        public int Priority;
        public List<String> ServiceCodes;

        /**
         * These defaults apply when the JSON omits the keys, since Gson uses this no-arg
         * constructor.
         */
        public ServerNode() {
            DataCenterID = "";
            Priority = 1;
        }
    }
}
