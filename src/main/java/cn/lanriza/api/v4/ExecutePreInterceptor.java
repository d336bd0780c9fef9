package cn.lanriza.api.v4;

import cn.lanriza.api.net.http.HttpRequest;

/**
 * Interceptors run in the order they were added, before authorization is applied and before the
 * request is sent.
 */
public interface ExecutePreInterceptor {

    /**
     * 在请求发送到服务器之前调用的方法。
     * 可用于修改 HttpRequest 对象的属性或执行其他预处理操作。
     *
     * @param httpRequest 即将发送的 HTTP 请求对象
     */
    void preHandle(HttpRequest httpRequest);
}
