/*
 * Parses a YAML stream into a Gson tree once, at construction, and on load() copies the settings
 * under the top-level "fcs-api4" mapping into one ServiceClientBuilder and one LoggerProperties.
 * load() hands each known key to its own setter in a fixed sequence. Each setter skips a key that
 * is absent or of an unhandled shape and forwards accepted values, mostly with an explicit time
 * unit. The builder and logger properties are created with the instance, so repeated load() calls
 * write into, and return, the same builder.
 */
package cn.lanriza.api.v4;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.logger.LoggerLevel;
import cn.lanriza.api.logger.LoggerProperties;
import cn.lanriza.api.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.yaml.snakeyaml.Yaml;

/**
 * fcs-api4 client config file to readable for {@link ServiceClientBuilder}.
 * format: yaml
 */
public class ServiceConfig {
    private static final Logger log = LoggerFactory.getLogger(ServiceConfig.class);

    /**
     * Whole parsed document; load() reads only its "fcs-api4" entry.
     */
    private final JsonObject config;
    /**
     * Shared target of all setters and the object load() returns to the caller.
     */
    private final ServiceClientBuilder builder = new ServiceClientBuilder();
    /**
     * Sink for the "log" section; setLog writes into it and the builder never sees these values.
     */
    private final LoggerProperties properties = LoggerProperties.of();

    /**
     * Constructor ServiceConfig with yaml file stream.
     *
     * @param stream the file stream
     */
    public ServiceConfig(InputStream stream) {
        Args.notNull(stream, "stream");
        Gson gson = Utils.gson;
        // SnakeYAML yields plain Maps, Lists and scalars; serialising them to JSON text and
        // parsing it back turns them into a Gson tree, so YAML numbers and quoted numbers such as
        // "3000" both satisfy getAsInt later. Map order from YAML survives this round trip, which
        // the mapping forms of address and priority lists rely on.
        String json = gson.toJson((Object) new Yaml().load(stream));
        config = gson.fromJson(json, JsonObject.class);
    }

    /**
     * Load config file as {@link ServiceClientBuilder}.
     *
     * @return ServiceClientBuilder
     */
    public ServiceClientBuilder load() {
        JsonElement fcs = config.get("fcs-api4");
        // Rejects documents whose "fcs-api4" key is missing or not a mapping, e.g. a scalar or
        // list there; the message embeds the whole parsed config.
        Args.check(fcs != null && fcs.isJsonObject(), "Parse config file failed with content " + config);

        // Each key is looked up independently, so a missing section just leaves the builder's own
        // default for it.
        this.setLog(fcs.getAsJsonObject().get("log"));
        this.setCRAMAddresses(fcs.getAsJsonObject().get("cram-addresses"));
        this.setSameServiceClient(fcs.getAsJsonObject().get("same-service-client"));
        this.setCRAMReadTimeout(fcs.getAsJsonObject().get("cram-read-timeout"));
        this.setCRAMConnectTimeout(fcs.getAsJsonObject().get("cram-connect-timeout"));
        this.setCRAMSeparateTimeout(fcs.getAsJsonObject().get("cram-separate-timeout"));
        this.setServiceAddresses(fcs.getAsJsonObject().get("service-addresses"));
        this.setAuth(fcs.getAsJsonObject().get("auth"));
        this.setSyncInterval(fcs.getAsJsonObject().get("sync-interval"));
        this.setRetry(fcs.getAsJsonObject().get("retry-times"));
        this.setLocalDataCenter(fcs.getAsJsonObject().get("local-data-center"));
        this.setDataCenterPriority(fcs.getAsJsonObject().get("data-center-priorities"));
        this.setPool(fcs.getAsJsonObject().get("pool"));
        this.setNet(fcs.getAsJsonObject().get("net"));
        return builder;
    }

    void setNet(JsonElement net) {
        if (net != null && net.isJsonObject()) {
            JsonObject o = net.getAsJsonObject();
            // isJsonPrimitive also admits strings and booleans; a non-numeric string makes
            // getAsInt throw instead of being skipped. connect-timeout: 3000 becomes 3000
            // milliseconds.
            if (o.get("connect-timeout") != null && o.get("connect-timeout").isJsonPrimitive()) {
                builder.connectTimeout(o.get("connect-timeout").getAsInt(), TimeUnit.MILLISECONDS);
            }
            if (o.get("read-timeout") != null && o.get("read-timeout").isJsonPrimitive()) {
                builder.readTimeout(o.get("read-timeout").getAsInt(), TimeUnit.MILLISECONDS);
            }
            if (o.get("keep-alive") != null && o.get("keep-alive").isJsonPrimitive()) {
                builder.keepAlive(o.get("keep-alive").getAsBoolean());
            }
            // Accepts a single scalar or a list; a mapping here is silently ignored. List items go
            // through getAsString, so 502 and "502" both become "502".
            if (o.get("retry-http-codes") != null) {
                JsonElement e = o.get("retry-http-codes");
                if (e.isJsonPrimitive()) {
                    builder.retryHttpCodes(e.getAsString());
                }
                if (e.isJsonArray()) {
                    ArrayList<String> codes = new ArrayList<>();
                    for (JsonElement code : e.getAsJsonArray()) {
                        codes.add(code.getAsString());
                    }
                    builder.retryHttpCodes(codes);
                }
            }
            if (o.get("fallback-by-fuzzy-service-code") != null && o.get("fallback-by-fuzzy-service-code").isJsonPrimitive()) {
                builder.fallbackByFuzzyServiceCode(o.get("fallback-by-fuzzy-service-code").getAsBoolean());
            }
        }
    }

