/*
 * Two constants, each holding one fixed name that the constructor sets and getName returns; the
 * enum has no other state.
 */
package uml.api.bigdata.pojo;

/**
 * 指令环境，name 为下发指令的 Kafka topic
 */
public enum CmdEnvironment {
    /**
     * 新能源车辆
     */
    NE("DS_REQUEST"),
    /**
     * 农机
     */
    FARM("DS_REQUEST_NJ");

    private final String name;

    CmdEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
