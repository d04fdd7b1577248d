/*
 * Each constant fixes both its key and its value, so choosing a constant fully determines the
 * key:value pair that is sent.
 */
package uml.api.bigdata.pojo;

/**
 * 终端控制指令，name 为指令中 ':' 前的 key，value 为其后的值
 */
public enum TerminalControlEnum {
    终端巡检指令("INSPECT", "1");

    private final String name;

    private final String value;

    TerminalControlEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
