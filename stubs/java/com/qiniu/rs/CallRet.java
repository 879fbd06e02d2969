// Stand-in for the qiniu upload SDK's CallRet (not the real library): the result of one HTTP call
// (status, request id, body or exception). Subclasses read a JSON body in unmarshal().
package com.qiniu.rs;

public class CallRet {
    protected int statusCode;
    protected String reqId;
    protected String response;
    protected Exception exception;

    public CallRet(int statusCode, String reqId, String response) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.response = response;
        doUnmarshal();
    }

    public CallRet(int statusCode, String reqId, Exception exception) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.exception = exception;
    }

    public CallRet(CallRet ret) {
        this.statusCode = ret.statusCode;
        this.reqId = ret.reqId;
        this.response = ret.response;
        this.exception = ret.exception;
        doUnmarshal();
    }

    /** Runs unmarshal only for a body that looks like a JSON object. */
    private void doUnmarshal() {
        if (response != null && response.trim().startsWith("{")) {
            try {
                unmarshal();
            } catch (Exception e) {
                exception = e;
            }
        }
    }

    /** Called from the constructors: subclass fields set here must have no initializers. */
    protected void unmarshal() throws Exception {
    }

    /** A 2xx status. */
    public boolean isOk() {
        return statusCode / 100 == 2;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CallRet{status=" + statusCode + ", reqId=" + reqId + ", response=" + response
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
