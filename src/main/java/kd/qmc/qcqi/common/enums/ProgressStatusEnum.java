/*
 * Maps each progress status of a notice entry row to its stored code; PROCESSING here is A, not B
 * as in ProblemStatusEnum.
 */
package kd.qmc.qcqi.common.enums;

/**
 * 问题通知单分录的进度状态
 */
public enum ProgressStatusEnum {
    // 待处理
    PROCESSING("A"),
    // 持续推进
    DELAYING("B"),
    // 按期完成
    FINISH_ON_TIME("C");

    private final String value;

    ProgressStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
