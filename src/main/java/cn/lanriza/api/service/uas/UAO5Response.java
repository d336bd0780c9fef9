/*
 * Reply to UAO5 carrying the pkcs7Env string, matching the pkcs7Env parameter that UAO6Request
 * accepts; toString prints it in full.
 */
package cn.lanriza.api.service.uas;

public class UAO5Response {
    private String pkcs7Env;

    public String getPkcs7Env() {
        return pkcs7Env;
    }

    public UAO5Response setPkcs7Env(String pkcs7Env) {
        this.pkcs7Env = pkcs7Env;
        return this;
    }

    @Override
    public String toString() {
        return "UAO5Response{" +
                "pkcs7Env='" + pkcs7Env + '\'' +
                '}';
    }
}
