/*
 * Maps the two topic statuses of a notice entry row to their stored one-letter codes.
 */
package kd.qmc.qcqi.common.enums;

/**
 * 问题通知单分录的议题状态
 */
public enum TopicStatusEnum {
    // 发布中
    PUBLISHING("A"),
    // 已关闭
    CLOSED("B");

    private final String value;

    TopicStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
