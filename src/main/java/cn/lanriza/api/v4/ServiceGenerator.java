/*
 * Turns an annotated service interface into a dynamic proxy whose calls become requests through
 * the wrapped ServiceClient. generate parses each directly declared method once into a
 * MethodMetadata, which records the service name, the fixed headers and which argument indexes
 * become headers, parameters, body fields or the whole body. On each call the handler opens a post
 * for the service name, then applies parameters, headers and body in that order. The reply comes
 * back either whole, typed by the method's generic return type, or as one field of a JSON object
 * picked by a method-level Param.
 */
package cn.lanriza.api.v4;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.utils.Base64;
import cn.lanriza.api.utils.Hex;
import cn.lanriza.api.utils.Utils;
import cn.lanriza.api.v4.annotation.ArrayBody;
import cn.lanriza.api.v4.annotation.FieldType;
import cn.lanriza.api.v4.annotation.Headers;
import cn.lanriza.api.v4.annotation.Param;
import cn.lanriza.api.v4.annotation.Path;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务生成器
 *
 */
public final class ServiceGenerator {
    
    private static final Logger log = LoggerFactory.getLogger(ServiceGenerator.class);
    
    private static final String SERVICE = "service";
    /**
     * Shared Gson from Utils, used both to serialise request bodies and to read single response
     * fields.
     */
    private static final Gson gson = Utils.gson;
    /**
     * Kept per generator and keyed by interface name, so each proxy stays bound to its own client.
     */
    private final Map<String, Object> proxies = new HashMap<>();

    private final ServiceClient client;
    /**
     * Parsed metadata for every method declared by any interface this generator has built, shared
     * by all its proxies and looked up by the Method the proxy receives.
     */
    private final Map<Method, MethodMetadata> metadata = new HashMap<>();

    /**
     * Every proxy made by this generator sends its requests through this one client.
     */
    public ServiceGenerator(ServiceClient client) {
        this.client = Args.notNull(client, "ServiceClient");
    }

    /**
     * Static shortcut that hands the interface to ServiceClient.generateService and uses no
     * generator instance.
     */
    public static <T> T create(Class<T> clazz) {
        return ServiceClient.generateService(clazz);
    }

    /**
     * Returns the cached proxy when an interface of the same name was already generated, so
     * metadata is parsed only on the first request for each interface.
     */
    public <T> T generate(Class<T> clazz) {
        if (proxies.containsKey(clazz.getName())) {
            return (T) proxies.get(clazz.getName());
        }

        // Any declared method that breaks the naming, header or parameter rules throws here,
        // before a proxy exists.
        for (Method method : clazz.getDeclaredMethods()) {
            metadata.put(method, new MethodMetadata(method));
        }

        InvocationHandler handler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                log.debug("Invoke method {}", method.toGenericString());
                MethodMetadata md = metadata().get(method);
                if (method.getDeclaringClass() == Object.class) {
                    // equals, hashCode and toString act on the proxy itself.
                    if ("equals".equals(method.getName())) {
                        // Identity comparison, so two proxies are equal only when they are the
                        // same instance.
                        return proxy == args[0];
                    }
                    // Any other Object method that reaches here is toString, rendered as the
                    // interface name, an at sign and the identity hash in hex.
                    return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
                            : clazz.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
                if (md == null) {
                    // A method inherited from another interface is parsed on each call.
                    md = new MethodMetadata(method);
                }

                // A fresh executor is made for every call and is fully filled below before the
                // response is read.
                ServiceExecutor executor = client().newCall().post(md.serviceName);
                // Parameter
                setParameter(md, executor, args);
                // Header
                setHeader(md, executor, args);
                // Body
                setContent(md, executor, args);

                // With a method-level Body Param, the reply is read as a JSON object and only the
                // named field is returned.
                if (md.responseField != null) {
                    JsonObject object = executor.response(JsonObject.class);

                    // A null reply, or a reply without the trimmed field name, yields null instead
                    // of an error.
                    if (object != null && object.has(md.responseField.value().trim())) {

                        // For byte[] the field is first read as a string and then decoded by the
                        // Param's convert: B642BIN as Base64, HEX2BIN as hex, and any other value
                        // as the string's bytes in the platform default charset.
                        if (method.getReturnType() == byte[].class) {
                            String o = gson.fromJson(object.get(md.responseField.value().trim()), String.class);
                            switch (md.responseField.convert()) {
                                case B642BIN:
                                    return Base64.getDecoder().decode(o);
                                case HEX2BIN:
                                    return Hex.decode(o);
                                default:
                                    return o.getBytes();
                            }
                        } else {
                            // Uses the raw return class, so generic element types of the field are
                            // not carried over, unlike the whole-response path below.
                            return gson.fromJson(object.get(md.responseField.value().trim()), method.getReturnType());
                        }
                    } else {
                        return null;
                    }
                } else {
                    // The generic return type lets the executor build parameterised results such
                    // as a List of beans.
                    return executor.response(method.getGenericReturnType());
                }

            }
        };

