/*
 * Rotates through every pool of every data center using an AtomicInteger cursor shared across
 * calls. It returns the first pool in the rotation that is enabled and passes canUse(true). After
 * one full lap with no match, it returns the smallest pool overall by natural ordering.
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
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desc 轮询负载均衡，选取连接池
 */
public class RoundRobinPickerClient extends Client {
    private final AtomicInteger count = new AtomicInteger(0);

    public RoundRobinPickerClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    public ConnectionPool pick(Set<String> enabledPools) {
        List<DataCenter> dcs = new ArrayList<DataCenter>(datacenters());
        List<ConnectionPool> allClients = new ArrayList<ConnectionPool>();

        for(DataCenter dc : dcs) {
            allClients.addAll(dc.pools());
        }

        int size = allClients.size();
        int sum = 0;
        do {
            int current = count.get();
            // The cursor advances before use, so starting from 0 with 3 pools the picks go to
            // index 1, then 2, then 0.
            int next = (current + 1) % size;

            // Only a successful compare-and-set claims a slot. When another thread moves the
            // cursor first, this call retries without counting toward its lap.
            if (count.compareAndSet(current, next)) {
                ConnectionPool client = allClients.get(next);
                // 防止自旋，最多走一圈
                ++sum;
                if(enabledPools == null || enabledPools.isEmpty() || enabledPools.contains(client.address())) {
                    if (client.canUse(true)) {
                        return client;
                    }
                }
            }
        }while (sum < size);

        Args.check(!allClients.isEmpty(),"pools {} is empty.", allClients);
        return Collections.min(allClients);
    }
}
