// Stand-in for the OpID service library's OperatorData (com.volvo.common_opid.serviceLib), which
// can't be had outside the device: the operator logged in through the OpID app.
package com.volvo.common_opid.serviceLib;

public class OperatorData {

    private final String operatorUUID;
    private final String operatorIdx;
    private final String operatorName;

    OperatorData(String operatorUUID, String operatorIdx, String operatorName) {
        this.operatorUUID = operatorUUID;
        this.operatorIdx = operatorIdx;
        this.operatorName = operatorName;
    }

    public String getOperatorUUID() {
        return operatorUUID;
    }

    public String getOperatorIdx() {
        return operatorIdx;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
