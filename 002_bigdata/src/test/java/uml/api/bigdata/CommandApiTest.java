/*
 * Drives CommandApi operations over Motan and checks what they leave behind: the message text
 * captured by StubServer.kafka, Redis keys, farm_command HBase rows and the command log read back
 * through BigDataApi. Tests make fresh dids with uid, so the helpers can assume that every message
 * or row under a did belongs to that test. only parses SUBMIT$serial$did$mark$k:v,... text into a
 * map that later assertions read. farmRow ties a farm row to its Redis entry and expiry. NE
 * commands are expected on DS_REQUEST and farm commands on DS_REQUEST_NJ.
 */
package uml.api.bigdata;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import stubs.StubServer;
import uml.api.bigdata.pojo.CmdEnvironment;
import uml.api.bigdata.pojo.Environment;
import uml.api.bigdata.pojo.QueryParamsEnum;
import uml.api.bigdata.pojo.SetParamsEnum;
import uml.api.bigdata.pojo.TerminalControlEnum;
import uml.api.bigdata.util.MD5Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class CommandApiTest extends ServiceTestBase {

    /**
     * The inspect control used by the terminal-control calls; its constant name also appears
     * verbatim in farm row content.
     */
    private static final TerminalControlEnum INSPECT = TerminalControlEnum.终端巡检指令;

    private static String b64(String s) {
        // Base64 of the platform-default charset bytes; encoded fields such as VALUE,
        // PUBLIC_DOMAIN and UPGRADE_ARGS are compared against this.
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    /**
     * The messages sent under this key: {topic, key, text}.
     */
    private static List<String[]> sent(String key) {
        // Keeps the order in which StubServer recorded the messages, so index 1 is the second send
        // under that key.
        return StubServer.kafka.messages().stream().filter(m -> m[1].equals(key)).collect(Collectors.toList());
    }

    /**
     * The only message sent under this key, checked as SUBMIT$serial$key$mark$..., as its key:value pairs.
     */
    private static Map<String, String> only(String topic, String key, String serial, String mark) {
        List<String[]> l = sent(key);
        // Exactly one message per key: a second send under the same did fails here, so tests that
        // send twice read sent instead.
        assertEquals(1, l.size());
        assertEquals(topic, l.get(0)[0]);
        String[] parts = l.get(0)[2].split("\\$");
        assertEquals(Arrays.asList("SUBMIT", serial, key, mark), Arrays.asList(parts).subList(0, 4));
        Map<String, String> m = new HashMap<>();
        for (String kv : parts[4].split(",")) {
            // Splits at the first colon only, so a value holding a colon stays whole; a pair with
            // no colon makes indexOf return -1 and substring throw.
            m.put(kv.substring(0, kv.indexOf(':')), kv.substring(kv.indexOf(':') + 1));
        }
        // Every parsed message must carry a TIME of exactly 14 digits.
        assertTrue(m.get("TIME").matches("\\d{14}"));
        return m;
    }

    private static List<Map<String, Object>> farmRows(String did) {
        // '~' sorts after digits, letters and '_' in ASCII, so the range from down_did_ to
        // down_did_~ covers every row key with that prefix.
        return StubServer.hbase.scan("farm_command", "command", "down_" + did + "_", "down_" + did + "_~", null, false, null, null, null);
    }

    /**
     * The one farm row of the did and its Redis entry, whose expiry lies the given minutes ahead.
     */
    private static Map farmRow(String did, String serial, String type, int expireMinutes) {
        List<Map<String, Object>> rows = farmRows(did);
        assertEquals(1, rows.size());
        String rowKey = (String) rows.get(0).get("rowKey");
        // Row keys read down_<did>_<14-digit time>_<serial>_<type>; the tests below expect type 1
        // for control, 2 for query, 3 for set and 4 for upgrade.
        assertTrue(rowKey.matches("down_" + did + "_\\d{14}_" + serial + "_" + type), rowKey);
        // The Redis entry is keyed by did and serial rather than time, and its rk must point back
        // to the HBase row.
        JSONObject entry = JSON.parseObject(jedis.get("down_" + did + "_" + serial));
        assertEquals(rowKey, entry.getString("rk"));
        long ahead = DateUtil.parse(entry.getString("expireTime"), "yyyyMMddHHmmss").getTime() - System.currentTimeMillis();
        // Allows two minutes either way for the gap between the service stamping expireTime and
        // this check; e.g. 4320 minutes is 259,200,000 ms ahead.
        assertTrue(Math.abs(ahead - expireMinutes * 60_000L) < 120_000L, "expireTime " + entry);
        Map row = (Map) rows.get(0).get("command");
        assertEquals(did, row.get("did"));
        return row;
    }

    private static List<String> log(String did) throws InterruptedException {
        String day = DateUtil.format(new Date(), "yyyyMMdd");
        for (int i = 0; i < 50; i++) {
            // Queries today's whole day in PRODUCTION; the log row may land after the call
            // returns, so this polls up to 50 times at 100 ms, about five seconds.
            List<Map> rows = bigDataApi.getCommandLog(Environment.PRODUCTION, did, day + "000000", day + "235959");
            if (!rows.isEmpty()) {
                return rows.stream().map(r -> (String) ((Map) r.get("command")).get("command")).collect(Collectors.toList());
            }
            Thread.sleep(100);
        }
        // An empty list makes the callers' equality checks fail rather than wait forever.
        return Collections.emptyList();
    }

    @Test
    public void terminalControlSendsCountsAndRecords() throws Exception {
        // c is registered in device:info under a group path holding the configured
        // ne.hebeichangan.group.id, which makes the service send c's command under its vin instead
        // of its did.
        String a = uid("tc"), b = uid("tc"), c = uid("tc"), user = uid("user");
        Map<String, String> info = new HashMap<>();
        info.put("groupPath", "/root/" + settings.getProperty("ne.hebeichangan.group.id") + "/x");
        info.put("vin", uid("VIN"));
        jedis.hset("device:info", c, JSON.toJSONString(info));

        String res = commandApi.terminalControl(CmdEnvironment.NE, new ArrayList<>(Arrays.asList(a, b, c)), user, "app", INSPECT);
        // The reply is a JSON object with one entry per did, c included.
        assertEquals(3, JSON.parseObject(res).size());
        assertEquals("发送成功", JSON.parseObject(res).getString(c));
        for (String did : Arrays.asList(a, b)) {
            Map<String, String> m = only("DS_REQUEST", did, "32768", "CONTROL");
            // The INSPECT value has the shape digits_14digits and is mirrored as INSPECT:<value>
            // in ne:command:<did>:<serial>, with more than 1700 seconds left to live.
            assertTrue(m.get("INSPECT").matches("\\d+_\\d{14}"));
            assertEquals("INSPECT:" + m.get("INSPECT"), jedis.get("ne:command:" + did + ":32768"));
            assertTrue(jedis.ttl("ne:command:" + did + ":32768") > 1700);
            // The command log holds exactly the text that went out on DS_REQUEST.
            assertEquals(Arrays.asList(sent(did).get(0)[2]), log(did));
        }
        assertTrue(sent(c).isEmpty());
        only("DS_REQUEST", info.get("vin"), "32768", "CONTROL");
        // ne:command:incr counts per user; three dids in one call give 3.
        assertEquals("3", jedis.hget("ne:command:incr", user));

        // The GB variant sends with a's next serial, 32769, appends KEY and the base64 VALUE, and
        // leaves the per-user count at 3.
        commandApi.terminalControlGB(CmdEnvironment.NE, Arrays.asList(a), user, "web", "k1", "hello", INSPECT);
        assertEquals(2, sent(a).size());
        assertTrue(sent(a).get(1)[2].matches("SUBMIT\\$32769\\$" + a + "\\$CONTROL\\$TIME:\\d{14},INSPECT:\\d+_\\d{14},KEY:k1,VALUE:" + b64("hello")));
        assertEquals("3", jedis.hget("ne:command:incr", user));

        String d = uid("tc");
        // With a null key only VALUE is checked; the fresh did d starts at serial 32768.
        commandApi.terminalControlHttpGB(CmdEnvironment.NE, Arrays.asList(d), user, "app", null, "v", Arrays.asList(INSPECT));
        Map<String, String> gb = only("DS_REQUEST", d, "32768", "CONTROL");
        assertEquals(b64("v"), gb.get("VALUE"));
        assertTrue(jedis.exists("ne:command:" + d + ":32768"));

        commandApi.terminalControlHttp(CmdEnvironment.NE, Arrays.asList(b), user, "app", null, Arrays.asList(INSPECT));
        assertTrue(sent(b).get(1)[2].startsWith("SUBMIT$32769$" + b + "$CONTROL$"));

        String f = uid("farm");
        // FARM commands start at serial 1. With null in this slot the farm Redis entry expires
        // 4320 minutes ahead; queryParamHttp below passes 30 there and gets 30.
        commandApi.terminalControlHttp(CmdEnvironment.FARM, Arrays.asList(f), user, "app", null, Arrays.asList(INSPECT));
        Map<String, String> farm = only("DS_REQUEST_NJ", f, "1", "CONTROL");
        Map row = farmRow(f, "1", "1", 4320);
        assertEquals(sent(f).get(0)[2], row.get("command"));
        // The row content repeats the sent parameters under the enum's own name, ending with
        // 终端巡检指令:<INSPECT value>.
        assertTrue(((String) row.get("content")).endsWith(",终端巡检指令:" + farm.get("INSPECT")));

        // An empty did list is answered with 参数有误.
        assertEquals("参数有误", commandApi.terminalControl(CmdEnvironment.NE, new ArrayList<>(), user, "app", INSPECT));
        assertEquals("参数有误", commandApi.terminalControlHttp(CmdEnvironment.NE, new ArrayList<>(), user, "app", null, Arrays.asList(INSPECT)));
    }

    @Test
    public void queryParamListsTheArgs() throws Exception {
        String a = uid("qp"), b = uid("qp"), f = uid("qp");
        assertEquals("发送成功", commandApi.queryParam(CmdEnvironment.NE, Arrays.asList(a, b), "op", "web", QueryParamsEnum.公共平台域名, QueryParamsEnum.车辆vin));
        for (String did : Arrays.asList(a, b)) {
            // ARGS joins the requested parameters' codes with '|' in the order given,
            // PUBLIC_DOMAIN then VIN.
            assertEquals("PUBLIC_DOMAIN|VIN", only("DS_REQUEST", did, "32768", "GETARG").get("ARGS"));
            assertEquals(Arrays.asList(sent(did).get(0)[2]), log(did));
        }
        commandApi.queryParamHttp(CmdEnvironment.FARM, Arrays.asList(f), "op", "web", 30, Arrays.asList(QueryParamsEnum.终端id));
        assertEquals("TERMINAL_ID", only("DS_REQUEST_NJ", f, "1", "GETARG").get("ARGS"));
        // The 30 passed to queryParamHttp becomes a 30-minute expiry on the farm Redis entry;
        // query rows carry type 2.
        farmRow(f, "1", "2", 30);
        assertEquals("参数有误", commandApi.queryParam(CmdEnvironment.NE, new ArrayList<>(), "op", "web", QueryParamsEnum.终端id));
    }

    @Test
    public void setParamEncodesAddressesAndIds() throws Exception {
        String a = uid("sp"), b = uid("sp");
        Map<SetParamsEnum, String> params = new EnumMap<>(SetParamsEnum.class);
        params.put(SetParamsEnum.公共平台域名, "pub.example");
        params.put(SetParamsEnum.终端id, "T1");
        // The EnumMap is copied into a HashMap for the call; each value arrives base64-encoded
        // under its code.
        assertEquals("发送成功", commandApi.setParam(CmdEnvironment.NE, Arrays.asList(a, b), "u", "web", new HashMap<>(params)));
        for (String did : Arrays.asList(a, b)) {
            Map<String, String> m = only("DS_REQUEST", did, "32768", "SETARG");
            assertEquals(b64("pub.example"), m.get("PUBLIC_DOMAIN"));
            assertEquals(b64("T1"), m.get("TERMINAL_ID"));
        }

        String f = uid("sp");
        params.clear();
        params.put(SetParamsEnum.车辆vin, "V1");
        commandApi.setParamHttp(CmdEnvironment.FARM, new ArrayList<>(Arrays.asList(f)), "u", "web", null, new HashMap<>(params));
        assertEquals(b64("V1"), only("DS_REQUEST_NJ", f, "1", "SETARG").get("VIN"));
        // Farm content keeps the raw V1, not its base64, under the enum name; set rows carry type
        // 3.
        assertTrue(((String) farmRow(f, "1", "3", 4320).get("content")).endsWith(",车辆vin:V1"));
        assertEquals("参数有误", commandApi.setParam(CmdEnvironment.NE, new ArrayList<>(), "u", "web", new HashMap<>(params)));
    }

    @Test
    public void setParamHttpUnlocksAndClearsPasswords() throws Exception {
        String a = uid("pw"), b = uid("pw");
        Map<SetParamsEnum, String> params = new HashMap<>();
        params.put(SetParamsEnum.设置解锁密码, "true");
        commandApi.setParamHttp(CmdEnvironment.NE, new ArrayList<>(Arrays.asList(a, b)), "u", "web", null, params);
        // Each did's UNLOCK_PASSWORD holds two '|'-separated entries, one per did in request
        // order.
        String[] entries = only("DS_REQUEST", a, "32768", "SETARG").get("UNLOCK_PASSWORD").split("\\|");
        assertEquals(2, entries.length);
        // The entry for b is the same in a's message and in b's.
        assertEquals(entries[1], only("DS_REQUEST", b, "32768", "SETARG").get("UNLOCK_PASSWORD").split("\\|")[1]);
        for (int i = 0; i < 2; i++) {
            // An entry reads <x>_<did>_<MD5 of x+did+x>; the split relies on neither part holding
            // '_', and uid output has none.
            String[] e = entries[i].split("_");
            assertEquals(Arrays.asList(a, b).get(i), e[1]);
            assertEquals(MD5Util.MD5(e[0] + e[1] + e[0]), e[2]);
        }

        String c = uid("pw"), d = uid("pw"), unlock = uid("pw");
        params.clear();
        params.put(SetParamsEnum.解锁设备号, unlock);
        params.put(SetParamsEnum.清除密码位, "1");
        // With 解锁设备号 set, the command goes only to that unlock did and nothing is sent under c or
        // d.
        commandApi.setParamHttp(CmdEnvironment.NE, new ArrayList<>(Arrays.asList(c, d)), "u", "web", null, params);
        assertTrue(sent(c).isEmpty() && sent(d).isEmpty());
        Map<String, String> m = only("DS_REQUEST", unlock, "32768", "SETARG");
        // The target dids travel as one base64 TERMINAL_ID joined with '|', CLEAR_PASSWORD stays
        // raw, and the unlock did is not sent as a field.
        assertEquals(b64(c + "|" + d), m.get("TERMINAL_ID"));
        assertEquals("1", m.get("CLEAR_PASSWORD"));
        assertTrue(!m.containsKey("UNLOCK_DID"));
    }

    @Test
    public void remoteUpgradeSendsTheFileAndRecordsIt() throws Exception {
        String a = uid("ru"), b = uid("ru");
        // For NE the url is base64-encoded into UPGRADE_ARGS, while FTP_MODE, FILE_SIZE and
        // FILE_CHECKSUM pass as given.
        assertEquals("发送成功", commandApi.remoteUpgrade(CmdEnvironment.NE, Arrays.asList(a, b), "u", "web", "2", "ftp://files/x.bin", "100", "abc", null));
        for (String did : Arrays.asList(a, b)) {
            Map<String, String> m = only("DS_REQUEST", did, "32768", "UPDATE");
            assertEquals("2", m.get("FTP_MODE"));
            assertEquals(b64("ftp://files/x.bin"), m.get("UPGRADE_ARGS"));
            assertEquals("100", m.get("FILE_SIZE"));
            assertEquals("abc", m.get("FILE_CHECKSUM"));
            assertEquals(Arrays.asList(sent(did).get(0)[2]), log(did));
        }
        String f = uid("ru");
        // For FARM with model ST86 this call sends plain UPGRADE_ARGS with serial 32768 and writes
        // one farm_command row whose key starts with the did itself, not down_.
        commandApi.remoteUpgrade(CmdEnvironment.FARM, Arrays.asList(f), "u", "web", "1", "plain", null, null, "ST86");
        assertEquals("plain", only("DS_REQUEST_NJ", f, "32768", "UPDATE").get("UPGRADE_ARGS"));
        assertEquals(1, StubServer.hbase.scan("farm_command", "command", f + "_", f + "_~", null, false, null, null, null).size());

        String h = uid("ru"), g = uid("ru");
        commandApi.remoteUpgradeHttp(CmdEnvironment.NE, Arrays.asList(h), "u", "web", "3", "v3", null, null, null, null);
        assertEquals(b64("v3"), only("DS_REQUEST", h, "32768", "UPDATE").get("UPGRADE_ARGS"));
        assertEquals(1, log(h).size());
        // The HTTP variant for FARM uses serial 1, adds DEVICE_MODEL and writes a type-4 row
        // expiring after the 60 minutes passed; its content lists the args under their enum names
        // in a fixed order.
        commandApi.remoteUpgradeHttp(CmdEnvironment.FARM, Arrays.asList(g), "u", "web", "1", "plain", "9", null, "ST86", 60);
        Map<String, String> m = only("DS_REQUEST_NJ", g, "1", "UPDATE");
        assertEquals("ST86", m.get("DEVICE_MODEL"));
        assertTrue(((String) farmRow(g, "1", "4", 60).get("content"))
                .matches("TIME:\\d{14},升级文件大小:9,FTP模式升级:1,命令参数_升级:plain,升级设备型号_农机ST86_ST87:ST86"));

        // A null command type, or an empty argument value, is answered with this message.
        assertEquals("命令类型或命令参数值不能为空", commandApi.remoteUpgrade(CmdEnvironment.NE, Arrays.asList(a), "u", "web", null, "v", null, null, null));
        assertEquals("命令类型或命令参数值不能为空", commandApi.remoteUpgradeHttp(CmdEnvironment.NE, Arrays.asList(a), "u", "web", "1", "", null, null, null, null));
    }

    @Test
    public void platformControlSendsTheLoginValue() {
        String host = uid("host");
        assertEquals("发送成功", commandApi.platformControl(CmdEnvironment.NE, "1", "127.0.0.1", host, "name", null, "code"));
        // The platform command is found by its base64 VALUE of ip,host,name,,code: the null field
        // becomes empty between commas, and the unique host singles out this test's message.
        List<String[]> l = StubServer.kafka.messages().stream().filter(m -> m[2].endsWith(b64("127.0.0.1," + host + ",name,,code"))).collect(Collectors.toList());
        assertEquals(1, l.size());
        // Platform messages go out under key 1, with serial 1 and did 1 in the text.
        assertEquals("1", l.get(0)[1]);
        assertTrue(l.get(0)[2].matches("SUBMIT\\$1\\$1\\$PLATFORM\\$TIME:\\d{14},TYPE:1,VALUE:.*"));
        // A null ip and name are answered with 参数有误.
        assertEquals("参数有误", commandApi.platformControl(CmdEnvironment.NE, "1", null, host, null, null, null));
    }

    @Test
    public void farmTerminalBindAndLock() {
        String f = uid("fb"), g = uid("fl");
        assertEquals("发送成功", commandApi.farmGbTerminalBind(CmdEnvironment.FARM, f, "u", "web", "A", "B", "C"));
        Map<String, String> bind = only("DS_REQUEST_NJ", f, "1", "CONTROL");
        // Bind values go raw into F101 to F103, and the farm row content is empty.
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(bind.get("F101"), bind.get("F102"), bind.get("F103")));
        assertEquals("", farmRow(f, "1", "1", 4320).get("content"));

        assertEquals("发送成功", commandApi.farmGbTerminalLock(CmdEnvironment.FARM, g, "u", "web", "2", "1500", 80));
        Map<String, String> lock = only("DS_REQUEST_NJ", g, "1", "CONTROL");
        // Lock values go into F106 to F108; the int torque 80 arrives as text.
        assertEquals(Arrays.asList("2", "1500", "80"), Arrays.asList(lock.get("F106"), lock.get("F107"), lock.get("F108")));
        assertTrue(((String) farmRow(g, "1", "1", 4320).get("content")).endsWith(",锁车类型:2,转速:1500,扭矩百分比:80"));
    }

    @Test
    public void serialNumbersWrapAtTheirBounds() {
        String did = uid("sn");
        // Farm serials start at 1 for a new did and live in Redis under prefix plus did.
        assertEquals("1", commandApi.getSerialNo(did, "farm:serial:"));
        jedis.set("farm:serial:" + did, "65533");
        assertEquals("65534", commandApi.getSerialNo(did, "farm:serial:"));
        // After 65534 the farm counter wraps to 0, then carries on at 1.
        assertEquals("0", commandApi.getSerialNo(did, "farm:serial:"));
        assertEquals("1", commandApi.getSerialNo(did, "farm:serial:"));

        // NE serials start at 32768 and wrap from 65535 back to 32768, so they stay within 32768
        // to 65535.
        assertEquals("32768", commandApi.getSerialNoXny(did, "ne:serial:"));
        assertEquals("32769", commandApi.getSerialNoXny(did, "ne:serial:"));
        jedis.set("ne:serial:" + did, "65534");
        assertEquals("65535", commandApi.getSerialNoXny(did, "ne:serial:"));
        assertEquals("32768", commandApi.getSerialNoXny(did, "ne:serial:"));
    }
}