        T instance = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, handler);
        proxies.put(clazz.getName(), instance);
        return instance;
    }

    /**
     * Adds each argument mapped to a Parameter name, converted with String.valueOf; null arguments
     * are left out rather than sent as "null".
     */
    void setParameter(MethodMetadata metadata, ServiceExecutor executor, Object[] args) {
        if (!metadata.parameterIndex.isEmpty()) {
            for (Map.Entry<Integer, String> index : metadata.parameterIndex.entrySet()) {
                if (args[index.getKey()] != null) {
                    executor.addParameter(index.getValue(), String.valueOf(args[index.getKey()]));
                }
            }
        }
    }

    /**
     * Fixed headers from the method's Headers annotation are added first, then argument headers;
     * null arguments add nothing.
     */
    void setHeader(MethodMetadata metadata, ServiceExecutor executor, Object[] args) {
        if (!metadata.fixedHeaders.isEmpty()) {
            for (Map.Entry<String, String> header : metadata.fixedHeaders.entrySet()) {
                executor.addHeader(header.getKey(), header.getValue());
            }
        }
        if (!metadata.headerIndex.isEmpty()) {
            for (Map.Entry<Integer, String> index : metadata.headerIndex.entrySet()) {
                if (args[index.getKey()] != null) {
                    executor.addHeader(index.getValue(), String.valueOf(args[index.getKey()]));
                }
            }
        }
    }
    
    /**
     * Chooses the request body: a non-null argument without a Param is sent whole; otherwise a
     * JSON object is built from the Body-typed Param arguments.
     */
    void setContent(MethodMetadata metadata, ServiceExecutor executor, Object[] args) {
        // The whole-body argument becomes a JSON string and Param body fields are then ignored; if
        // that argument is null, the code falls through and sends the built object, which may be
        // empty.
        if (metadata.requestBodyIndex != -1 && args[metadata.requestBodyIndex] != null) {
            executor.setContent(gson.toJson(args[metadata.requestBodyIndex]));
            return;
        }
        
        JsonObject object = new JsonObject();
        for (Map.Entry<Integer, Param> index : metadata.requestFieldIndex.entrySet()) {
               Object o  = args[index.getKey()];
                if (o != null) {
                    // byte[] fields become strings by convert: CONST through new String in the
                    // default charset, BIN2HEX as hex, and every other value, including the
                    // decode-direction ones, as Base64.
                    if (o instanceof byte[]) {
                        switch (index.getValue().convert()) {
                            case CONST:
                                object.add(index.getValue().value().trim(), new JsonPrimitive(new String((byte[]) o)));
                                break;
                            case BIN2HEX:
                                object.add(index.getValue().value().trim(), new JsonPrimitive(Hex.encode((byte[]) o)));
                                break;
                            default:
                                object.add(index.getValue().value().trim(), new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) o)));
                                break;
                        } 
                    } else {
                        // Other values go through Gson, so nested objects stay nested; field "id"
                        // with argument 7 gives {"id":7}.
                        object.add(index.getValue().value().trim(), gson.toJsonTree(o));
                    }
                }   
        }
        
        // ArrayBody wraps the single object, so {"id":7} is sent as [{"id":7}].
        if (metadata.isArrayBody) {
            JsonArray array = new JsonArray();
            array.add(object);
            executor.setContent(array);
        } else {
            executor.setContent(object);
        }  
    }

    public Map<Method, MethodMetadata> metadata() {
        return metadata;
    }

    public ServiceClient client() {
        return client;
    }

    /**
     * Result of parsing one service method, built once per declared method and reused on every
     * call.
     */
    static class MethodMetadata {

        final String serviceName;
        final Map<String, String> fixedHeaders = new HashMap<>();
        final Map<Integer, String> headerIndex = new HashMap<>();
        final Map<Integer, String> parameterIndex = new HashMap<>();
        final Map<Integer, Param> requestFieldIndex = new HashMap<>();
        final Param responseField;
        final boolean isArrayBody;
        /**
         * -1 means no argument is sent as the whole body; otherwise this is the index of the one
         * argument without a Param.
         */
        int requestBodyIndex = -1;

        public MethodMetadata(Method method) {
            log.info("Get method {} metadata", method.toGenericString());

            // A method-level Param counts only when its type is Body; Header or Parameter on a
            // method is ignored.
            Param responseParamAnno = method.getAnnotation(Param.class);
            if (responseParamAnno != null && responseParamAnno.type() == FieldType.Body) {
                this.responseField = responseParamAnno;
            } else {
                this.responseField = null;
            }

            Path path = method.getAnnotation(Path.class);
            if (path != null) {
                serviceName = path.value().trim();
            } else {
                String methodName = method.getName();
                // The prefix check ignores case, and the name is the next four characters:
                // serviceE150 and serviceE150Query both give E150, and a name with fewer than four
                // characters after the prefix makes substring throw
                // StringIndexOutOfBoundsException.
                if (methodName.toLowerCase().startsWith(SERVICE)) {
                    this.serviceName = methodName.substring(SERVICE.length(), SERVICE.length() + 4);
                } else {
                    throw new UnsupportedOperationException("Unsupported method " + methodName + ", must be defined in the form of service{Name}, such as serviceE150");
                }
            }

            this.isArrayBody = method.isAnnotationPresent(ArrayBody.class);

            Headers headersAnno = method.getAnnotation(Headers.class);
            if (headersAnno != null) {
                for (String header : headersAnno.value()) {
                    // Splits at the first colon only and trims neither side, so
                    // "Accept:text/plain" gives Accept and text/plain, while "X-Id: 5" keeps the
                    // leading space in " 5".
                    int index = header.indexOf(":");
                    if (index == -1) {
                        throw new IllegalArgumentException("Can not decode header " + header + ", No colon found");
                    }
                    String name = header.substring(0, index);
                    String value = index == header.length() ? "" : header.substring(index + 1);
                    this.fixedHeaders.put(name, value);
                }
            }

            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                // Any argument without a Param, including one carrying only other annotations,
                // falls to the whole-body branch below.
                Param param = annotations[i].length == 0 ? null : getAnnotation(annotations[i], Param.class);

                if (param != null && param.type() == FieldType.Header) {
                    // Param names go through Args.notBlank while being logged and are trimmed when
                    // stored; Body params keep the whole annotation so convert can be read when
                    // the body is built.
                    log.info("Found a header parameter declaration in arg{} with name {}", i, Args.notBlank(param.value(), "Header Name"));
                    this.headerIndex.put(i, param.value().trim());
                } else if (param != null && param.type() == FieldType.Parameter) {
                    log.info("Found a parameter parameter declaration in arg{} with name {}", i, Args.notBlank(param.value(), "Parameter Name"));
                    this.parameterIndex.put(i, param.value().trim());
                } else if (param != null && param.type() == FieldType.Body) {
                    log.info("Found a body parameter declaration in arg{} with name {}", i, Args.notBlank(param.value(), "RequestBodyFieldName"));
                    this.requestFieldIndex.put(i, param);
                } else {
                    // At most one argument may lack a Param; a second one makes parsing throw
                    // IllegalStateException.
                    if (this.requestBodyIndex != -1) {
                        throw new IllegalStateException("Declaring the response body field in a method parameter is not allowed");
                    }
                    this.requestBodyIndex = i;
                }
            }
        }

        <T> T getAnnotation(Annotation[] annotations, Class<T> clazz) {
            // Matches the exact annotation type and returns the first hit, or null when none is
            // present.
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == clazz) {
                    return (T) annotation;
                }
            }
            return null;
        }
    }

}
