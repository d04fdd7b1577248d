/*
 * Builds text commands for remote devices (terminal control, parameter query, parameter set,
 * remote upgrade, platform login and farm bind/lock), sends each one to Kafka and records it in
 * Redis and HBase. Each command method follows the same path per target device: didToVin may swap
 * the id for a VIN, a Redis counter supplies a serial number, conCmdStr builds
 * "SUBMIT$serial$id$marker$payload", kafkaService.send publishes it to the topic named by the
 * environment, and a save method writes the record. The environment name "DS_REQUEST_NJ" switches
 * to the "farm_" table and, in most methods, to getSerialNo with its "farm:" counters and to
 * saveCommonFarm, which stores an expiry time. The Redis service is not autowired, so
 * setRedisClusterService must run before any command method is called.
 */
package uml.api.bigdata.impl;

import cn.hutool.core.date.format.FastDateFormat;
import cn.hutool.core.util.StrUtil;
import cn.hutool.setting.dialect.Props;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import sunyu.example.motan.api.HbaseService;
import sunyu.example.motan.api.KafkaService;
import sunyu.example.motan.api.RedisClusterService;

import uml.api.bigdata.CommandApi;
import uml.api.bigdata.pojo.CmdEnvironment;
import uml.api.bigdata.pojo.QueryParamsEnum;
import uml.api.bigdata.pojo.RemoteUpgradeEnum;
import uml.api.bigdata.pojo.SetParamsEnum;
import uml.api.bigdata.pojo.TerminalControlEnum;
import uml.api.bigdata.util.MD5Util;

/**
 * @Description 指令实现
 */
public class CommandApiImpl implements CommandApi {

    /**
     * Loaded once when the class is initialised; EXPIRE below reads its "farmExpire" entry at that
     * point.
     */
    private static final Props props = new Props("config.properties");

    private static final Logger logger = LoggerFactory.getLogger(CommandApiImpl.class);

    /**
     * One shared formatter that gives 14-digit second-resolution timestamps for the TIME fields,
     * Redis expiry values and HBase row keys. FastDateFormat is thread-safe, so the async HBase
     * writes can also use it.
     */
    private static FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss");

    /**
     * Base HBase table name; commands for the "DS_REQUEST_NJ" environment go to "farm_command"
     * instead.
     */
    private static String cmdTableName = "command";

    /**
     * Default expiry in minutes for farm commands. The Http methods use it when the caller passes
     * a null expire, and saveCommonFarm adds it to the current minute.
     */
    private static final int EXPIRE = props.getInt("farmExpire");

    @Autowired
    KafkaService kafkaService;

    @Autowired
    private HbaseService hbaseService;

    @Autowired
    ObjectMapper objectMapper;

    /**
     * Group id that didToVin looks for inside a device's groupPath. When it is empty, ids are
     * never converted.
     */
    @Value("${ne.hebeichangan.group.id}")
    String hbcaGroupId;

    /**
     * Set only through setRedisClusterService. Serial counters, duplicate-send cache, app call
     * counts, farm expiry records and the device lookup in didToVin all go through it.
     */
    private RedisClusterService redisClusterService;

    public RedisClusterService getRedisClusterService() {
        return redisClusterService;
    }

    public KafkaService getKafkaService() {
        return kafkaService;
    }

    public void setKafkaService(KafkaService kafkaService) {
        this.kafkaService = kafkaService;
    }

    public HbaseService getHbaseService() {
        return hbaseService;
    }

    public void setHbaseService(HbaseService hbaseService) {
        this.hbaseService = hbaseService;
    }

    public void setRedisClusterService(RedisClusterService redisClusterService) {
        this.redisClusterService = redisClusterService;
    }

