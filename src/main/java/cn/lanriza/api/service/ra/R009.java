/*
 * Issues a certificate through the "R009" call from a P10 string and a template ID, optionally
 * after revoking an old certificate through R003. resign runs the revoke first and then signs.
 * sign fills fixed defaults and keeps only the signing certificate content, while execute exposes
 * every request field. Request holds the outgoing fields and Response the strings the call
 * returns.
 */
package cn.lanriza.api.service.ra;

import cn.lanriza.api.Args;
import cn.lanriza.api.v4.ServiceClient;

public class R009 {
    /**
     * The revoke result goes to Args.check with the message "Revoke certificate failed" before any
     * R009 call is made, so the old certificate is already revoked by the time signing starts; if
     * signing then fails, the old certificate stays revoked.
     */
    public static String resign(ServiceClient client, String certificateSerialNumber, String P10, String certTemplateID) {
        Args.check(R003.revoke(client, certificateSerialNumber), "Revoke certificate failed");
        return R009.sign(client, P10, certTemplateID);
    }

    /**
     * Sends singleOrDouble as "1" and leaves certName, certificateExtension, passwordLen and
     * endTime null; only signCertContent is returned, and the other four Response fields are
     * dropped.
     */
    public static String sign(ServiceClient client, String P10, String certTemplateID) {
        R009.Response response = R009.execute(client, P10, null, "1", certTemplateID, null, null, null);
        return response.getSignCertContent();
    }

    /**
     * Each argument maps straight onto one Request field: P10 becomes reqCert and passwordLen
     * becomes pwLen. Null arguments are passed on unchanged.
     */
    public static R009.Response execute(ServiceClient client, String P10, String certName, String singleOrDouble,
                                        String certTemplateID, String certificateExtension, String passwordLen, String endTime) {
        return client.newCall()
                .post("R009")
                .setContent(new R009.Request()
                        .setReqCert(P10)
                        .setCertName(certName)
                        .setSingleOrDouble(singleOrDouble)
                        .setCertTemplateID(certTemplateID)
                        .setCertificateExtension(certificateExtension)
                        .setPwLen(passwordLen)
                        .setEndTime(endTime))
                .response(R009.Response.class);
    }

    /**
     * Body built by execute; every setter returns this so all seven fields can be set in one
     * chained expression.
     */
    public static class Request {
        private String reqCert;
        private String certName;
        private String singleOrDouble;
        private String certTemplateID;
        private String certificateExtension;
        private String pwLen;
        private String endTime;

        public String getReqCert() {
            return reqCert;
        }

        public R009.Request setReqCert(String reqCert) {
            this.reqCert = reqCert;
            return this;
        }

        public String getCertName() {
            return certName;
        }

        public R009.Request setCertName(String certName) {
            this.certName = certName;
            return this;
        }

        public String getSingleOrDouble() {
            return singleOrDouble;
        }

        public R009.Request setSingleOrDouble(String singleOrDouble) {
            this.singleOrDouble = singleOrDouble;
            return this;
        }

        public String getCertTemplateID() {
            return certTemplateID;
        }

        public R009.Request setCertTemplateID(String certTemplateID) {
            this.certTemplateID = certTemplateID;
            return this;
        }

        public String getCertificateExtension() {
            return certificateExtension;
        }

        public R009.Request setCertificateExtension(String certificateExtension) {
            this.certificateExtension = certificateExtension;
            return this;
        }

        public String getPwLen() {
            return pwLen;
        }

        public R009.Request setPwLen(String pwLen) {
            this.pwLen = pwLen;
            return this;
        }

        public String getEndTime() {
            return endTime;
        }

        public R009.Request setEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }
    }

    /**
     * Filled from the R009 reply; sign reads only signCertContent, while callers of execute can
     * also read signP7b, encryCertContent, encryP7b and encryVk.
     */
    public static class Response {
        private String signCertContent;
        private String signP7b;
        private String encryCertContent;
        private String encryP7b;
        private String encryVk;

        public String getSignCertContent() {
            return signCertContent;
        }

        public Response setSignCertContent(String signCertContent) {
            this.signCertContent = signCertContent;
            return this;
        }

        public String getSignP7b() {
            return signP7b;
        }

        public Response setSignP7b(String signP7b) {
            this.signP7b = signP7b;
            return this;
        }

        public String getEncryCertContent() {
            return encryCertContent;
        }

        public Response setEncryCertContent(String encryCertContent) {
            this.encryCertContent = encryCertContent;
            return this;
        }

        public String getEncryP7b() {
            return encryP7b;
        }

        public Response setEncryP7b(String encryP7b) {
            this.encryP7b = encryP7b;
            return this;
        }

        public String getEncryVk() {
            return encryVk;
        }

        public R009.Response setEncryVk(String encryVk) {
            this.encryVk = encryVk;
            return this;
        }
    }
}
