package cn.lanriza.api.service.uas;

/**
 * Holds the data UAO6 opens from the pkcs7Env that UAO5 made, under the field name UAO5 took it.
 */
public class UAO6Response {
    private String data;

    public String getData() {
        return data;
    }
}
