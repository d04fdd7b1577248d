/*
 * CommandApi.queryParam takes these constants as varargs and queryParamHttp takes them as a List;
 * each constant carries only its key.
 */
package uml.api.bigdata.pojo;

/**
 * 终端参数查询项，name 为指令中的参数 key，与 SetParamsEnum 相同
 */
public enum QueryParamsEnum {
    公共平台域名("PUBLIC_DOMAIN"),
    远程服务与管理平台网关域名("REMOTE_DOMAIN"),
    车辆vin("VIN"),
    终端id("TERMINAL_ID");

    private final String name;

    QueryParamsEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
