/*
 * Turns calls on a service interface into Executors through a dynamic proxy, and holds the shared
 * settings those Executors read each time they run. create returns the proxy, and every call on it
 * goes to buildExecutor. That method reads the POST path and each argument's Field name, fills
 * path placeholders or builds a URL-encoded form, and takes the body type from the method's
 * generic return type. Settings changed after create still affect later runs, because Executors
 * read them from this object.
 */
package com.fendabex.adiscope.util.nrest;

import com.fendabex.adiscope.util.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small REST client over HttpURLConnection. A service interface's methods carry {@link POST} with
 * their path and {@link Field} on each argument; an argument whose name stands in the path as
 * {name} fills it, the others are sent as form fields.
 */
public class NRest {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface POST {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Field {
        String value();
    }

    public interface BodyConverter {
        Object convert(Class<?> type, String body);
    }

    public interface ConnectionInterceptor {
        void intercept(HttpURLConnection connection);
    }

    /**
     * Volatile so that a base URL set on one thread is seen by requests running on the "nrest"
     * threads.
     */
    private volatile String baseUrl = "";
    /**
     * Concurrent because headers may be added while a request thread iterates over them. Adding
     * the same name again replaces its value.
     */
    private final Map<String, String> defaultHeaders = new ConcurrentHashMap<>();
    private boolean showDebugLog;
    private BodyConverter bodyConverter;
    private ConnectionInterceptor connectionInterceptor;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void addDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    Map<String, String> getDefaultHeaders() {
        return defaultHeaders;
    }

    public void setShowDebugLog(boolean showDebugLog) {
        this.showDebugLog = showDebugLog;
    }

    boolean isShowDebugLog() {
        return showDebugLog;
    }

    public void setBodyConverter(BodyConverter bodyConverter) {
        this.bodyConverter = bodyConverter;
    }

    BodyConverter getBodyConverter() {
        return bodyConverter;
    }

    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        this.connectionInterceptor = connectionInterceptor;
    }

    ConnectionInterceptor getConnectionInterceptor() {
        return connectionInterceptor;
    }

    @SuppressWarnings("unchecked")
    public <S> S create(Class<S> service) {
        // Each call on the proxy only builds a new Executor. Nothing is sent until execute or
        // executeAsync is called on it.
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> buildExecutor(method, args));
    }

    private Executor<?> buildExecutor(Method method, Object[] args) {
        // Every service method must carry POST.
        String path = method.getAnnotation(POST.class).value();
        StringBuilder form = new StringBuilder();
        java.lang.annotation.Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            // The cast requires each parameter's first annotation to be Field.
            String name = ((Field) annotations[i][0]).value();
            Object arg = args[i];
            // A null argument becomes "". Strings, booleans and numbers go through String.valueOf,
            // so true gives "true" and 10 gives "10". Any other object is turned into JSON by
            // Utils.getNson().toJson.
            String value = arg == null ? "" : arg instanceof String || arg instanceof Boolean || arg instanceof Number
                    ? String.valueOf(arg) : Utils.getNson().toJson(arg);
            String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8);
            // For example, a path "/v1/unit/{id}" with id "a b" becomes "/v1/unit/a+b", since
            // URLEncoder writes a space as "+". replace fills every occurrence of the placeholder,
            // and a name that is used in the path is not sent as a form field.
            if (path.contains("{" + name + "}")) {
                path = path.replace("{" + name + "}", encoded);
            } else {
                // "&" goes only between fields. A method whose arguments all fill the path sends
                // an empty form.
                form.append(form.length() == 0 ? "" : "&").append(name).append('=').append(encoded);
            }
        }
        // The return type must be parameterized. Executor<Foo> gives Foo, and Executor<Void> gives
        // Void, which Executor reads as having no body.
        Class<?> bodyType = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new Executor<>(this, path, form.toString(), bodyType);
    }
}
