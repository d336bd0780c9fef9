/*
 * Turns addresses registered per data center into connection pools for a client. Builder calls
 * fill an insertion-ordered map from id to address set, plus a map from id to priority. discovery
 * then makes one DataCenter per id and one pool per address. It sets the client's retry count to
 * the pool total and flushes the data centers, but only when the client has none yet.
 */
package cn.lanriza.api.net.discovery;

import cn.lanriza.api.Args;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionPool;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.net.DataCenter;
import cn.lanriza.api.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fixed-address counterpart of {@link CRAMDiscovery}: the addresses are given up front, grouped
 * by data center id ("" for addresses given without one).
 */
public class FixedDiscovery implements Discovery {
    /**
     * A LinkedHashMap, so data centers are built in the order their ids were first added.
     */
    private final Map<String, Set<String>> addresses = new LinkedHashMap<String, Set<String>>();
    private final Map<String, Integer> priorities = new HashMap<String, Integer>();
    private String localDataCenterId;

    public static FixedDiscovery of() {
        return new FixedDiscovery();
    }

    public FixedDiscovery addresses(String... addresses) {
        Args.notNull(addresses, "addresses");
        // The addresses go through a LinkedHashSet, so repeats collapse while their order is kept.
        return addresses("", new LinkedHashSet<String>(Arrays.asList(addresses)));
    }

    public FixedDiscovery addresses(Set<String> addresses) {
        return addresses("", addresses);
    }

    /**
     * Merges into any existing set for the id. Each address is trimmed, and a blank one throws
     * after the earlier ones are already stored.
     */
    public FixedDiscovery addresses(String dataCenterId, Set<String> addresses) {
        Args.notNull(dataCenterId, "dataCenterId");
        Args.notNull(addresses, "addresses");
        Set<String> set = this.addresses.get(dataCenterId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            this.addresses.put(dataCenterId, set);
        }
        for (String address : addresses) {
            set.add(Args.notBlank(address, "address").trim());
        }
        return this;
    }

    /**
     * Returns a fresh union copy; an address listed under two ids appears once.
     */
    public Set<String> addresses() {
        Set<String> all = new LinkedHashSet<String>();
        for (Set<String> set : addresses.values()) {
            all.addAll(set);
        }
        return all;
    }

    /**
     * Puts the local id straight into priorities. A later priorities(...) call clears the map and
     * restores the local id only if it is in the given set, so the order of these calls matters.
     */
    public FixedDiscovery localDataCenter(String localDataCenterId) {
        Args.notEmpty(localDataCenterId, "localDataCenterId");
        priorities.put(localDataCenterId, Utils.MIN_DATACENTER_PRIORITY);
        this.localDataCenterId = localDataCenterId;
        return this;
    }

    public String localDataCenterId() {
        return localDataCenterId;
    }

    /**
     * Ranks 0, 1, 2, ... in set order; the local data center keeps its -100, as in CRAMDiscovery.
     */
    public FixedDiscovery priorities(LinkedHashSet<String> priorities) {
        Args.notEmpty(priorities, "priorities");
        int i = 0;
        this.priorities.clear();
        for (String priority : priorities) {
            // The local id takes MIN_DATACENTER_PRIORITY and uses up no rank: local "b" with set
            // [a, b, c] gives a=0, c=1.
            if (!Args.isBlank(localDataCenterId) && localDataCenterId.equals(priority)) {
                this.priorities.put(priority, Utils.MIN_DATACENTER_PRIORITY);
            } else {
                this.priorities.put(priority, i++);
            }
        }
        return this;
    }

    public Map<String, Integer> priorities() {
        return priorities;
    }

    /**
     * Builds the pools once: a client that already holds data centers keeps them, and nothing is
     * done without addresses. Data centers not listed in the priorities rank after the listed ones.
     */
    @Override
    public void discovery(Client client, ConnectionProperties properties) {
        if (addresses.isEmpty() || !client.datacenters().isEmpty()) {
            return;
        }
        List<DataCenter> dataCenters = new ArrayList<DataCenter>();
        int size = 0;
        for (Map.Entry<String, Set<String>> entry : addresses.entrySet()) {
            Integer priority = priorities.get(entry.getKey());
            // Unlisted ids get priorities.size(), which ranks above every assigned rank. With a=0,
            // b=1 and c=2 listed, an unlisted id gets 3, and several unlisted ids share that
            // value.
            DataCenter dataCenter = new DataCenter(entry.getKey(), priority == null ? priorities.size() : priority);
            for (String address : entry.getValue()) {
                // Each pool gets its own copy of the properties.
                dataCenter.addPool(ConnectionPool.of(address, properties.copy()));
                size++;
            }
            dataCenters.add(dataCenter);
        }
        // The retry count equals the total pool count: two ids with 2 and 3 addresses give 5.
        client.retryTimes(size).flush(dataCenters);
    }
}
