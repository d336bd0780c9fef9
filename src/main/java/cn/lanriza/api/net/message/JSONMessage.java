/*
 * Carries a JSON object with a head and a body section over the size-prefixed framing of its
 * parent class. Setters add primitive fields into one section; on write the object is serialized
 * to UTF-8 content once, and on read the content is parsed back into a new message that keeps the
 * same header width.
 */
package cn.lanriza.api.net.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class JSONMessage extends AbstractSizedMessage<JSONMessage, JSONMessage> {
    private static final Gson GSON = Utils.gson;
    private final JsonObject object;

    public JSONMessage() {
        object = new JsonObject();
        object.add("head", new JsonObject());
        object.add("body", new JsonObject());
    }

    /**
     * Wraps an already parsed object as is, without adding head or body sections.
     */
    JSONMessage(JsonObject object) {
        this.object = object;
    }

    public JsonObject object() {
        return object;
    }

    /**
     * Adding a name that already exists in the section replaces its earlier value.
     */
    public JSONMessage head(String name, JsonPrimitive primitive) {
        object.getAsJsonObject("head").add(name, Args.notNull(primitive, "primitive"));
        return this;
    }

    public JSONMessage body(String name, JsonPrimitive primitive) {
        object.getAsJsonObject("body").add(name, Args.notNull(primitive, "primitive"));
        return this;
    }

    public JSONMessage head(String name, int primitive) {
        object.getAsJsonObject("head").add(name, new JsonPrimitive(primitive));
        return this;
    }

    public JSONMessage body(String name, int primitive) {
        object.getAsJsonObject("body").add(name, new JsonPrimitive(primitive));
        return this;
    }

    public JSONMessage head(String name, boolean primitive) {
        object.getAsJsonObject("head").add(name, new JsonPrimitive(primitive));
        return this;
    }

    public JSONMessage body(String name, boolean primitive) {
        object.getAsJsonObject("body").add(name, new JsonPrimitive(primitive));
        return this;
    }

    public JSONMessage head(String name, String primitive) {
        object.getAsJsonObject("head").add(name, new JsonPrimitive(primitive));
        return this;
    }

    public JSONMessage body(String name, String primitive) {
        object.getAsJsonObject("body").add(name, new JsonPrimitive(primitive));
        return this;
    }

    @Override protected JSONMessage internalRead(byte[] content) throws UnsupportedEncodingException {
        JsonObject object = GSON.fromJson(new String(content, "UTF-8"), JsonObject.class);
        // Copying sized makes the parsed message use the same length header as the one that read
        // it.
        return new JSONMessage(object).sized(sized);
    }

    @Override public void write(OutputStream stream) throws IOException {
        // Content is serialized only while it is empty, so changes to the object made after the
        // first write are not sent again.
        if (content.length == 0) content = object.toString().getBytes("UTF-8");
        super.write(stream);
    }
}