    void setPool(JsonElement pool) {
        if (pool != null && pool.isJsonObject()) {
            JsonObject o = pool.getAsJsonObject();
            if (o.get("max-size") != null && o.get("max-size").isJsonPrimitive()) {
                builder.maxPoolSize(o.get("max-size").getAsInt());
            }
            if (o.get("min-idle-timeout") != null && o.get("min-idle-timeout").isJsonPrimitive()) {
                // Unlike the net timeouts, this value is in seconds: min-idle-timeout: 60 means
                // one minute.
                builder.minIdleTimeout(o.get("min-idle-timeout").getAsInt(), TimeUnit.SECONDS);
            }
            if (o.get("separate-timeout") != null && o.get("separate-timeout").isJsonPrimitive()) {
                // Passed as a bare int with no unit, as is cram-separate-timeout below.
                builder.separateTimeout(o.get("separate-timeout").getAsInt());
            }
        }
    }

    void setLocalDataCenter(JsonElement dc) {
        if (dc != null && dc.isJsonPrimitive()) {
            builder.localDataCenter(dc.getAsString());
        }
    }

    void setSameServiceClient(JsonElement same) {
        // No shape check here: a mapping or list makes getAsBoolean throw, and a string is parsed
        // leniently, so "true" enables it while "yes" counts as false.
        if (same != null && same.getAsBoolean()) {
            builder.sameServiceClient();
        }
    }

    void setDataCenterPriority(JsonElement dc) {
        // Accepts a list, or a mapping whose values are taken in YAML order with keys dropped: {a:
        // dc1, b: dc2} gives ["dc1", "dc2"]. A scalar is ignored.
        if (dc != null && dc.isJsonArray()) {
            LinkedList<String> list = new LinkedList<>();
            for (JsonElement e : dc.getAsJsonArray()) {
                list.add(e.getAsString());
            }
            builder.dataCenterPriority(list.toArray(new String[0]));
        }
        if (dc != null && dc.isJsonObject()) {
            LinkedList<String> list = new LinkedList<>();
            for (String key : dc.getAsJsonObject().keySet()) {
                list.add(dc.getAsJsonObject().get(key).getAsString());
            }
            builder.dataCenterPriority(list.toArray(new String[0]));
        }
    }

    void setRetry(JsonElement retry) {
        if (retry != null && retry.isJsonPrimitive()) {
            // retry-times must be numeric; a fractional value is truncated by getAsInt.
            builder.retry(retry.getAsInt());
        }
    }

    void setSyncInterval(JsonElement interval) {
        if (interval != null && interval.isJsonPrimitive()) {
            // Interval in seconds, e.g. sync-interval: 30 means 30 s.
            builder.syncInterval(interval.getAsInt(), TimeUnit.SECONDS);
        }
    }

    void setCRAMAddresses(JsonElement cram) {
        // Discovery addresses come as one string, a list, or a mapping whose values are used in
        // order and whose keys are discarded, matching the data-center priority handling.
        if (cram != null && cram.isJsonPrimitive()) {
            builder.discoveryAddresses(cram.getAsString());
        }
        if (cram != null && cram.isJsonArray()) {
            ArrayList<String> addresses = new ArrayList<>();
            for (JsonElement address : cram.getAsJsonArray()) {
                addresses.add(address.getAsString());
            }
            builder.discoveryAddresses(addresses);
        }
        if (cram != null && cram.isJsonObject()) {
            ArrayList<String> addresses = new ArrayList<>();
            for (String key : cram.getAsJsonObject().keySet()) {
                addresses.add(cram.getAsJsonObject().get(key).getAsString());
            }
            builder.discoveryAddresses(addresses);
        }
    }

    void setCRAMReadTimeout(JsonElement cram) {
        if (cram != null && cram.isJsonPrimitive()) {
            // Discovery timeouts are in milliseconds, like the net section.
            builder.discoveryReadTimeout(cram.getAsInt(), TimeUnit.MILLISECONDS);
        }
    }

