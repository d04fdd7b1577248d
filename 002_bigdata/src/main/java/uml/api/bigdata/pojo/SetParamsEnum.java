/*
 * Used as map keys in CommandApi.setParam and setParamHttp, where each map value is the text to
 * set; four of the keys repeat those of QueryParamsEnum.
 */
package uml.api.bigdata.pojo;

/**
 * 终端参数设置项，name 为指令中 ':' 前的 key
 */
public enum SetParamsEnum {
    公共平台域名("PUBLIC_DOMAIN"),
    远程服务与管理平台网关域名("REMOTE_DOMAIN"),
    车辆vin("VIN"),
    终端id("TERMINAL_ID"),
    解锁设备号("UNLOCK_DID"),
    设置解锁密码("UNLOCK_PASSWORD"),
    清除密码位("CLEAR_PASSWORD");

    private final String name;

    SetParamsEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
