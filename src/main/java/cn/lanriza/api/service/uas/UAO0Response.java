/*
 * Reply to UAO0. algFlag is a primitive int, so it reads 0 when it is never set, and UAO3Request
 * and UAO4Request reject an algFlag of 0. pkValue is the hex public key they decode for the
 * digest, and toString prints all three fields.
 */
package cn.lanriza.api.service.uas;

public class UAO0Response {
    private int algFlag;
    private String pkValue;
    private String certData;

    public int getAlgFlag() {
        return algFlag;
    }

    public UAO0Response setAlgFlag(int algFlag) {
        this.algFlag = algFlag;
        return this;
    }

    public String getPkValue() {
        return pkValue;
    }

    public UAO0Response setPkValue(String pkValue) {
        this.pkValue = pkValue;
        return this;
    }

    public String getCertData() {
        return certData;
    }

    public UAO0Response setCertData(String certData) {
        this.certData = certData;
        return this;
    }

    @Override
    public String toString() {
        return "UAO0Response{" +
                "algFlag=" + algFlag +
                ", pkValue='" + pkValue + '\'' +
                ", certData='" + certData + '\'' +
                '}';
    }
}
