package cn.lanriza.api.service.uas;

/**
 * Holds the signature from UAO3, under the field name sign that UAO2 and UAO4 send back.
 */
public class UAO3Response {
    private String sign;

    public String getSign() {
        return sign;
    }
}
