/*
 * ClientBuilder collects the settings for a Client: a discovery or fixed addresses, explicit pools
 * or data centers, connection properties, a retry count and a Picker. Through build, the Picker
 * turns these settings into a concrete Client. The getters hand the same objects back to the
 * Client constructor.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.discovery.Discovery;
import cn.lanriza.api.net.discovery.FixedDiscovery;
import cn.lanriza.api.net.picker.Picker;

import java.util.HashSet;
import java.util.Set;

/**
 * The {@link Client} builder.
 */
public final class ClientBuilder {
    private static final Logger log = LoggerFactory.getLogger(ClientBuilder.class);
    /**
     * The live sets are returned by clients() and dataCenters(), so later changes here show up
     * there.
     */
    private final Set<ConnectionPool> pools = new HashSet<>();
    private final Set<DataCenter> dataCenters = new HashSet<>();
    private ConnectionProperties properties = new ConnectionProperties();
    private Discovery discovery;
    private Picker picker = Picker.LEAST_ACTIVE;
    private Client pickerClient;
    /**
     * Zero lets Client size the retries by the number of pools.
     */
    private int retryTimes = 0;

    public ClientBuilder retryTimes(int retryTimes) {
        Args.notNegative(retryTimes, "retryTimes");
        log.info("Set retry times from [{}] to [{}]", this.retryTimes, retryTimes);
        this.retryTimes = retryTimes;
        return this;
    }

    public ClientBuilder addresses(String... addresses) {
        // Replaces any discovery set earlier; whichever of addresses and discovery is called last
        // wins.
        discovery = new FixedDiscovery().addresses(addresses);
        return this;
    }

    public ClientBuilder discovery(Discovery discovery) {
        this.discovery = Args.notNull(discovery, "Discovery");
        return this;
    }

    public ClientBuilder clients(ConnectionPool... clients) {
        Args.notNull(clients, "clients");
        for (ConnectionPool client : clients) {
            client(client);
        }
        return this;
    }

    public ClientBuilder client(ConnectionPool client) {
        Args.notNull(client, "client");
        // Removing first makes the new instance replace an equal one, since HashSet.add keeps the
        // existing element.
        pools.remove(client);
        pools.add(client);
        return this;
    }

    public ClientBuilder dataCenters(DataCenter... dataCenters) {
        Args.notNull(dataCenters, "dataCenters");
        for (DataCenter dc : dataCenters) {
            dataCenter(dc);
        }
        return this;
    }

    public ClientBuilder dataCenter(DataCenter dataCenter) {
        Args.notNull(dataCenter, "dataCenter");
        // Same replace-on-equal rule as in client.
        dataCenters.remove(dataCenter);
        dataCenters.add(dataCenter);
        return this;
    }

    public ClientBuilder picker(Picker picker) {
        this.picker = Args.notNull(picker, "picker");
        return this;
    }

    public ClientBuilder pickerClient(Client pickerClient) {
        this.pickerClient = Args.notNull(pickerClient, "pickerClient");
        return this;
    }

    public ClientBuilder properties(ConnectionProperties properties) {
        this.properties = Args.notNull(properties, "ConnectionProperties");
        return this;
    }

    public Client build() {
        // A preset pickerClient is returned as it is, ignoring every other setting. Otherwise the
        // picker, least active by default, builds the Client from this builder.
        return pickerClient != null ? pickerClient : picker.create(this);
    }

    public Set<ConnectionPool> clients() {
        return pools;
    }

    public Set<DataCenter> dataCenters() {
        return dataCenters;
    }

    public ConnectionProperties properties() {
        return properties;
    }

    public Discovery discovery() {
        return discovery;
    }

    public Picker picker() {
        return picker;
    }

    public int retryTimes() {
        return retryTimes;
    }
}