    /**
     * Sends a CONTROL command to each device and returns a JSON map from each id as given to
     * "发送成功" or "发送失败". Every device is handled in its own try, so one failure does not stop the
     * rest. Kafka send and the Redis save run synchronously, while the HBase record is written on
     * the common fork-join pool. A null environment or an empty list returns "参数有误" before
     * anything is sent.
     */
    @Override
    public String terminalControl(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, TerminalControlEnum... params){
        Map<String, String> resultMap = new HashMap<>();
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "CONTROL";
        for(String did : didList){
            try{
                StringBuffer result = new StringBuffer();
                result.append("TIME:").append(format.format(new Date()));
                for(TerminalControlEnum te : params){
                    String v = te.getValue();
                    // The 终端巡检指令 entry gets a fresh value per device: the digits after the decimal
                    // point of Math.random() plus "_" and the timestamp. For example, 0.4821
                    // becomes "4821_" followed by the 14 timestamp digits.
                    if(te.getName().equals(TerminalControlEnum.终端巡检指令.getName())){
                        String s = Math.random()+"";
                        v = s.substring(s.indexOf(".")+1)+"_"+format.format(new Date());
                    }
                    result.append(",").append(te.getName()).append(":").append(v);
                }
                // The converted id is used for the serial, the message and storage, but resultMap
                // keeps the original id so callers can match their input.
                String sendDid = didToVin(cmdEnvironment, did, hbcaGroupId);
                String seriNo = getSerialNoXny(sendDid,"ne:serial:");                                                    //自增序列号
                String msg = conCmdStr(marked, sendDid, result.toString(), seriNo);                               //参数类型+ID+参数 拼接成卡夫卡发送的指令
                String tablename = cmdTableName;
                if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                    tablename = "farm_"+cmdTableName;
                }
                String tname = tablename;
                // The Redis duplicate-check entry is written only after Kafka accepts the message.
                // An exception from send skips it and marks the device as failed.
                kafkaService.send(cmdEnvironment.getName(), sendDid, msg);//指令
                saveRedisCommon(tname,"1",msg,sendDid,user,evn,format.format(new Date()));     //保存redis用于判断指令是否重复

                // HBase writes run asynchronously and outside the try, so a failure there does not
                // change the "发送成功" already recorded. The HBase row time is taken when the task
                // runs, so it can differ from the Redis issue time.
                CompletableFuture.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        saveHbaseCommon(tname,"1",msg,sendDid,user,evn,format.format(new Date()));   //保存hbase指令记录

                    }
                });
                logger.info("终端控制命令{},{}", did, msg);
                resultMap.put(did, "发送成功");
            } catch (Exception e){
                logger.error("{}",e);
                resultMap.put(did, "发送失败");
            }
        }
        return JSONObject.toJSONString(resultMap);
    }

    /**
     * Works like terminalControl but can add an optional KEY field and a Base64 VALUE field. It
     * saves synchronously through saveCommon before sending to Kafka. Because did is reassigned to
     * the converted id, the returned JSON map is keyed by the id actually sent.
     */
    @Override
    public String terminalControlGB(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn,String key,String value,TerminalControlEnum... params) {
        Map<String, String> resultMap = new HashMap<>();
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "CONTROL";
        for(String did : didList){
            try {
                StringBuffer result = new StringBuffer();
                result.append("TIME:").append(format.format(new Date()));
                for (TerminalControlEnum te : params) {
                    String v = te.getValue();
                    if (te.getName().equals(TerminalControlEnum.终端巡检指令.getName())) {
                        String s = Math.random() + "";
                        v = s.substring(s.indexOf(".") + 1) + "_" + format.format(new Date());
                    }
                    result.append(",").append(te.getName()).append(":").append(v);
                }

                //可选的控制数据参数
                if(StringUtils.isNotEmpty(key)){
                    // KEY is sent as plain text. Only VALUE is Base64-encoded, using the platform
                    // default charset for the bytes.
                    result.append(",").append("KEY:").append(key);
                }
                if(StringUtils.isNotEmpty(value)){
                    result.append(",").append("VALUE:").append(Base64.getEncoder().encodeToString(value.getBytes()));
                }

                // Reassigning the loop variable changes only the local copy; the list itself is
                // not modified.
                did = didToVin(cmdEnvironment, did, hbcaGroupId);
                String seriNo = getSerialNoXny(did,"ne:serial:");                                                    //自增序列号
                String msg = conCmdStr(marked, did, result.toString(), seriNo);                               //参数类型+ID+参数 拼接成卡夫卡发送的指令
                String tablename = cmdTableName;
                if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                    tablename = "farm_"+cmdTableName;

                }
                // The record is saved before sending here, unlike terminalControl. A Kafka failure
                // still leaves the HBase row and, for type "1", the Redis duplicate entry in
                // place.
                saveCommon(tablename,"1",msg,did,user,evn);
                kafkaService.send(cmdEnvironment.getName(), did, msg);

                logger.info("终端控制命令:{},{}", did, msg);
                resultMap.put(did, "发送成功");
            } catch (Exception e){
                resultMap.put(did, "发送失败");
            }
        }
        return JSONObject.toJSONString(resultMap);
    }

    /**
     * Sends one GETARG (type "2") command per device. The payload is built once, so every device
     * gets the same TIME value. There is no per-device try, so an exception stops the loop, and
     * the method returns "发送成功" whenever it ends normally.
     */
    @Override
    public String queryParam(CmdEnvironment cmdEnvironment, List<String> didList, String operatorName, String operType, QueryParamsEnum... params){
        String response = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "GETARG";
        StringBuffer result = new StringBuffer();
        // Each requested name is followed by "|"; the trailing separator is cut when each message
        // is built.
        result.append("TIME:").append(format.format(new Date())).append(",ARGS:");
        for(QueryParamsEnum qe : params){
            result.append(qe.getName()).append("|");
        }
        for(String did : didList){
            String tablename = cmdTableName;
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
            }
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            String seriNo = getSerialNoXny(did,"ne:serial:");                         //自增序列号
            // Dropping the last character turns "ARGS:A|B|" into "ARGS:A|B". With no params it
            // would drop the ":" of "ARGS:" instead.
            String msg = conCmdStr(marked, did, result.toString().substring(0,result.toString().length() - 1), seriNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
            saveCommon(tablename,"2",msg,did,operatorName,operType);    //保存记录
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令

            logger.info("参数查询命令:{},{}", did, msg);
        }
        return response;
    }

    /**
     * Sends one SETARG (type "3") command per device, with one payload shared by all of them.
     * Field order follows the iteration order of the map the caller passes in.
     */
    @Override
    public String setParam(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Map<SetParamsEnum, String> params){
        String response = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "SETARG";
        StringBuffer result = new StringBuffer("TIME:").append(format.format(new Date()));
        for(SetParamsEnum spe : params.keySet()){
            String v = params.get(spe);
            // These four parameters carry free text (domains, VIN, terminal id), so their values
            // are Base64-encoded. All other values are sent as given.
            if(spe.getName().equals(SetParamsEnum.公共平台域名.getName()) || spe.getName().equals(SetParamsEnum.远程服务与管理平台网关域名.getName())
                    ||spe.getName().equals(SetParamsEnum.车辆vin.getName())||spe.getName().equals(SetParamsEnum.终端id.getName())){
                v = Base64.getEncoder().encodeToString(v.getBytes());
            }
            result.append(",").append(spe.getName()).append(":").append(v);
        }
        for(String did : didList){
            String tablename = cmdTableName;
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            String serialNo = null;
            // Farm devices draw serials from the "farm:serial:" counter, which wraps within
            // 0..65534. All others draw from "ne:serial:", which stays in 32768..65535.
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
                serialNo = getSerialNo(did,"farm:serial:");
            }else{
                serialNo = getSerialNoXny(did,"ne:serial:");
            }
            String msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
            saveCommon(tablename,"3",msg,did,user,evn);    //保存记录
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("参数设置命令:{},{}", did, msg);
        }
        return response;
    }
    /**
     * Joins the parts with "$" in a fixed order. For example, ("CONTROL", "D1", "TIME:t,A:1",
     * "32770") gives "SUBMIT$32770$D1$CONTROL$TIME:t,A:1". saveCommon, saveRedisCommon and
     * saveCommonFarm split on "$" and read index 1 as the serial, 3 as the marker and 4 as the
     * payload.
     */
    @Override
    public String conCmdStr(String marked, String did, String val, String serialNo) {
        return new StringBuffer("SUBMIT$").append(serialNo).append("$").append(did).append("$").append(marked).append("$").append(val).toString();
    }

    /**
     * Builds two parallel strings. result uses each enum's getName() label and is sent to the
     * device. content uses the Java constant name() and the raw value, and is stored in the farm
     * record for reading. Type and value are required; size, check and model are added only when
     * non-empty.
     */
    @Override
    public String remoteUpgradeHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn,
                                    String type, String value, String size, String check, String model, Integer expire) {
        String res = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        // type is checked here, so the later isNotEmpty(type) test always passes and the FTP field
        // is always present.
        if(StringUtils.isEmpty(type) || (StringUtils.isEmpty(value))){
            return "命令类型或命令参数值不能为空";
        }
        String marked = "UPDATE";
        //远程升级
        String time = format.format(new Date());
        StringBuffer result = new StringBuffer("TIME:").append(time);
        // Both strings share one timestamp so the sent command and its stored description carry
        // the same TIME.
        StringBuffer content = new StringBuffer("TIME:").append(time);
        if(StringUtils.isNotEmpty(size)){
            result.append(",").append(RemoteUpgradeEnum.升级文件大小.getName()).append(":").append(size);
            content.append(",").append(RemoteUpgradeEnum.升级文件大小.name()).append(":").append(size);
        }
        if(StringUtils.isNotEmpty(check)){
            result.append(",").append(RemoteUpgradeEnum.升级文件校验和.getName()).append(":").append(check);
            content.append(",").append(RemoteUpgradeEnum.升级文件校验和.name()).append(":").append(check);
        }
        if(StringUtils.isNotEmpty(type)){
            result.append(",").append(RemoteUpgradeEnum.FTP模式升级.getName()).append(":").append(type);
            content.append(",").append(RemoteUpgradeEnum.FTP模式升级.name()).append(":").append(type);
        }
        if(StringUtils.isNotEmpty(value)){
            // For types "2" and "3" the value is Base64-encoded on the wire, while content keeps
            // it unencoded.
            if("2".equals(type) || "3".equals(type)){
                result.append(",").append(RemoteUpgradeEnum.命令参数_升级.getName()).append(":").append(Base64.getEncoder().encodeToString(value.getBytes()));
            }else{
                result.append(",").append(RemoteUpgradeEnum.命令参数_升级.getName()).append(":").append(value);
            }
            content.append(",").append(RemoteUpgradeEnum.命令参数_升级.name()).append(":").append(value);
        }
        if(StringUtils.isNotEmpty(model)){
            result.append(",").append(RemoteUpgradeEnum.升级设备型号_农机ST86_ST87.getName()).append(":").append(model);
            content.append(",").append(RemoteUpgradeEnum.升级设备型号_农机ST86_ST87.name()).append(":").append(model);
        }
        for(String did : didList){
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            String tablename = cmdTableName;
            String msg = "";
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
                String serialNo = getSerialNo(did,"farm:serial:");
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                // Assigning the default to the parameter means later devices in the loop reuse it
                // without checking again.
                if(expire == null){
                    expire = EXPIRE;
                }
                saveCommonFarm(tablename,"4",msg,did,user,evn,serialNo,expire,content.toString());    //保存农机联控命令参数
            }else{
                String serialNo = getSerialNoXny(did,"ne:serial:");
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                saveCommon(tablename,"4",msg,did,user,evn);    //保存记录
            }
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("远程升级命令:{},{}", did, msg);
        }
        return res;
    }

    /**
     * Sends CONTROL commands and returns "发送成功" if the loop ends normally. Farm devices get a
     * record with expiry in saveCommonFarm; others use saveCommon. It has no per-device try, so an
     * exception stops the remaining devices.
     */
    @Override
    public String terminalControlHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, List<TerminalControlEnum> params) {
        String res = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "CONTROL";
        for(String did : didList){
            String msg = "";
            // The timestamp is taken per device and shared by result, content and the 终端巡检指令
            // value, so all three agree.
            String time = format.format(new Date());
            StringBuffer content = new StringBuffer("TIME:").append(time);
            StringBuffer result = new StringBuffer("TIME:").append(time);
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            for(TerminalControlEnum te : params){
                String v = te.getValue();
                if(te.getName().equals(TerminalControlEnum.终端巡检指令.getName())){
                    String s = Math.random()+"";
                    v = s.substring(s.indexOf(".")+1)+"_"+time;
                }
                result.append(",").append(te.getName()).append(":").append(v);
                content.append(",").append(te.name()).append(":").append(v);
            }
            String tablename = cmdTableName;
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
                String serialNo = getSerialNo(did,"farm:serial:");
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                if(expire == null){
                    expire = EXPIRE;
                }
                // expire was defaulted just above, so the 4320-minute fallback applies only if
                // EXPIRE itself could be null. The value is passed as minutes to saveCommonFarm.
                saveCommonFarm(tablename,"1",msg,did,user,evn,serialNo,expire != null ? expire:4320,content.toString());    //保存农机联控命令参数
            }else{
                String serialNo = getSerialNoXny(did,"ne:serial:");
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                saveCommon(tablename,"1",msg,did,user,evn);    //保存记录
            }
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("终端控制命令:{},{}", did, msg);
        }
        return res;
    }


    /**
     * Same payload as terminalControlGB, without the result map. It always uses the "ne:serial:"
     * counter and saveCommon, even when the environment selects the farm table.
     */
    @Override
    public String terminalControlHttpGB(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, String key, String value, List<TerminalControlEnum> params) {
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "CONTROL";
        for(String did : didList){
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            StringBuffer result = new StringBuffer();
            result.append("TIME:").append(format.format(new Date()));
            for (TerminalControlEnum te : params) {
                String v = te.getValue();
                if (te.getName().equals(TerminalControlEnum.终端巡检指令.getName())) {
                    String s = Math.random() + "";
                    v = s.substring(s.indexOf(".") + 1) + "_" + format.format(new Date());
                }
                result.append(",").append(te.getName()).append(":").append(v);
            }
            //可选的控制数据参数
            if(StringUtils.isNotEmpty(key)){
                result.append(",").append("KEY:").append(key);
            }
            if(StringUtils.isNotEmpty(value)){
                result.append(",").append("VALUE:").append(Base64.getEncoder().encodeToString(value.getBytes()));
            }
            // The serial is drawn after the payload is built, so a payload error does not use up a
            // counter value.
            String serialNo = getSerialNoXny(did,"ne:serial:");
            String msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
            String tablename = cmdTableName;
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
            }
            saveCommon(tablename,"1",msg,did,user,evn);    //保存记录
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("终端控制命令:{},{}", did, msg);
        }
        return "发送成功";
    }

    /**
     * Sends GETARG commands with one shared payload. For farm devices it records the expiry with
     * an empty content string; for others it saves through saveCommon.
     */
    @Override
    public String queryParamHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, List<QueryParamsEnum> params) {
        String res = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "GETARG";
        StringBuffer result = new StringBuffer("TIME:").append(format.format(new Date())).append(",ARGS:");
        for(QueryParamsEnum qe : params){
            result.append(qe.getName()).append("|");
        }
        String msg = "";
        for(String did : didList){
            String tablename = cmdTableName;
            // didToVin is called only in the else branch. It converts only for "DS_REQUEST", so
            // farm ids are used unchanged in both cases.
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
                String serialNo = getSerialNo(did,"farm:serial:");                         //自增序列号
                msg = conCmdStr(marked, did, result.toString().substring(0,result.toString().length() - 1), serialNo);       //参数类型+ID+参数 拼接成卡夫卡发送的指令
                if(expire == null){
                    expire = EXPIRE;
                }
                saveCommonFarm(tablename,"2",msg,did,user,evn,serialNo,expire,"");    //保存记录
            }else{
                did = didToVin(cmdEnvironment, did, hbcaGroupId);
                String serialNo = getSerialNoXny(did,"ne:serial:");                         //自增序列号
                msg = conCmdStr(marked, did, result.toString().substring(0,result.toString().length() - 1), serialNo);       //参数类型+ID+参数 拼接成卡夫卡发送的指令
                saveCommon(tablename,"2",msg,did,user,evn);    //保存记录
            }
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("参数查询命令:{},{}", did, msg);

        }
        return res;
    }

    /**
     * The most involved sender. Besides the Base64 rules of setParam, three parameters change the
     * output. 解锁设备号 replaces the whole target list. 设置解锁密码 set to "true" generates a per-device
     * key list. 清除密码位 adds a Base64 list of all target ids. content keeps every raw value under
     * its constant name for the farm record.
     */
    @Override
    public String setParamHttp(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, Integer expire, Map<SetParamsEnum, String> params) {
        logger.info("参数设置命令:{},{}", didList,JSONObject.toJSON(params));
        String res = "发送成功";
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        String marked = "SETARG";
        String msg = "";
        StringBuffer content = new StringBuffer("TIME:").append(format.format(new Date()));
        StringBuffer result = new StringBuffer("TIME:").append(format.format(new Date()));
        // Stays empty unless 解锁设备号 is present. Its value is never added to result; it only selects
        // the target device.
        String unlockDid = "";
        for(SetParamsEnum spe : params.keySet()){
            String v = params.get(spe);
            // The raw map value is recorded before any Base64 encoding, so content shows what the
            // caller supplied.
            content.append(",").append(spe.name()).append(":").append(params.get(spe));
            if(spe.getName().equals(SetParamsEnum.公共平台域名.getName()) || spe.getName().equals(SetParamsEnum.远程服务与管理平台网关域名.getName())
                    ||spe.getName().equals(SetParamsEnum.车辆vin.getName())||spe.getName().equals(SetParamsEnum.终端id.getName())){
                v = Base64.getEncoder().encodeToString(v.getBytes());
            }
            if(spe.getName().equals(SetParamsEnum.解锁设备号.getName())){
                unlockDid = v;
            }else{
                // The "true" value is replaced by one "key_id_check" entry per device, joined by
                // "|". For two devices the result is like "k1_D1_h1|k2_D2_h2". Each check is the
                // MD5 of key+id+key. It uses didList as it stands before any 解锁设备号 replacement.
                if(spe.getName().equals(SetParamsEnum.设置解锁密码.getName())&& v.equals("true")){
                    v = "";
                    for(String did:didList){
                        did = didToVin(cmdEnvironment, did, hbcaGroupId);
                        // The first 8 hex characters of a random UUID with its dashes removed. A
                        // new key is made for each device.
                        String randomKey = UUID.randomUUID().toString().replaceAll( "-", "" ).substring(0,8) ;
                        try {
                            String check = MD5Util.MD5(randomKey+did+randomKey);
                            v = v + randomKey+"_"+did+"_"+check+"|";
                        } catch (Exception e) {
                        }
                    }
                    if(v.endsWith("|")){v = v.substring(0,v.length()-1);}
                }
                // The combined id list goes under the 终端id label, Base64-encoded, and comes just
                // before this parameter's own field.
                if(spe.getName().equals(SetParamsEnum.清除密码位.getName())){
                    String dids = "";
                    for(String did:didList){
                        did = didToVin(cmdEnvironment, did, hbcaGroupId);
                        dids = dids +did+"|";
                    }
                    if(dids.endsWith("|")){dids = dids.substring(0,dids.length()-1);}
                    result.append(",").append(SetParamsEnum.终端id.getName()).append(":").append(Base64.getEncoder().encodeToString(dids.getBytes()));
                }
                result.append(",").append(spe.getName()).append(":").append(v);
            }
        }
        // The caller's list is modified in place: it is cleared and left holding only the unlock
        // target, so the command goes to that one device.
        if(!unlockDid.equals("")){
            didList.clear();
            didList.add(unlockDid);
        }
        for(String did : didList){
            String tablename = cmdTableName;
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
                String serialNo = getSerialNo(did,"farm:serial:");                         //自增序列号
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                if(expire == null){
                    expire = EXPIRE;
                }
                saveCommonFarm(tablename,"3",msg,did,user,evn,serialNo,expire,content.toString());    //保存农机联控命令参数
            }else{
                did = didToVin(cmdEnvironment, did, hbcaGroupId);
                String serialNo = getSerialNoXny(did,"ne:serial:");
                msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
                saveCommon(tablename,"3",msg,did,user,evn);    //保存记录
            }
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("参数设置命令:{},{}", did, msg);
        }
        return res;
    }

    /**
     * Records a sent command in HBase under the row key "id_time_type". For type "1" it also
     * caches the payload in Redis for 1800 seconds, keyed by id and serial. For the "app"
     * environment it also counts calls per user. It returns a fixed text rather than the row key.
     */
    public String saveCommon(String tableName, String type, String msg, String ter, String user, String evn){
        String issueTime = format.format(new Date());                       //下发或者确认的时间也是作为rowKey的一部分
        // Example row key: "D1_" followed by the 14-digit time and "_1". Two saves for the same id
        // and type within one second produce the same key.
        StringBuffer rk = new StringBuffer(ter).append("_").append(issueTime).append("_").append(type);//rowkey设计
        //指令下发后保存已发送指令至缓存，防止重复发送
        if(type.equals("1")){
            // From "SUBMIT$32770$D1$CONTROL$TIME:t,A:1,B:2" the key is "ne:command:D1:32770" and
            // the value is "A:1,B:2", the payload without its TIME field. The payload must hold at
            // least one field after TIME.
            StringBuffer rkey = new StringBuffer().append("ne:command:").append(ter).append(":").append(msg.split("\\$")[1]);
            redisClusterService.set(rkey.toString(), msg.split("\\$")[4].split(",",2)[1],1800,TimeUnit.SECONDS);         //redis发送缓存
        }
        //app参数查询接口 用户发送app调用数统计
        if(evn!=null && evn.equalsIgnoreCase("app")){
            if(user!=null && !user.equals("")){
                // The user's counter is increased only when user is non-empty and evn equals
                // "app", ignoring case.
                redisClusterService.hincrby("ne:command:incr", user,1);
            }
        }
        //数据保存到HBase
        Map<String,String> columnsMap =new HashMap<>();
        columnsMap.put("command",msg);
        columnsMap.put("rowKey",rk.toString());
        if(StringUtils.isNotEmpty(user)){
            columnsMap.put("user",user);
        }
        if(StringUtils.isNotEmpty(evn)){
            columnsMap.put("environment",evn);
        }
        List<Map<String,String>> list =new ArrayList<>();
        list.add(columnsMap);
        // The row key is also stored as an ordinary column next to the command, user and
        // environment values.
        hbaseService.put(tableName,"command",list);
        return "保存完毕";
    }

    /**
     * Stores a farm command in two places. Redis gets JSON with cmd, expireTime and rk under
     * "down_id_serial". HBase gets a row whose key adds the serial: "down_id_time_serial_type". It
     * returns that row key. The type and serial columns are read back from the message itself.
     */
    public String saveCommonFarm(String tableName,String type,String msg,String ter,String user,String evn,String serialNo,int ex, String content){
        String sendTime = format.format(new Date());                       //下发或者确认的时间也是作为rowKey的一部分
        String redisKey = "down_"+ter+"_"+serialNo;
        StringBuffer rowKey = new StringBuffer();
        rowKey.append("down_").append(ter).append("_").append(sendTime).append("_").append(serialNo).append("_").append(type);//rowkey设计
        Map<String,String> m = new HashMap<>();
        m.put("cmd",msg);
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so minutes beyond 59 roll into hours and days. ex=4320
        // at 10:00 gives a time 4320 minutes later, and ex=0 gives the current minute.
        cal.set(Calendar.MINUTE,cal.get(Calendar.MINUTE)+ex);
        m.put("expireTime",format.format(cal.getTime()));
        m.put("rk",rowKey.toString());
        // Set without a timeout argument. A later command to the same id with the same serial,
        // after the counter wraps, overwrites this entry.
        redisClusterService.set(redisKey, JSONObject.toJSONString(m));

        //数据保存到HBase
        Map<String,String> columnsMap =new HashMap<>();
        columnsMap.put("command",msg);
        columnsMap.put("rowKey",rowKey.toString());
        if(StringUtils.isNotEmpty(user)){
            columnsMap.put("user",user);
        }
        if(StringUtils.isNotEmpty(evn)){
            columnsMap.put("environment",evn);
        }
        // Index 3 is the marker, such as CONTROL or SETARG, and index 1 is the serial, matching
        // conCmdStr's layout.
        String[] cmdArray = msg.split("\\$");
        columnsMap.put("did",ter);
        columnsMap.put("sendTime",sendTime);
        columnsMap.put("content",content);
        columnsMap.put("type",cmdArray[3]);
        columnsMap.put("serNo",cmdArray[1]);
        List<Map<String,String>> list =new ArrayList<>();
        list.add(columnsMap);
        hbaseService.put(tableName,"command",list);

        return rowKey.toString();
    }

    /**
     * The Redis half of saveCommon, using a row time supplied by the caller. terminalControl calls
     * it synchronously and leaves the HBase write to saveHbaseCommon.
     */
    public String saveRedisCommon(String tableName, String type, String msg, String ter, String user, String evn,String issueTime){
        StringBuffer rk = new StringBuffer(ter).append("_").append(issueTime).append("_").append(type);//rowkey设计
        //指令下发后保存已发送指令至缓存，防止重复发送
        if(type.equals("1")){
            StringBuffer rkey = new StringBuffer().append("ne:command:").append(ter).append(":").append(msg.split("\\$")[1]);
            redisClusterService.set(rkey.toString(), msg.split("\\$")[4].split(",",2)[1],1800,TimeUnit.SECONDS);         //redis发送缓存
        }
        //app参数查询接口 用户发送app调用数统计
        if(evn!=null && evn.equalsIgnoreCase("app")){
            if(user!=null && !user.equals("")){
                redisClusterService.hincrby("ne:command:incr", user,1);
            }
        }
        return "保存完毕";
    }


    /**
     * The HBase half of saveCommon, with the row key built from the issueTime passed in, so the
     * caller decides which time the row carries.
     */
    public String saveHbaseCommon(String tableName, String type, String msg, String ter, String user, String evn,String issueTime){
        StringBuffer rk = new StringBuffer(ter).append("_").append(issueTime).append("_").append(type);//rowkey设计
        //数据保存到HBase
        Map<String,String> columnsMap =new HashMap<>();
        columnsMap.put("command",msg);
        columnsMap.put("rowKey",rk.toString());
        if(StringUtils.isNotEmpty(user)){
            columnsMap.put("user",user);
        }
        if(StringUtils.isNotEmpty(evn)){
            columnsMap.put("environment",evn);
        }
        List<Map<String,String>> list =new ArrayList<>();
        list.add(columnsMap);
        hbaseService.put(tableName,"command",list);
        return "保存完毕";
    }


    /**
     * Sends UPDATE (type "4") commands using only the getName() labels, with no content string and
     * no expiry record. Every device, farm or not, uses the "ne:serial:" counter and saveCommon;
     * only the table name changes for "DS_REQUEST_NJ".
     */
    @Override
    public String remoteUpgrade(CmdEnvironment cmdEnvironment, List<String> didList, String user, String evn, String type, String value, String size, String check, String model){
        if(null == cmdEnvironment || didList.size() < 1){
            return "参数有误";
        }
        if(StringUtils.isEmpty(type) || (StringUtils.isEmpty(value))){
            return "命令类型或命令参数值不能为空";
        }
        String marked = "UPDATE";
        //远程升级
        StringBuffer result = new StringBuffer("TIME:").append(format.format(new Date()));
        if(StringUtils.isNotEmpty(size)){
            result.append(",").append(RemoteUpgradeEnum.升级文件大小.getName()).append(":").append(size);
        }
        if(StringUtils.isNotEmpty(check)){
            result.append(",").append(RemoteUpgradeEnum.升级文件校验和.getName()).append(":").append(check);
        }
        if(StringUtils.isNotEmpty(type)){
            result.append(",").append(RemoteUpgradeEnum.FTP模式升级.getName()).append(":").append(type);
        }
        if(StringUtils.isNotEmpty(value)){
            if("2".equals(type) || "3".equals(type)){
                result.append(",").append(RemoteUpgradeEnum.命令参数_升级.getName()).append(":").append(Base64.getEncoder().encodeToString(value.getBytes()));
            }else{
                result.append(",").append(RemoteUpgradeEnum.命令参数_升级.getName()).append(":").append(value);
            }
        }
        if(StringUtils.isNotEmpty(model)){
            result.append(",").append(RemoteUpgradeEnum.升级设备型号_农机ST86_ST87.getName()).append(":").append(model);
        }
        for(String did : didList){
            did = didToVin(cmdEnvironment, did, hbcaGroupId);
            String tablename = cmdTableName;
            if("DS_REQUEST_NJ".equals(cmdEnvironment.getName())){
                tablename = "farm_"+cmdTableName;
            }
            // The serial is drawn from "ne:serial:" here even when the farm table is chosen.
            String serialNo = getSerialNoXny(did,"ne:serial:");
            String msg = conCmdStr(marked, did, result.toString(), serialNo);        //参数类型+ID+参数 拼接成卡夫卡发送的指令
            saveCommon(tablename,"4",msg,did,user,evn);    //保存记录
            kafkaService.send(cmdEnvironment.getName(), did, msg); //指令
            logger.info("远程升级命令:{},{}", did, msg);
        }
        return "发送成功";
    }

    /**
     * Per-device counter that wraps to 0. Values 1..65534 are returned as counted; reaching 65535
     * resets the stored counter to 0 and returns "0". For example, 65534 increments to 65535 and
     * "0" is returned, then the next call gives 1.
     */
    @Override
    public String getSerialNo(String did,String tableNamePrefix){
        Long sn = redisClusterService.incr(tableNamePrefix+did);
        if(sn >= 65535){
            sn = 0L;
            redisClusterService.set(tableNamePrefix+did, sn+"");
        }
        return sn+"";
    }

    /**
     * Per-device counter kept in 32768..65535. Any value outside that range, such as 1 or 65536,
     * is stored and returned as 32768. So 65535 is returned once, and the next call gives 32768
     * again.
     */
    @Override
    public String getSerialNoXny(String did,String tableNamePrefix){
        Long sn = redisClusterService.incr(tableNamePrefix+did);
        if(sn > 65535 || sn < 32768){
            sn = 32768L;
            redisClusterService.set(tableNamePrefix+did, sn+"");
        }
        return sn+"";
    }

    /**
     * Sends one PLATFORM command that is not tied to a device. ip and host are required. TYPE is
     * sent as given, and VALUE is the Base64 of "ip,host,user,password,accessCode", with null
     * parts left empty. Nothing is saved to Redis or HBase.
     */
    @Override
    public String platformControl(CmdEnvironment cmdEnvironment,String type, String ip, String host, String uname, String pwd,String accessCode){
        String res = "发送成功";
        if(null == cmdEnvironment || ip == null || host == null){
            return "参数有误";
        }
        String marked = "PLATFORM";
        StringBuffer result = new StringBuffer("TIME:").append(format.format(new Date()));
        StringBuffer value = new StringBuffer();
        // All five positions are always present, so an absent user name still gives two adjacent
        // commas, for example "ip,host,,pw,code".
        value.append(ip).append(",").append(host).append(",").append(uname==null?"":uname).append(",").append(pwd==null?"":pwd)
                .append(",").append(accessCode==null?"":accessCode).append("");
        result.append(",").append("TYPE:").append(type)
                .append(",VALUE:").append(Base64.getEncoder().encodeToString(value.toString().getBytes()));
        // Both the id and the serial are the literal "1", and the Kafka key is "1" as well.
        String cmd = conCmdStr(marked, "1", result.toString(), "1");        //参数类型+ID+参数 拼接成卡夫卡发送的指令
        kafkaService.send(cmdEnvironment.getName(), "1", cmd); //指令
        //指令中含有登录凭据，只记录类型与地址
        logger.info("平台登入登出命令:TYPE:{},{},{}",type,ip,host);
        return res;
    }

    /**
     * Sends a farm CONTROL command carrying the three F101..F103 values unchanged, with no
     * didToVin and no environment check. The farm record is written after the Kafka send, with a
     * fixed 4320-minute expiry and empty content.
     */
    @Override
    public String farmGbTerminalBind(CmdEnvironment cmdEnvironment, String did, String user, String evn,
                                     String F101, String F102, String F103) {
        String time = format.format(new Date());
        String content = StrUtil.format("TIME:{},F101:{},F102:{},F103:{}", time, F101, F102, F103);
        String serialNo = getSerialNo(did, "farm:serial:");
        String msg = conCmdStr("CONTROL", did, content, serialNo);
        kafkaService.send(cmdEnvironment.getName(), did, msg);
        saveCommonFarm("farm_command", "1", msg, did, user, evn, serialNo, 4320, "");
        logger.info("终端控制命令:{},{}", did, msg);
        return "发送成功";
    }

    /**
     * Sends a farm lock command with lockType, F107 and F108 in the F106..F108 fields. The device
     * gets the F-coded payload, while the stored content repeats the same values under readable
     * labels.
     */
    @Override
    public String farmGbTerminalLock(CmdEnvironment cmdEnvironment, String did, String user,
                       String evn, String lockType, String F107, int F108){
       String time = format.format(new Date());
       String result = StrUtil.format("TIME:{},F106:{},F107:{},F108:{}", time, lockType, F107, F108);
       // This labelled copy goes only into the HBase content column and is never sent.
       String content = StrUtil.format("TIME:{},锁车类型:{},转速:{},扭矩百分比:{}", time, lockType, F107, F108);
       String serialNo = getSerialNo(did, "farm:serial:");
       String msg = conCmdStr("CONTROL", did, result, serialNo);
       kafkaService.send(cmdEnvironment.getName(), did, msg);
       saveCommonFarm("farm_command", "1", msg, did, user, evn, serialNo, 4320, content);
       logger.info("终端控制命令:{},{}", did, msg);
       return "发送成功";
    }


    /***
     * 设备所属分组包含配置的分组时，将did转换为vin号
     */
    public String didToVin(CmdEnvironment cmdEnvironment, String did, String hbcaGroupId){
        // Conversion happens only for the "DS_REQUEST" environment with a configured group and a
        // "device:info" hash entry for this id. Otherwise the id is returned unchanged.
        if("DS_REQUEST".equals(cmdEnvironment.getName()) && StrUtil.isNotEmpty(hbcaGroupId)){
            String deviceInfo = redisClusterService.hget("device:info", did);
            if(StrUtil.isNotEmpty(deviceInfo)){
                Map<String, String> deviceMap = null;
                try {
                    deviceMap = objectMapper.readValue(deviceInfo, new TypeReference<Map<String, String>>() {});
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                // Missing keys default to "", so a device without a groupPath or VIN keeps its id.
                String groupPath = deviceMap.getOrDefault("groupPath","");
                String vin = deviceMap.getOrDefault("vin","");
                if(StrUtil.isNotEmpty(groupPath) && StrUtil.isNotEmpty(vin)){
                    // This is a substring test. With hbcaGroupId "G1", a groupPath such as
                    // "root/G1/sub" matches and the VIN is returned.
                    if(groupPath.contains(hbcaGroupId)){
                        did = vin;
                    }
                }
            }
        }
        return did;
    }

}
