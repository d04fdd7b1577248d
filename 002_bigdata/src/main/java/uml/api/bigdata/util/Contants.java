/*
 * Shared string constants for key names, key prefixes and field names, split into an ne group and
 * a farm group. Constants ending in a colon are prefixes that callers complete by appending an
 * identifier, such as "ne:heartbeat:" plus an id; the others are whole key names. The one
 * non-final field is the batch size noted in its comment, and since it is not final, any class can
 * reassign it at run time.
 */
package uml.api.bigdata.util;

public class Contants {

    /**
     * 配置组节点
     */
    public static final String NE_HEBEICHANGAN_GROUP_ID = "ne:hebeichangan:group:id";

    /**
     * Whole key name with no trailing colon, so it is used as is rather than extended per device.
     */
    public static final String DEVICE_INFO = "device:info";

    /**
     * Field names used together with the DEVICE_INFO key; they must match the stored field names
     * exactly, including case.
     */
    public static final String DEVICE_INFO_FIELD_GROUP_PATH = "groupPath";
    public static final String DEVICE_INFO_FIELD_VIN = "vin";

    /**
     * KEY:String  心跳
     */
    public static final String NE_HEARTBEAT_PREFIX = "ne:heartbeat:";

    /**
     * KEY:String  实时数据
     */
    public static final String NE_REALTIME_PREFIX = "ne:realtime:";

    /**
     * HASH sim:终端信息
     */
    public static final String NE_SESSION = "ne:session";

    public static final String NE_LOCK = "ne:lock";

    public static final String NE_CHARGE = "ne:charge";

    /**
     * Prefix, like the other colon-ended keys, that is completed with an identifier.
     */
    public static final String NE_SERIAL_PREFIX = "ne:serial:";

    /**
     * STRING 下发数据
     */
    public static final String NE_COMMAND_PREFIX = "ne:command:";

    /**
     * 指令id自增
     */
    public static final String NE_COMMAND_INCR = "ne:command:incr";

    /**
     * 路由
     */
    public static final String NE_ROUTE = "ne:route:";

    /**
     * redis step
     */
    public static int REDISBATCH = 500;


    /**
     * KEY:String  实时数据
     */
    public static final String FARM_REALTIME_PREFIX = "farm:realtime:";

    /**
     * HASH sim:终端信息
     */
    public static final String FARM_SESSION = "farm:session";

    /**
     * Farm counterpart of NE_SERIAL_PREFIX, kept under the farm: namespace so the two groups' keys
     * cannot collide.
     */
    public static final String FARM_SERIAL_PREFIX = "farm:serial:";

    /**
     * STRING 下发数据
     */
    public static final String FARM_COMMAND_PREFIX = "farm:command:";

    public static final String HBASE_ROWKEY = "rowKey";

    /**
     * Uses an underscore rather than the colon-separated style of the key constants above.
     */
    public static final String FARM_COMMAND = "farm_command";

    public static final String COMMAND_CONTROL = "CONTROL";
}
