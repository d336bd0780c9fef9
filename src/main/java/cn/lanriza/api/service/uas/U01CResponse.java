/*
 * Reply to U01C with hashID and pkValue; Sm3WithSm2Service decodes pkValue as hex to get the
 * public key.
 */
package cn.lanriza.api.service.uas;

public class U01CResponse {
    private String hashID;
    private String pkValue;

    public String getHashID() {
        return hashID;
    }

    public U01CResponse setHashID(String hashID) {
        this.hashID = hashID;
        return this;
    }

    public String getPkValue() {
        return pkValue;
    }

    public U01CResponse setPkValue(String pkValue) {
        this.pkValue = pkValue;
        return this;
    }
}