    void setCRAMConnectTimeout(JsonElement cram) {
        if (cram != null && cram.isJsonPrimitive()) {
            builder.discoveryConnectTimeout(cram.getAsInt(), TimeUnit.MILLISECONDS);
        }
    }

    void setCRAMSeparateTimeout(JsonElement cram) {
        if (cram != null && cram.isJsonPrimitive()) {
            builder.discoverySeparateTimeout(cram.getAsInt());
        }
    }

    /**
     * Three shapes are supported; a JSON null value is neither primitive, array nor object and so
     * changes nothing.
     */
    void setServiceAddresses(JsonElement addresses) {
        if (addresses == null) {
            return;
        }
        if (addresses.isJsonPrimitive()) {
            builder.serviceAddresses(addresses.getAsString());
        } else if (addresses.isJsonArray()) {
            ArrayList<String> as = new ArrayList<>();
            for (JsonElement e : addresses.getAsJsonArray()) {
                as.add(e.getAsString());
            }
            builder.serviceAddresses(as);
        } else if (addresses.isJsonObject()) {
            Map<String, List<String>> serviceAddresses = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : addresses.getAsJsonObject().entrySet()) {
                List<String> list = new ArrayList<>();
                JsonElement value = entry.getValue();
                if (value.isJsonArray()) {
                    for (JsonElement e : value.getAsJsonArray()) {
                        list.add(e.getAsString());
                    }
                } else if (value.isJsonPrimitive()) {
                    list.add(value.getAsString());
                }
                serviceAddresses.put(entry.getKey(), list);
            }
            builder.serviceAddresses(serviceAddresses);
        }
    }

    void setAuth(JsonElement auth) {
        if (auth != null && auth.isJsonObject()) {
            JsonObject o = auth.getAsJsonObject();
            // Either key may be missing or non-scalar, in which case null is passed for it; the
            // builder is called whenever the auth section is a mapping.
            String ak = null, sk = null;
            if (o.has("access-key") && o.get("access-key").isJsonPrimitive()) {
                ak = o.get("access-key").getAsString();
            }
            if (o.has("secret-key") && o.get("secret-key").isJsonPrimitive()) {
                sk = o.get("secret-key").getAsString();
            }
            builder.authWithAKSK(ak, sk);
        }
    }

    void setLog(JsonElement log) {
        if (log != null && log.isJsonObject()) {
            JsonObject o = log.getAsJsonObject();
            JsonElement force = o.get("force");
            if (force != null && force.isJsonPrimitive()) {
                properties.force(force.getAsBoolean());
            }
            JsonElement level = o.get("level");
            if (level != null && level.isJsonPrimitive()) {
                // The name is upper-cased before lookup, so "debug" matches DEBUG; an unknown name
                // makes valueOf throw IllegalArgumentException and aborts load().
                properties.level(LoggerLevel.valueOf(level.getAsString().toUpperCase()));
            }
            JsonElement consoleEnabled = o.get("console-enabled");
            if (consoleEnabled != null && consoleEnabled.isJsonPrimitive()) {
                properties.consoleEnabled(consoleEnabled.getAsBoolean());
            }
            JsonElement fileEnabled = o.get("file-enabled");
            if (fileEnabled != null && fileEnabled.isJsonPrimitive()) {
                properties.fileEnabled(fileEnabled.getAsBoolean());
            }
            JsonElement filepath = o.get("filepath");
            if (filepath != null && filepath.isJsonPrimitive()) {
                properties.filepath(filepath.getAsString());
            }
            JsonElement filename = o.get("filename");
            if (filename != null && filename.isJsonPrimitive()) {
                properties.filename(filename.getAsString());
            }
            JsonElement fileSize = o.get("file-size");
            if (fileSize != null && fileSize.isJsonPrimitive()) {
                // file-size and file-history are passed as plain ints; any unit is up to
                // LoggerProperties.
                properties.fileSize(fileSize.getAsInt());
            }
            JsonElement fileHistory = o.get("file-history");
            if (fileHistory != null && fileHistory.isJsonPrimitive()) {
                properties.fileHistory(fileHistory.getAsInt());
            }
            JsonElement async = o.get("async");
            if (async != null && async.isJsonPrimitive()) {
                properties.async(async.getAsBoolean());
            }
            JsonElement asyncSize = o.get("async-size");
            if (asyncSize != null && asyncSize.isJsonPrimitive()) {
                properties.asyncSize(asyncSize.getAsInt());
            }
            JsonElement asyncFrequency = o.get("async-frequency");
            if (asyncFrequency != null && asyncFrequency.isJsonPrimitive()) {
                // Flush frequency is read in milliseconds, e.g. async-frequency: 500 means half a
                // second.
                properties.asyncFrequency(asyncFrequency.getAsInt(), TimeUnit.MILLISECONDS);
            }
        }
    }
}
