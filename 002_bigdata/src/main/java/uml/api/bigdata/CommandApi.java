/*
 * Declares the command operations: terminal control, parameter query and set, remote upgrade,
 * platform control and two farm commands, plus helpers for command strings and serial numbers. All
 * of them return a String, and the sending operations take a CmdEnvironment that selects the
 * target fleet. Control, query, set and upgrade each have a plain form and a form with Http in its
 * name. The Http forms of control and query take a List where the plain forms take varargs, and
 * four of the five Http forms add an Integer expire.
 */
package uml.api.bigdata;

import java.util.List;
import java.util.Map;

import uml.api.bigdata.pojo.CmdEnvironment;
import uml.api.bigdata.pojo.QueryParamsEnum;
import uml.api.bigdata.pojo.SetParamsEnum;
import uml.api.bigdata.pojo.TerminalControlEnum;

/**
 * 指令下发接口，由 CommandApiImpl 实现并通过 Motan 暴露
 */
public interface CommandApi {

    String terminalControl(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, TerminalControlEnum... params);

    String terminalControlGB(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, String key, String value, TerminalControlEnum... params);

    /**
     * Unlike the other senders, this one names its caller with operatorName and operType instead
     * of user and evn.
     */
    String queryParam(CmdEnvironment cmdEnvironment, List<String> didList, String operatorName, String operType, QueryParamsEnum... params);

    String setParam(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Map<SetParamsEnum, String> params);

    String conCmdStr(String marked, String did, String val, String serialNo);

    String remoteUpgradeHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn,
                             String type, String value, String size, String check, String model, Integer expire);

    String terminalControlHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, List<TerminalControlEnum> params);

    String terminalControlHttpGB(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, String key, String value, List<TerminalControlEnum> params);

    String queryParamHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, List<QueryParamsEnum> params);

    String setParamHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, Map<SetParamsEnum, String> params);

    String remoteUpgrade(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, String type, String value, String size, String check, String model);

    String getSerialNo(String did, String tableNamePrefix);

    String getSerialNoXny(String did, String tableNamePrefix);

    String platformControl(CmdEnvironment cmdEnvironment, String type, String ip, String host, String uname, String pwd, String accessCode);

    String farmGbTerminalBind(CmdEnvironment cmdEnvironment, String did, String user, String evn,
                              String F101, String F102, String F103);

    String farmGbTerminalLock(CmdEnvironment cmdEnvironment, String did, String user,
                              String evn, String lockType, String F107, int F108);
}
