package cn.lanriza.api.net.discovery;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;

/**
 * Finds the service addresses and hands them to the client as data centers.
 */
public interface Discovery {
    void discovery(Client client, ConnectionProperties properties);
}
