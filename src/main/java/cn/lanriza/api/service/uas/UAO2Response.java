/*
 * Reply to UAO2 holding five certificate strings: certDN, certSN, certEffdate, certInvdate and
 * certBuf. Nothing here parses the dates or the buffer; they stay as plain strings. Every setter
 * returns this so values can be chained.
 */
package cn.lanriza.api.service.uas;

public class UAO2Response {
    private String certDN;
    private String certSN;
    private String certEffdate;
    private String certInvdate;
    private String certBuf;

    public String getCertDN() {
        return certDN;
    }

    public UAO2Response setCertDN(String certDN) {
        this.certDN = certDN;
        return this;
    }

    public String getCertSN() {
        return certSN;
    }

    public UAO2Response setCertSN(String certSN) {
        this.certSN = certSN;
        return this;
    }

    public String getCertEffdate() {
        return certEffdate;
    }

    public UAO2Response setCertEffdate(String certEffdate) {
        this.certEffdate = certEffdate;
        return this;
    }

    public String getCertInvdate() {
        return certInvdate;
    }

    public UAO2Response setCertInvdate(String certInvdate) {
        this.certInvdate = certInvdate;
        return this;
    }

    public String getCertBuf() {
        return certBuf;
    }

    public UAO2Response setCertBuf(String certBuf) {
        this.certBuf = certBuf;
        return this;
    }

    /**
     * Prints every field, certBuf included and in full, so the output grows with the size of the
     * certificate buffer.
     */
    @Override
    public String toString() {
        return "UAO2Response{" +
                "certDN='" + certDN + '\'' +
                ", certSN='" + certSN + '\'' +
                ", certEffdate='" + certEffdate + '\'' +
                ", certInvdate='" + certInvdate + '\'' +
                ", certBuf='" + certBuf + '\'' +
                '}';
    }
}
