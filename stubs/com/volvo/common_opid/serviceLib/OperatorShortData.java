// Stand-in for the OpID service library's OperatorShortData (com.volvo.common_opid.serviceLib), which
// can't be had outside the device: an operator as the OpID app lists it.
package com.volvo.common_opid.serviceLib;

public class OperatorShortData {

    private final String operatorIdx;
    private final String operatorName;

    public OperatorShortData(String operatorUUID, String operatorIdx, String operatorName) {
        this.operatorIdx = operatorIdx;
        this.operatorName = operatorName;
    }

    public String getOperatorIdx() {
        return operatorIdx;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
