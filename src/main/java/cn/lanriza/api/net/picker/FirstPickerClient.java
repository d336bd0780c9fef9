/*
 * Picks a connection pool by walking every data center in order and returning the first enabled
 * pool that passes canUse(false). If none passes, it falls back to the smallest enabled pool by
 * natural ordering. A null or empty enabledPools set counts every pool as enabled.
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

/**
 * @desc 某一数据中心顺序选取连接池，使用该连接池
 */
public class FirstPickerClient extends Client {
    public FirstPickerClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    public ConnectionPool pick(Set<String> enabledPools) {
        List<ConnectionPool> allClients = new ArrayList<ConnectionPool>();
        List<ConnectionPool> normalClients = new ArrayList<ConnectionPool>();

        List<DataCenter> dcs = new ArrayList<DataCenter>(datacenters());
        for(DataCenter dc : dcs) {
            for(ConnectionPool client : dc.pools()) {
                if(enabledPools == null || enabledPools.isEmpty() || enabledPools.contains(client.address())) {
                    allClients.add(client);
                    if(client.canUse(false)) {
                        normalClients.add(client);
                    }
                }
            }
        }

        int size = normalClients.size();
        // no pick client, check share clients
        if (size == 0) {
            // This is the fallback path only: Args.check fails when no pool matched the filter,
            // before Collections.min could throw on an empty list.
            Args.check(!allClients.isEmpty(), "In Pools {} have not enabled pools {}", datacenters(), enabledPools);
            return Collections.min(allClients);
        }
        return  normalClients.get(0);
    }
}
