/*
 * Maps each problem status of a notice entry row to the one-letter code stored on the row.
 */
package kd.qmc.qcqi.common.enums;

/**
 * 问题通知单分录的问题状态
 */
public enum ProblemStatusEnum {
    // 未处理
    NOT_PROCESSED("A"),
    // 处理中
    PROCESSING("B"),
    // 已关闭
    CLOSED("C");

    private final String value;

    ProblemStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
