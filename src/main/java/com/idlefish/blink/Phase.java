package com.idlefish.blink;

/**
 * Boot phases in run order: COMMON at prepare, INTERACTIVE on the first interactive activity,
 * IDLE once the main queue goes idle. A node may only depend on nodes of its own or an earlier
 * phase.
 */
public enum Phase {
    COMMON("common", "启动阶段"),
    INTERACTIVE("interactive", "可交互阶段"),
    IDLE("idle", "空闲阶段");

    public final String name;
    public final String desc;

    Phase(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Position in run order, or -1 for a name that is no phase.
     */
    public static int indexOfName(String name) {
        for (Phase phase : values()) {
            if (phase.name.equals(name)) {
                return phase.ordinal();
            }
        }
        return -1;
    }
}
