/*
 * Groups the connection pools of one data center under a name and a priority, orders data centers
 * by priority and then age, and tells whether any pool can take traffic, optionally only among a
 * given set of pool addresses. Pools live in a copy-on-write list, so the loops in canUse and
 * close see a snapshot even while pools are added.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCenter implements Comparable<DataCenter> {
    protected final CopyOnWriteArrayList<ConnectionPool> pools = new CopyOnWriteArrayList<ConnectionPool>();
    /**
     * Set once at construction; breaks priority ties in compareTo and is part of equals and
     * hashCode.
     */
    private final long createTimestamp = System.currentTimeMillis();
    private String dataCenter;
    private int priority;

    public DataCenter(String dataCenter, int priority) {
        Args.notNull(dataCenter, "dataCenter");
        this.dataCenter = dataCenter;
        this.priority = priority;
    }

    public CopyOnWriteArrayList<ConnectionPool> pools() {
        return pools;
    }

    public DataCenter addPool(ConnectionPool pool) {
        Args.notNull(pool, "pool");
        pools.add(pool);
        return this;
    }

    public String dataCenter() {
        return dataCenter;
    }

    public DataCenter dataCenter(String dataCenter) {
        this.dataCenter = dataCenter;
        return this;
    }

    public int priority() {
        return priority;
    }

    public DataCenter priority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public int compareTo(DataCenter other) {
        // Lower priority values sort first, e.g. priority 0 before priority 1.
        int compare = Integer.valueOf(priority).compareTo(other.priority);
        if (compare != 0) {
            return compare;
        }
        // With equal priorities the negated timestamp comparison puts the newer instance first, so
        // of two priority-2 centers created at 1000 and 2000 ms, the one created at 2000 sorts
        // earlier.
        return Long.valueOf(createTimestamp).compareTo(other.createTimestamp) * -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataCenter that = (DataCenter) o;
        // Because the creation time is compared, two instances with the same name and priority are
        // equal only if they were built in the same millisecond.
        return createTimestamp == that.createTimestamp && priority == that.priority && (dataCenter == null ? that.dataCenter == null : dataCenter.equals(that.dataCenter));
    }

    @Override
    public int hashCode() {
        int result = (int) (createTimestamp ^ (createTimestamp >>> 32));
        result = 31 * result + (dataCenter != null ? dataCenter.hashCode() : 0);
        result = 31 * result + priority;
        return result;
    }

    public boolean canUse() {
        for (ConnectionPool pool : pools) {
            if (pool.canUse(false)) {
                return true;
            }
        }
        return false;
    }

    public boolean canUse(Set<String> enabledPools) {
        // A null or empty filter means no restriction; otherwise a pool counts only if its address
        // is in the set and it can be used.
        if (enabledPools == null || enabledPools.isEmpty()) {
            return canUse();
        }
        for (ConnectionPool pool : pools) {
            if (enabledPools.contains(pool.address()) && pool.canUse(false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "DataCenter{" + "pools=" + pools + ", createTimestamp=" + createTimestamp + ", dataCenter='" + dataCenter + '\'' + ", priority=" + priority + '}';
    }

    public void close() {
        for (ConnectionPool client : pools) {
            client.close();
        }
    }
}
