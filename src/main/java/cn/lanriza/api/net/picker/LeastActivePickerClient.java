/*
 * Chooses a pool by trying data centers from smallest to largest by natural ordering. In each data
 * center that accepts the enabledPools set, its smallest candidate pool is returned if
 * canUse(true) holds; otherwise that data center is dropped and the next smallest is tried. If
 * every data center fails, it returns the smallest pool of the first data center tried, or with a
 * filter, the smallest enabled pool across allPools().
 */
package cn.lanriza.api.net.picker;

import cn.lanriza.api.Args;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ClientBuilder;
import cn.lanriza.api.net.ConnectionPool;
import cn.lanriza.api.net.DataCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @desc 首先选取数据中心，然后在数据中选取请求合法有效连接池，最后，使用利用该连接池
 */
public class LeastActivePickerClient extends Client {
    public LeastActivePickerClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    public ConnectionPool pick(Set<String> enabledPools) {
        List<DataCenter> dcs = new ArrayList<DataCenter>(datacenters());

        // Remembers the data center tried first so the fallback after the loop can still use its
        // pools once dcs has been emptied.
        DataCenter firstDataCenter = null;
        Args.check(!dcs.isEmpty(), "there is no pools available %s", dcs);
        boolean emptyEnabledPools = enabledPools == null || enabledPools.isEmpty();
        do {
            DataCenter dataCenter = Collections.min(dcs);
            if(firstDataCenter == null) {
                firstDataCenter = dataCenter;
            }
            if(dataCenter.canUse(enabledPools)) {
                CopyOnWriteArrayList<ConnectionPool> pools = dataCenter.pools();
                if(emptyEnabledPools) {
                    ConnectionPool pool = Collections.min(pools);
                    if (pool.canUse(true)) {
                        return pool;
                    }
                }else {
                    List<ConnectionPool> allClients = new ArrayList<ConnectionPool>();
                    for(ConnectionPool pool : pools) {
                        if(enabledPools.contains(pool.address())) {
                            allClients.add(pool);
                        }
                    }
                    // If none of this data center's pools is in the set, Args.check fails here
                    // before Collections.min would throw on an empty list.
                    Args.check(!allClients.isEmpty(), "In Pools %s have not enabled pools %s", pools, enabledPools);
                    ConnectionPool pool = Collections.min(allClients);
                    if (pool.canUse(true)) {
                        return pool;
                    }
                }
            }
            // Removing the data center just tried makes the next Collections.min return the next
            // smallest one, and ends the loop after at most the starting number of data centers.
            dcs.remove(dataCenter);
        }while (!dcs.isEmpty());

        if (emptyEnabledPools) {
            return Collections.min(firstDataCenter.pools());
        }else {
            List<ConnectionPool> allClients = new ArrayList<ConnectionPool>();
            List<ConnectionPool> pools = allPools();
            for(ConnectionPool pool : pools) {
                if(enabledPools.contains(pool.address())) {
                    allClients.add(pool);
                }
            }
            Args.check(!allClients.isEmpty(), "In Pools %s have not enabled pools %s", pools, enabledPools);
            return Collections.min(allClients);
        }
    }
}
