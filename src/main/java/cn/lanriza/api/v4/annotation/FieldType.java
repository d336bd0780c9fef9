package cn.lanriza.api.v4.annotation;

/**
 * @see cn.lanriza.api.v4.annotation.Param#type()
 */
public enum FieldType {

    /**
     * 请求头。
     */
    Header,

    /**
     * 请求参数。
     */
    Parameter,
    /**
     * 请求体或响应体字段。
     */
    Body;

}
