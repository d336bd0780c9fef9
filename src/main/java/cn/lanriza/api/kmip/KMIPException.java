/*
 * Unchecked exception that carries a KMIP result reason and status alongside the usual message and
 * cause. Every constructor sets both fields, which cannot change afterwards.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;

public class KMIPException extends RuntimeException {

    private final ResultReason reason;
    private final ResultStatus status;

    public KMIPException(ResultReason reason, ResultStatus status) {
        this.reason = reason;
        this.status = status;
    }

    public KMIPException(String message, ResultReason reason, ResultStatus status) {
        super(message);
        this.reason = reason;
        this.status = status;
    }

    public KMIPException(String message) {
        super(message);
        // A message alone defaults the pair to General_Failure and Operation_Failed.
        reason = ResultReason.General_Failure;
        status = ResultStatus.Operation_Failed;
    }

    public KMIPException(String message, Throwable cause, ResultReason reason, ResultStatus status) {
        super(message, cause);
        this.reason = reason;
        this.status = status;
    }

    public KMIPException(Throwable cause, ResultReason reason, ResultStatus status) {
        // With only a cause, the message comes from cause.toString(), as RuntimeException does.
        super(cause);
        this.reason = reason;
        this.status = status;
    }
}
