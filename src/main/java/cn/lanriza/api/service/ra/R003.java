/*
 * Posts one "R003" call that changes a certificate's state, keyed by its serial number and an
 * application-type code. revoke, freeze and unfreeze each fix that code ("5", "1" and "2") and
 * turn the reply into a boolean. execute builds the Request, posts it and maps the reply onto
 * Response.
 */
package cn.lanriza.api.service.ra;

import cn.lanriza.api.v4.ServiceClient;

public class R003 {
    public static boolean revoke(ServiceClient client, String certificateSerialNumber) {
        // Only an operationResult of exactly "1" counts as success; any other value, including a
        // null one, yields false rather than an exception.
        R003.Response response = R003.execute(client, certificateSerialNumber, "5");
        return "1".equals(response.getOperationResult());
    }

    public static boolean freeze(ServiceClient client, String certificateSerialNumber) {
        R003.Response response = R003.execute(client, certificateSerialNumber, "1");
        return "1".equals(response.getOperationResult());
    }

    public static boolean unfreeze(ServiceClient client, String certificateSerialNumber) {
        R003.Response response = R003.execute(client, certificateSerialNumber, "2");
        return "1".equals(response.getOperationResult());
    }

    /**
     * Callers can use this to send codes other than the three wrapped above; the reply comes back
     * as is, with no check of operationResult.
     */
    public static R003.Response execute(ServiceClient client, String certificateSerialNumber, String applicationType) {
        return client.newCall()
                .post("R003")
                .setContent(new R003.Request()
                        .setApplicationType(applicationType)
                        .setCertSn(certificateSerialNumber))
                .response(R003.Response.class);
    }

    /**
     * certSn carries the serial number and applicationType the code; setters return this so
     * execute can chain them in one expression.
     */
    public static class Request {
        private String certSn;
        private String applicationType;

        public String getCertSn() {
            return certSn;
        }

        public R003.Request setCertSn(String certSn) {
            this.certSn = certSn;
            return this;
        }

        public String getApplicationType() {
            return applicationType;
        }

        public R003.Request setApplicationType(String applicationType) {
            this.applicationType = applicationType;
            return this;
        }
    }

    public static class Response {
        private String operationResult;

        public String getOperationResult() {
            return operationResult;
        }

        public R003.Response setOperationResult(String operationResult) {
            this.operationResult = operationResult;
            return this;
        }

    }
}
