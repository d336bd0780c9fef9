package cn.lanriza.api.service.uas;

/**
 * Holds the signature from UAO1, under the field name sign that UAO2 and UAO4 send back.
 */
public class UAO1Response {
    private String sign;

    public String getSign() {
        return sign;
    }
}
