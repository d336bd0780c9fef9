/*
 * Entry point for the key service: it holds one network Client plus a username and password, and
 * hands all three to each operator it creates. The nested builder forwards addresses and
 * connection settings to a ClientBuilder and keeps the credential itself; build() combines them.
 * Closing this object closes the shared Client, which every operator created from it uses.
 */
package cn.lanriza.api.kms;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kms.operator.CreateOperator;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ClientBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UnionKMSClient implements Closeable {
    private final Client client;
    private final String username;
    private final String password;

    public UnionKMSClient(Client client, String username, String password) {
        this.client = client;
        this.username = username;
        this.password = password;
    }

    /**
     * Each call returns a new CreateOperator; all of them share this client and credential.
     */
    public CreateOperator create() {
        return new CreateOperator(client, username, password);
    }

    public KMIPOperator createKMIPOperator() {
        return new KMIPOperator(client, username, password);
    }

    public static UnionKMSClientBuilder builder() {
        return new UnionKMSClientBuilder();
    }

    @Override
    public void close() throws IOException {
        client.close();
    }

    public static class UnionKMSClientBuilder {
        private final ClientBuilder builder;
        private String username;
        private String password;

        public UnionKMSClientBuilder() {
            builder = new ClientBuilder();
        }

        public UnionKMSClientBuilder address(String... address) {
            builder.addresses(address);
            return this;
        }

        /**
         * Copies the list into an array for the varargs call, so a null list throws
         * NullPointerException.
         */
        public UnionKMSClientBuilder address(List<String> address) {
            builder.addresses(address.toArray(new String[0]));
            return this;
        }

        /**
         * Durations are turned into milliseconds and cast to int; for example,
         * Duration.ofSeconds(5) becomes 5000. Values past Integer.MAX_VALUE milliseconds, about
         * 24.8 days, wrap around when cast, and the other duration setters below behave the same
         * way.
         */
        public UnionKMSClientBuilder connectTimeout(Duration duration) {
            builder.properties().connectTimeout((int) duration.toMillis(), TimeUnit.MILLISECONDS);
            return this;
        }

        public UnionKMSClientBuilder readTimeout(Duration duration) {
            builder.properties().readTimeout((int) duration.toMillis(), TimeUnit.MILLISECONDS);
            return this;
        }

        public UnionKMSClientBuilder keepAlive(boolean keepAlive) {
            builder.properties().keepAlive(keepAlive);
            return this;
        }

        public UnionKMSClientBuilder maxPoolSize(int size) {
            builder.properties().maxPoolSize(size);
            return this;
        }

        /**
         * The credential is kept in this builder rather than in ClientBuilder; if this is never
         * called, build() passes null for both.
         */
        public UnionKMSClientBuilder credential(String username, String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        public UnionKMSClientBuilder maxLifetime(Duration duration) {
            builder.properties().maxLifetime((int) duration.toMillis(), TimeUnit.MILLISECONDS);
            return this;
        }

        public UnionKMSClientBuilder minIdleTimeout(Duration duration) {
            builder.properties().minIdleTimeout((int) duration.toMillis(), TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Builds the Client first, then wraps it together with the stored credential.
         */
        public UnionKMSClient build() {
            return new UnionKMSClient(builder.build(), username, password);
        }
    }
}
