package uml.api.bigdata.pojo;

/**
 * 数据环境，value 作为 Redis key 和 HBase 表名的前缀
 */
public enum Environment {
    /**
     * 正式数据，无前缀
     */
    PRODUCTION("");

    private final String value;

    Environment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
