/*
 * Serves vehicle device data for an Environment from two stores: a Redis cluster and HBase. Redis
 * holds session scores, charge and lock hashes, per-device realtime JSON snapshots, and heartbeat
 * and route keys. HBase tables have row keys that begin with a device id, or its MD5 hex for CAN
 * rows, then an underscore and a time string. Paged queries all go through getPage, which scans
 * one page and then probes the rows on either side to fill the HbasePage neighbour keys, while
 * counts go through getTotal. getJourney cuts journeys from a day's CAN rows and writes them back
 * to the journey table, which getCanHis and getCanPhone later read instead of scanning CAN. Daily,
 * monthly and lifetime figures come from the Day, Month and Statistics services and are overlaid
 * with Redis realtime snapshots; several methods first build one Flag or status per device on
 * shared pools behind a CountDownLatch.
 */
package uml.api.bigdata.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.thread.GlobalThreadPool;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.setting.dialect.Props;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;

import sunyu.example.motan.api.HbaseService;
import sunyu.example.motan.api.RedisClusterService;

import uml.api.bigdata.BigDataApi;
import uml.api.bigdata.entity.Day;
import uml.api.bigdata.entity.ErrorMileageStatus;
import uml.api.bigdata.entity.Month;
import uml.api.bigdata.entity.Statistics;
import uml.api.bigdata.pojo.DeviceOnlineStatus;
import uml.api.bigdata.pojo.Environment;
import uml.api.bigdata.pojo.ErrorMileage;
import uml.api.bigdata.pojo.Flag;
import uml.api.bigdata.pojo.HbasePage;
import uml.api.bigdata.pojo.Journey;
import uml.api.bigdata.service.AlarmService;
import uml.api.bigdata.service.DayService;
import uml.api.bigdata.service.ErrorMileageStatusService;
import uml.api.bigdata.service.MonthService;
import uml.api.bigdata.service.StatisticsService;
import uml.api.bigdata.service.YearService;
import uml.api.bigdata.util.ByteUtils;
import uml.api.bigdata.util.MyExecutorCompletionService;

/**
 * Row keys handled here begin with <id>_<time>, with times written as yyyyMMddHHmmss or, for
 * journey rows, yyyyMMdd; every range scan and count builds its start and stop rows by appending a
 * time to <id>_.
 */
public class BigDataApiImpl implements BigDataApi {

    /**
     * Largest number of keys sent in one mget_list call by mget; e.g. 1,200 keys go out as batches
     * of 500, 500 and 200.
     */
    int REDISBATCH = 500;
    /**
     * Pool shared by every instance, built with 16 as its size argument; only the two
     * getDeviceOnlineStatus overloads submit to it, and only when an online list exists, while
     * other parallel steps use ThreadUtil.execute.
     */
    static ExecutorService executor = ThreadUtil.newExecutor(16);

    private static final Log log = LogFactory.get();
    /**
     * config.properties is loaded once when the class loads, and ONLINE_TIME and stopCarInterval
     * below are read from it at that moment, so a changed file takes effect only after a restart.
     */
    private static final Props props = new Props("config.properties");


    /**
     * Field codes as stored in the realtime JSON and in CAN columns; the methods below write these
     * codes as literals, so a change here does not change which keys they read.
     */
    private static final String totalMileageName = "2205";
    private static final String lonName = "2602";
    private static final String latName = "2603";
    private static final String gpsTimeName = "3014";
    private static final String canSpeedName = "3040";
    private static final String gpsSpeedName = "2204";
    private static final String chargingTimesName = "3035";
    private static final String DID = "did";
    private static final String gpsAddressName = "GPSAddress";

    /**
     * Default window for the online-status methods, applied as a minute offset from now through
     * DateUtil.offsetMinute; a negative value such as -10 makes the window the last ten minutes.
     */
    private static final int ONLINE_TIME = props.getInt("onlineTime");
    private static final int stopCarInterval = props.getInt("stopCarInterval");
    private static final String journeyStartTimeName = "startTime";
    private static final String journeyEndTimeName = "endTime";

    /**
     * CAN rows are keyed by the MD5 hex of the device id; getCan and getJourney use this table
     * name as it stands, while getTotalCan prefixes it with the environment value.
     */
    private static final String canTableName = "can_ne";
    private static final String canTableFamilyName = "can";

    /**
     * The alarm, error and command table names are always prefixed with environment.getValue()
     * before use, and the error table is read through two families, one for mileage anomalies and
     * one for location anomalies.
     */
    private static final String errorTableName = "error";
    private static final String errorTableMileageFamilyName = "mileage";
    private static final String errorTableLocationFamilyName = "location";

    private static final String alarmTableName = "alarm";
    private static final String alarmTableFamilyName = "alarm";

    private static final String commandTableName = "command";
    private static final String commandTableFamilyName = "command";

    private static final String statisticsTableName = "statistics";
    private static final String statisticsFamilyName = "flag";

    private static final String monthTableName = "month";
    private static final String monthFamilyName = "flag";

    /**
     * This name alone is today's table; other days are read from day_<yyyyMMdd>, as getFlag and
     * getFlagAlone build it, while getTodayFlag reads only this one.
     */
    private static final String dayTableName = "day";
    private static final String dayFamilyName = "flag";

    private static final String alarmTempPreKey = "alarm_temp_";


    @Autowired
    private HbaseService hbaseService;


    @Resource
    private RedisClusterService redisClusterService;


    /**
     * These six services carry no injection annotation; in this class they are assigned only
     * through the setters below.
     */
    private AlarmService alarmService;

    private DayService dayService;

    private MonthService monthService;

    private StatisticsService statisticsService;

    private YearService yearService;

    private ErrorMileageStatusService errorMileageStatusService;


    public RedisClusterService getRedisClusterService() {
        return redisClusterService;
    }

    public void setRedisClusterService(RedisClusterService redisClusterService) {
        this.redisClusterService = redisClusterService;
    }

    public AlarmService getAlarmService() {
        return alarmService;
    }

    public void setAlarmService(AlarmService alarmService) {
        this.alarmService = alarmService;
    }

    public DayService getDayService() {
        return dayService;
    }

    public void setDayService(DayService dayService) {
        this.dayService = dayService;
    }

    public MonthService getMonthService() {
        return monthService;
    }

    public void setMonthService(MonthService monthService) {
        this.monthService = monthService;
    }

    public StatisticsService getStatisticsService() {
        return statisticsService;
    }

    public void setStatisticsService(StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    public YearService getYearService() {
        return yearService;
    }

    public void setYearService(YearService yearService) {
        this.yearService = yearService;
    }

    public ErrorMileageStatusService getErrorMileageStatusService() {
        return errorMileageStatusService;
    }

    public void setErrorMileageStatusService(ErrorMileageStatusService errorMileageStatusService) {
        this.errorMileageStatusService = errorMileageStatusService;
    }


    /**
     * 获取在线设备列表
     *
     * @param environment
     * @return
     */
    @Override
    public List<String> getOnlineDeviceList(Environment environment) {
        // Uses the configured ONLINE_TIME as the minute offset.
        return getOnlineDeviceList(environment, ONLINE_TIME);
    }

    @Override
    public List<String> getOnlineDeviceList(Environment environment, int onlineTime) {
        Date d = new Date();
        // Devices whose session score, compared as epoch milliseconds, lies between od and now
        // count as online; with onlineTime -5 and now at 12:00:00, scores from 11:55:00 to
        // 12:00:00 match, while a positive onlineTime puts od after now and inverts the range.
        Date od = DateUtil.offsetMinute(d, onlineTime);
        List<String> dids = new ArrayList<>();
        // The sorted-set key is the environment value followed by ne:session, so each environment
        // has its own set; members are converted to strings in the order the service returns them.
        Collection<Object> vs = redisClusterService.zrangebyscore(environment.getValue() + "ne:session", false, od.getTime(), true, d.getTime(), true);
        vs.forEach(obj -> dids.add(obj.toString()));
        return dids;
    }

    @Override
    public List<String> getOnlineDeviceList(Environment environment, int onlineTime, int type) {
        Date d = new Date();
        Date od = null;
        // type picks the unit of onlineTime: 1 for hours, 2 for minutes, any other value for
        // seconds; e.g. onlineTime -30 with type 3 looks back thirty seconds.
        if (type == 1) {
            od = DateUtil.offsetHour(d, onlineTime);
        } else if (type == 2) {
            od = DateUtil.offsetMinute(d, onlineTime);
        } else {
            od = DateUtil.offsetSecond(d, onlineTime);
        }
        List<String> dids = new ArrayList<>();
        Collection<Object> vs = redisClusterService.zrangebyscore(environment.getValue() + "ne:session", false, od.getTime(), true, d.getTime(), true);
        vs.forEach(obj -> dids.add(obj.toString()));
        return dids;
    }

    @Override
    public Map<Object, Object> getChargeDeviceList(List<String> dids) {
        // Reads the ne:charge hash with the device ids as fields; wrapping the list in a HashSet
        // drops duplicate ids before the call, and the result is keyed by the ids the service
        // returns.
        return redisClusterService.hmget("ne:charge", new HashSet<>(dids));
    }

    @Override
    public Map<Object, Object> getLockDeviceList(List<String> dids) {
        // Same lookup as getChargeDeviceList against the ne:lock hash; getDeviceLockStatus parses
        // its values as yyyyMMddHHmmss times.
        return redisClusterService.hmget("ne:lock", new HashSet<>(dids));
    }

    /**
     * 获取设备信号状态
     *
     * @param environment
     * @param didList
     * @return
     */
    @Override
    public List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, List<String> didList) {
        // Delegates with the configured ONLINE_TIME window.
        return getDeviceOnlineStatus(environment, ONLINE_TIME, didList);
    }

    @Override
    public List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, int onlineTime, List<String> didList) {
        // The list is synchronized because worker tasks add to it concurrently; the latch counts
        // one per requested id, duplicates included, so await returns once every task has run its
        // finally block.
        List<DeviceOnlineStatus> l = Collections.synchronizedList(new ArrayList<DeviceOnlineStatus>(didList.size()));
        CountDownLatch cdl = ThreadUtil.newCountDownLatch(didList.size());
        // The online list is fetched once before any task starts; each task only tests membership
        // in it.
        List<String> onlineDidList = getOnlineDeviceList(environment, onlineTime);
        // When nobody is online, the else branch still builds one status per id but skips the
        // membership test and the sort.
        if (CollectionUtil.isNotEmpty(onlineDidList)) {//有在线列表
            didList.forEach(did -> executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceOnlineStatus s = new DeviceOnlineStatus();
                        s.setDid(did);
                        // Only online ids get setOnline(true); the rest keep whatever default
                        // DeviceOnlineStatus gives them.
                        if (onlineDidList.contains(did)) {
                            s.setOnline(true);
                        }
                        l.add(s);
                    } finally {
                        cdl.countDown();
                    }
                }
            }));
            try {
                // await blocks the caller until all tasks finish; on interruption the trace is
                // printed and the method carries on with whatever the list holds so far.
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Puts online devices first; Collections.sort is stable, but the list was filled in
            // task completion order, so order inside each group need not match didList. E.g. ids
            // a, b, c with only b online give b first, then a and c in completion order.
            if (CollectionUtil.isNotEmpty(l) && l.size() > 1) {
                Collections.sort(l, (o1, o2) -> {
                    int a = o1.getOnline() ? 1 : 0, b = o2.getOnline() ? 1 : 0;
                    if (a > b) {
                        return -1;
                    } else if (a < b) {
                        return 1;
                    } else {
                        return 0;
                    }
                });
            }

        } else {
            // Runs on hutool's ThreadUtil.execute rather than the static executor; the latch still
            // makes the caller wait for every task.
            didList.forEach(did -> ThreadUtil.execute(() -> {
                try {
                    DeviceOnlineStatus s = new DeviceOnlineStatus();
                    s.setDid(did);
                    l.add(s);
                } finally {
                    cdl.countDown();
                }
            }));
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return l;
    }

    /**
     * Same flow as the three-argument overload, except that the online window comes from
     * getOnlineDeviceList with a unit type: 1 for hours, 2 for minutes, otherwise seconds.
     */
    @Override
    public List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, int onlineTime, int type, List<String> didList) {
        List<DeviceOnlineStatus> l = Collections.synchronizedList(new ArrayList<DeviceOnlineStatus>(didList.size()));
        CountDownLatch cdl = ThreadUtil.newCountDownLatch(didList.size());
        // One Redis read decides online membership for all ids before the tasks are submitted.
        List<String> onlineDidList = getOnlineDeviceList(environment, onlineTime, type);
        if (CollectionUtil.isNotEmpty(onlineDidList)) {//有在线列表
            didList.forEach(did -> executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceOnlineStatus s = new DeviceOnlineStatus();
                        s.setDid(did);
                        if (onlineDidList.contains(did)) {
                            s.setOnline(true);
                        }
                        l.add(s);
                    } finally {
                        cdl.countDown();
                    }
                }
            }));
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Online-first ordering, as in the three-argument overload; order within each group
            // follows task completion.
            if (CollectionUtil.isNotEmpty(l) && l.size() > 1) {
                Collections.sort(l, (o1, o2) -> {
                    int a = o1.getOnline() ? 1 : 0, b = o2.getOnline() ? 1 : 0;
                    if (a > b) {
                        return -1;
                    } else if (a < b) {
                        return 1;
                    } else {
                        return 0;
                    }
                });
            }

        } else {
            didList.forEach(did -> ThreadUtil.execute(() -> {
                try {
                    DeviceOnlineStatus s = new DeviceOnlineStatus();
                    s.setDid(did);
                    l.add(s);
                } finally {
                    cdl.countDown();
                }
            }));
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return l;
    }

    /**
     * 获取设备是否充电状态
     *
     * @param environment
     * @param didList
     * @return
     */
    @Override
    public List<DeviceOnlineStatus> getDeviceChargeStatus(Environment environment, int onlineTime, List<String> didList) {
        // Runs entirely on the calling thread. When the hash holds any charge record, the result
        // contains only ids present in the returned map, so requested ids without a record are
        // left out; when it holds none, every requested id is returned with default status.
        List<DeviceOnlineStatus> l = Collections.synchronizedList(new ArrayList<DeviceOnlineStatus>(didList.size()));
        Map<Object, Object> chargeDidList = getChargeDeviceList(didList);
        if (CollectionUtil.isNotEmpty(chargeDidList)) {//有充电记录
            chargeDidList.forEach((did, time) -> {
                DeviceOnlineStatus s = new DeviceOnlineStatus();
                s.setDid(did.toString());
                // Now is taken again for each entry; a record counts as charging when its
                // yyyyMMddHHmmss time is strictly after now plus onlineTime minutes. With
                // onlineTime -30 at 12:00, a record stamped 11:45 is after 11:30 and marked true,
                // while one stamped 11:20 is false.
                Date d = new Date();
                Date od = DateUtil.offsetMinute(d, onlineTime);
                Date lastChargeDate = DateUtil.parse(time.toString(), "yyyyMMddHHmmss");
                if (lastChargeDate.after(od)) {
                    s.setOnline(true);
                } else {
                    s.setOnline(false);
                }
                l.add(s);
            });
            // True entries first; within each group the order follows the map's iteration order.
            if (CollectionUtil.isNotEmpty(l) && l.size() > 1) {
                Collections.sort(l, (o1, o2) -> {
                    int a = o1.getOnline() ? 1 : 0, b = o2.getOnline() ? 1 : 0;
                    if (a > b) {
                        return -1;
                    } else if (a < b) {
                        return 1;
                    } else {
                        return 0;
                    }
                });
            }
        } else {
            didList.forEach(did -> {
                DeviceOnlineStatus s = new DeviceOnlineStatus();
                s.setDid(did);
                l.add(s);
            });
        }

        return l;
    }

    /**
     * 获取设备是否加密状态
     *
     * @param environment
     * @param didList
     * @return
     */
    @Override
    public List<DeviceOnlineStatus> getDeviceLockStatus(Environment environment, int onlineTime, List<String> didList) {
        // Same logic as getDeviceChargeStatus against the ne:lock hash: ids present in the hash
        // are marked true when their last lock time falls after now plus onlineTime minutes, and
        // every id comes back with default status when the hash holds none of them.
        List<DeviceOnlineStatus> l = Collections.synchronizedList(new ArrayList<DeviceOnlineStatus>(didList.size()));
        Map<Object, Object> lockDidList = getLockDeviceList(didList);
        if (CollectionUtil.isNotEmpty(lockDidList)) {//有加密记录
            lockDidList.forEach((did, time) -> {
                DeviceOnlineStatus s = new DeviceOnlineStatus();
                s.setDid(did.toString());
                Date d = new Date();
                Date od = DateUtil.offsetMinute(d, onlineTime);
                Date lastLockDate = DateUtil.parse(time.toString(), "yyyyMMddHHmmss");
                if (lastLockDate.after(od)) {
                    s.setOnline(true);
                } else {
                    s.setOnline(false);
                }
                l.add(s);
            });
            if (CollectionUtil.isNotEmpty(l) && l.size() > 1) {
                Collections.sort(l, (o1, o2) -> {
                    int a = o1.getOnline() ? 1 : 0, b = o2.getOnline() ? 1 : 0;
                    if (a > b) {
                        return -1;
                    } else if (a < b) {
                        return 1;
                    } else {
                        return 0;
                    }
                });
            }
        } else {
            didList.forEach(did -> {
                DeviceOnlineStatus s = new DeviceOnlineStatus();
                s.setDid(did);
                l.add(s);
            });
        }

        return l;
    }


    /**
     * 获取历史CAN
     *
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public HbasePage getCanHis(String did, String startTime, String endTime, String showColumns) {

        HbasePage hbasePage = new HbasePage();
        List<Map> returnRes = new ArrayList<>();
        // The first eight characters of startTime, its yyyyMMdd part, pick the <did>_<yyyyMMdd>
        // row in the journey table that getJourney writes; a startTime shorter than eight
        // characters makes substring throw.
        String day = startTime.substring(0, 8);
        String rowkey = did + "_" + day;
        Map<String, Object> res = hbaseService.get("journey", "ne", rowkey);
        // A day without stored journeys gives null, which getCan treats as a miss and then scans
        // CAN rows instead.
        if (null == res) return null;
        Map ne = (Map) res.get("ne");
        Object jlist = ne.get("journey");
        Object details = ne.get("journeyInfo");
        // journey is a JSON list of entries with startTime and endTime, and journeyInfo a JSON
        // list of point lists at the same indexes, so entry i of one describes entry i of the
        // other.
        List<Map> arr = JSONArray.parseArray(jlist.toString(), Map.class);
        JSONArray ja = JSONObject.parseArray(details.toString());

        for (int i = 0; i < arr.size(); i++) {
            Map m = arr.get(i);
            String jst = (String) m.getOrDefault("startTime", "");
            String jet = (String) m.getOrDefault("endTime", "");
            // Only a journey whose start and end strings both equal the requested ones exactly is
            // used; the loop stops at the first match, and with no match the page holds zero rows.
            if (jst.equals(startTime) && jet.equals(endTime)) {

                Object obj = ja.get(i);
                //直接获取json对象
                List<Map> det = JSONArray.parseArray(obj.toString(), Map.class);
                det.forEach(map -> {
                    // Each stored point is reshaped into a CAN-like row: 2601 is set to "0" and
                    // the stored speed value moves under 2204, matching the speed key getJourney
                    // writes for every point.
                    map.put("2601", "0");
                    map.put("2204", map.get("speed").toString());
                    map.remove("speed");
                    // Rows take the {did, can} shape of scanned CAN rows, so callers read both
                    // sources the same way.
                    Map row = new HashMap();
                    row.put("did", did);
                    row.put("can", map);
                    returnRes.add(row);
                });
                break;
            }
        }
        // Neighbour keys stay unset on this path; getCan adds the did and sets nextPageHasMore to
        // 0.
        hbasePage.setRows(returnRes);


        return hbasePage;
    }


    /**
     * 获取历史CAN
     *
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public HbasePage getCanPhone(String did, String startTime, String endTime, String showColumns) {

        HbasePage hbasePage = new HbasePage();
        List<Map> returnRes = new ArrayList<>();
        // Same day-row lookup as getCanHis, but only journeyInfo is read and every journey of the
        // day is flattened in stored order, without matching start and end times.
        String day = startTime.substring(0, 8);
        String rowkey = did + "_" + day;
        Map<String, Object> res = hbaseService.get("journey", "ne", rowkey);
        if (null == res) return null;
        Map ne = (Map) res.get("ne");
        Object details = ne.get("journeyInfo");
        JSONArray ja = JSONObject.parseArray(details.toString());

        for (int i = 0; i < ja.size(); i++) {

            Object obj = ja.get(i);
            //直接获取json对象
            List<Map> det = JSONArray.parseArray(obj.toString(), Map.class);
            det.forEach(map -> {
                Map canmap = new HashMap();
                map.put("2601", "0");
                map.put("2204", map.get("speed").toString());
                map.remove("speed");
                // Rows carry only the can map, without the did key getCanHis adds; getCan sets the
                // page's did instead.
                canmap.put("can", map);//这里直接写死为 can
                returnRes.add(canmap);
            });

        }
        hbasePage.setRows(returnRes);
        return hbasePage;
    }


    /**
     * 获取历史CAN
     *
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public HbasePage getCan(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey) {
        // When showColumns equals this exact column list, character for character, and startTime
        // is not on today's date, the page is built from stored journey points rather than a CAN
        // scan.
        if (showColumns != null && showColumns.equals("2602,2603,3014,2204,2305,null,2601") && !startTime.startsWith(DateTime.now().toString("yyyyMMdd"))) {
            HbasePage page = getCanHis(did, startTime, endTime, showColumns);
            // Only a non-empty result returns early; null or an empty page falls through to the
            // regular CAN scan. nextPageHasMore 0 marks it as the last page.
            if (page != null && page.getRows().size() > 0) {
                page.setDid(did);
                page.setNextPageHasMore(0);
                return page;
            }

        } else if (showColumns != null && showColumns.equals("2602,2603,3012,2204,3014,3018,2601") && !startTime.startsWith(DateTime.now().toString("yyyyMMdd"))) {
            HbasePage page = getCanPhone(did, startTime, endTime, showColumns);
            if (page != null && page.getRows().size() > 0) {
                page.setDid(did);
                page.setNextPageHasMore(0);
                return page;
            }

        }
        // A null pageSize becomes 100000 before it reaches getPage, which adds one to it again for
        // the neighbour probes.
        if (pageSize == null) {
            pageSize = 100000;
        }

        String md5 = "";
        try {
            // CAN rows are keyed by the lowercase hex MD5 of the device id, the same value
            // md5(did) returns; if MD5 is unavailable the key stays empty and getPage returns the
            // page without scanning or setting rows.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(did.getBytes());
            md5 = ByteUtils.getHexByteString(bytes).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            log.error("md5加密失败:" + did);
        }

        // The table name is used without the environment prefix, and the returned page's did field
        // holds the MD5 value rather than the device id.
        HbasePage page = getPage(md5, startTime, endTime, reverse, pageSize, showColumns, startRowKey, canTableName, canTableFamilyName, null);
        return page;
    }

    /**
     * Scans one page of rows between <did>_startTime and <did>_endTime in either direction,
     * resuming at startRowKey when given, then fills the HbasePage neighbour keys with two
     * key-only probes; a blank did returns a page with only did set.
     */
    private HbasePage getPage(String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey, String tableName, String familyName, String rowFilterRegexString) {
        HbasePage hbasePage = new HbasePage();
        hbasePage.setDid(did);
        if (StrUtil.isNotBlank(did)) {

            // A null reverse counts as forward when choosing rows and probe directions, while the
            // main scan still receives the raw reverse value.
            boolean reversed = false;
            if (reverse != null) {
                reversed = reverse;
            }

            // A reversed scan runs from the higher key to the lower one, so endTime becomes the
            // start row and startTime the stop row when reversed. Without endTime the higher end is
            // did_~, since '~' sorts after every key that begins with did_.
            String startRow = reversed ? did + "_~" : did + "_";

            String stopRow = reversed ? did + "_" : did + "_~";

            // Example, forward: did abc, startTime T1 and endTime T2 give startRow abc_T1 and
            // stopRow abc_T2; reversed, the same inputs give startRow abc_T2 and stopRow abc_T1.
            // With neither time, a forward scan covers abc_ through abc_~.
            if (StrUtil.isNotBlank(endTime)) {
                if (reversed) {
                    startRow = did + "_" + endTime;
                } else {
                    stopRow = did + "_" + endTime;
                }
            }
            if (StrUtil.isNotBlank(startTime)) {
                if (reversed) {
                    stopRow = did + "_" + startTime;
                } else {
                    startRow = did + "_" + startTime;
                }
            }
            // This 2601 filter, and the row-key regex when one is given, are passed to the page
            // scan and to both neighbour probes.
            List<String[]> filterList = new ArrayList<>();
            String[] latFilter = new String[]{"2601", ">=", "0", "1"};
            filterList.add(latFilter);
            if (rowFilterRegexString != null) {
                filterList.add(new String[]{"RowFilter", rowFilterRegexString});
            }

            // startRowKey and the raw reverse flag go to the scan unchanged; showColumns is split
            // on commas, so "a,b" becomes [a, b], and null is passed on as null.
            List<Map<String, Object>> cans = hbaseService.scan(tableName, familyName, startRow, stopRow, startRowKey, reverse, pageSize, showColumns == null ? null : Arrays.asList(showColumns.split(",")), filterList);
            List<Map> resList = new ArrayList<>();
            if (cans != null && cans.size() > 0) {
                // Each result row is copied into a new HashMap, so the page holds maps built here
                // rather than the ones the service returned.
                cans.forEach(map -> {
                    Map resMap = new HashMap();
                    map.keySet().forEach(key -> resMap.put(key, map.get(key)));
                    resList.add(resMap);
                });
            }
            hbasePage.setRows(resList);
            if (hbasePage.getRows().size() > 0) {
                // The probes start from this page's boundary keys: the rowKey of the first row and
                // of the last row.
                String currentPageFirstRowKey = (String) hbasePage.getRows().get(0).get("rowKey");
                String currentPageLastRowKey = (String) hbasePage.getRows().get(hbasePage.getRows().size() - 1).get("rowKey");
                // KeyOnlyFilter joins the list only after the main scan, so it affects just the
                // probes, which read row keys and not values.
                filterList.add(new String[]{"KeyOnlyFilter"});
                // The next-page probe runs from the last row toward stopRow in the page's
                // direction; the previous-page probe runs from the first row toward startRow in
                // the opposite direction. Both ask for pageSize + 1 rows, e.g. 101 for a page of
                // 100, since index 0 is not counted as a neighbour.
                if (reversed) {
                    calculationNextPageInfo(hbasePage, tableName, familyName, currentPageLastRowKey, stopRow, null, reversed, pageSize + 1, showColumns == null ? null : Arrays.asList(showColumns.split(",")), filterList);
                    calculationPrePageInfo(hbasePage, tableName, familyName, currentPageFirstRowKey, startRow, null, !reversed, pageSize + 1, showColumns == null ? null : Arrays.asList(showColumns.split(",")), filterList);
                } else {
                    calculationPrePageInfo(hbasePage, tableName, familyName, currentPageFirstRowKey, startRow, null, !reversed, pageSize + 1, showColumns == null ? null : Arrays.asList(showColumns.split(",")), filterList);
                    calculationNextPageInfo(hbasePage, tableName, familyName, currentPageLastRowKey, stopRow, null, reversed, pageSize + 1, showColumns == null ? null : Arrays.asList(showColumns.split(",")), filterList);
                }
            }
        }
        return hbasePage;
    }

    /**
     * Index 1 is the row nearest the current page and becomes prePageLastRowKey; the last index is
     * the farthest and becomes prePageFirstRowKey. With one row or none, both keys stay unset.
     */
    private void calculationPrePageInfo(HbasePage hbasePage, String tableName, String family, String startRow, String stopRow, String startRowKey, boolean reverse, int pageSize, List<String> showColumns, List<String[]> filters) {
        List<Map<String, Object>> list = hbaseService.scan(tableName, family, startRow, stopRow, startRowKey, reverse, pageSize, showColumns, filters);
        if (list.size() > 1) {
            hbasePage.setPrePageLastRowKey(list.get(1).get("rowKey").toString());
            hbasePage.setPrePageFirstRowKey(list.get(list.size() - 1).get("rowKey").toString());
        }
    }

    /**
     * nextPageHasMore counts rows after index 0: a probe asked for 101 rows that returns all 101
     * gives 100, one returning 40 gives 39, and one returning a single row or none gives 0.
     */
    private void calculationNextPageInfo(HbasePage hbasePage, String tableName, String family, String startRow, String stopRow, String startRowKey, boolean reverse, int pageSize, List<String> showColumns, List<String[]> filters) {
        List<Map<String, Object>> list = hbaseService.scan(tableName, family, startRow, stopRow, startRowKey, reverse, pageSize, showColumns, filters);
        if (list.size() > 1) {
            hbasePage.setNextPageHasMore(list.size() - 1);
            hbasePage.setNextPageFirstRowKey(list.get(1).get("rowKey").toString());
            hbasePage.setNextPageLastRowKey(list.get(list.size() - 1).get("rowKey").toString());
        } else {
            hbasePage.setNextPageHasMore(0);
        }
    }


    /**
     * 获取最新CAN
     *
     * @return
     */
    @Override
    public Map getLastCan(Environment environment, String did, String showColumns) {
        Map map = null;
        // The realtime snapshot is one JSON object per device under ne:realtime:<did>; without
        // one, the result starts as just {did}.
        String v = redisClusterService.get("ne:realtime:" + did);
        if (v != null) {
            map = JSON.parseObject(v, Map.class);
        }
        if (map == null) {
            map = new HashMap();
            map.put("did", did);
        }

        // todayMileage defaults to the string "0" and becomes a Double only when the first-mileage
        // time falls on today's date and the snapshot has 2205.
        map.put("todayMileage", "0");
        String todayFirstTotalMileageTime = (String) map.get("todayFirstTotalMileageTime");
        if (todayFirstTotalMileageTime != null && todayFirstTotalMileageTime.substring(0, 8).equals(new DateTime().toString("yyyyMMdd")) && map.containsKey("2205")) {
            // Example: 2205 = "1520.5" and todayFirstTotalMileage = "1500.0" give 20.5, which is
            // stored; a difference of 0 or less, or of 1000000 or more, leaves "0".
            Double todayMileage = Double.parseDouble(map.get("2205").toString()) - Double.parseDouble((String) map.get("todayFirstTotalMileage"));
            if (todayMileage > 0 && todayMileage < 1000000) {
                map.put("todayMileage", todayMileage);
            }
        }

        // The column filter runs after todayMileage is set, so todayMileage and did survive only
        // when showColumns names them; e.g. showColumns "2205,todayMileage" keeps just those two
        // keys.
        if (StrUtil.isNotBlank(showColumns)) {
            List<String> scList = Arrays.asList(showColumns.split(","));
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (!scList.contains(entry.getKey()))
                    it.remove();
            }
        }

        // heartbeatTime is added after filtering, so it is returned whenever the heartbeat key
        // exists, whatever showColumns says.
        String heartbeatTime = redisClusterService.get("ne:heartbeat:" + did);
        if (heartbeatTime != null) {
            map.put("heartbeatTime", heartbeatTime);
        }

        return map;
    }


    /**
     * 获取历史报警
     *
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public HbasePage getAlarm(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey, String codeExpr) {
        // Alarm row keys are <did>_<14 digits>_<code>; with no codeExpr the code part must be
        // exactly 19 letters or digits, and a codeExpr is placed into the regex as it stands, so
        // it is read as a pattern.
        String rowFilterRegexString = null;
        if (StrUtil.isNotBlank(codeExpr)) {
            rowFilterRegexString = "^" + did + "_\\d{14}_" + codeExpr + "$";
        } else {
            rowFilterRegexString = "^" + did + "_\\d{14}_[a-zA-Z0-9]{19}$";
        }

        // Alarm and error rows are keyed by the plain device id, unlike the MD5-keyed CAN rows,
        // and use the environment-prefixed table.
        HbasePage page = getPage(did, startTime, endTime, reverse, pageSize, showColumns, startRowKey, environment.getValue() + alarmTableName, alarmTableFamilyName, rowFilterRegexString);
        return page;
    }

    /**
     * 获取里程异常
     *
     * @param did
     * @param startTime
     * @param endTime
     * @param reverse
     * @param pageSize
     * @param showColumns
     * @param startRowKey
     * @return
     */
    @Override
    public HbasePage getErrorMileage(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey) {
        // Same paging as getAlarm over the mileage family of the environment's error table,
        // without a row-key regex.
        HbasePage page = getPage(did, startTime, endTime, reverse, pageSize, showColumns, startRowKey, environment.getValue() + errorTableName, errorTableMileageFamilyName, null);
        return page;
    }

    /**
     * 获取位置异常
     *
     * @return
     */
    @Override
    public HbasePage getErrorLocation(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey) {
        // Same paging over the location family of the environment's error table.
        HbasePage page = getPage(did, startTime, endTime, reverse, pageSize, showColumns, startRowKey, environment.getValue() + errorTableName, errorTableLocationFamilyName, null);
        return page;

    }


    /**
     * 获取历史行程
     *
     * @param environment
     * @param did
     * @param day
     * @return
     */
    @Override
    public List<Journey> getJourney(Environment environment, String did, String day) {

        // A blank day returns an empty list; day is expected as yyyyMMdd, since it is compared
        // with today's date and placed into row keys.
        List<Journey> jl = new ArrayList<Journey>();
        if (StrUtil.isNotBlank(day)) {
            // Today's journeys come only from Redis route keys, never from HBase, and nothing is
            // stored for today.
            if (day.equals(DateUtil.format(new Date(), "yyyyMMdd"))) {
                // The pattern ne:route:<did>:<today>* matches every route key of the device for
                // today; mget then returns the values in key order.
                List<String> keys = redisClusterService.keys("ne:route:" + did + ":" + DateUtil.format(new Date(), "yyyyMMdd") + "*");
                List<String> routes = mget(keys);
                if (routes != null && routes.size() > 0) {

                    for (String v : routes) {
                        try {
                            // A route value holds four underscore-separated parts: start time,
                            // start mileage, end time, end mileage. For "s_100.0_e_112.5" the
                            // journey runs from s to e with mileage 12.5. Values with too few
                            // parts or non-numeric mileage are logged and skipped.
                            String[] jou = v.split("_");

                            Journey journey = new Journey();
                            journey.setStartTime(jou[0]);
                            journey.setEndTime(jou[2]);
                            journey.setMileage(Double.parseDouble(jou[3]) - Double.parseDouble(jou[1]));
                            jl.add(journey);
                        } catch (Exception e) {
                            log.info("error data :" + v);
                        }

                    }
                }
                return jl;
            }

            // Past days are read from the journey table's <did>_<day> row; only when it is missing
            // are journeys rebuilt from CAN rows and, if any are found, written back, so later
            // calls take the stored path.
            String rowKey = did + "_" + day;
            Map<String, Object> res = hbaseService.get("journey", "ne", rowKey);
            if (res == null) {
                List<String[]> filterList = new ArrayList<>();
                String[] gpsFilter = new String[]{"2601", "=", "0", "1"};
                filterList.add(gpsFilter);
                // CAN rows for the day are keyed by the MD5 of the did, from <day>000000 to
                // <day>235959, at most 100000 rows, with a filter array on 2601 passed to the
                // scan.
                String startRowKey = md5(did) + "_" + day + "000000";
                String endRowKey = md5(did) + "_" + day + "235959";
                List<Map<String, Object>> canlist = hbaseService.scan(canTableName, canTableFamilyName, startRowKey, endRowKey, null, false, 100000, Arrays.asList("3040", "2204", "3014", "2602", "2603", "2201", "3020", "2601","2205","2957","2958"), filterList);
                //这里做行程计算，

                List<Map<String, String>> journeyList = new ArrayList<Map<String, String>>();
                List<List<Map<String, String>>> journeyInfoList = new ArrayList<List<Map<String, String>>>();
                String startTimeFlag = null;
                List<Map<String, String>> journeyInfo = null;
                for (Map<String, Object> row : canlist) {
                    Map can = (Map) row.get("can");
                    // acc is column 2201, or 3020 when 2201 is blank; speed likewise prefers 3040
                    // over 2204. Only the exact string "1" counts as acc on.
                    String acc = StrUtil.blankToDefault(can.getOrDefault("2201", "").toString(), can.getOrDefault("3020", "").toString());
                    System.out.println(acc);
                    String speed = StrUtil.blankToDefault(can.getOrDefault("3040", "").toString(), can.getOrDefault("2204", "").toString());
                    String totalMileage = can.getOrDefault("2205", "0").toString();//总里程
                    // Rows are walked in key order: the first acc-on row opens a journey at its
                    // 3014 time, later acc-on rows fall to the else branch as points, and the
                    // first acc-off row is appended and closes the journey. Acc-off rows with no
                    // open journey are dropped. E.g. acc 0,1,1,0,0,1 gives one journey from row 2
                    // to row 4 with three points, and an open one from row 6.
                    if (startTimeFlag == null && acc.equals("1")) {
                        startTimeFlag = can.getOrDefault("3014", "").toString();
                        journeyInfo = new ArrayList<Map<String, String>>();
                        journeyInfo.add(new HashMap<String, String>() {{
                            put("2602", can.getOrDefault("2602", "").toString());
                            put("2603", can.getOrDefault("2603", "").toString());
                            put("3014", can.getOrDefault("3014", "").toString());
                            put("3012", can.getOrDefault("3012", "").toString());
                            put("2305", can.getOrDefault("2305", "").toString());
                            put("2957", can.getOrDefault("2957", "0").toString());
                            put("2958", can.getOrDefault("2958", "0").toString());
                            put("2205", totalMileage);
                            put("speed", speed);
                        }});
                    } else if (startTimeFlag != null && !acc.equals("1")) {

                        journeyInfo.add(new HashMap<String, String>() {{
                            put("2602", can.getOrDefault("2602", "").toString());
                            put("2603", can.getOrDefault("2603", "").toString());
                            put("3014", can.getOrDefault("3014", "").toString());
                            put("3012", can.getOrDefault("3012", "").toString());
                            put("2305", can.getOrDefault("2305", "").toString());
                            put("2957", can.getOrDefault("2957", "0").toString());
                            put("2958", can.getOrDefault("2958", "0").toString());
                            put("2205", totalMileage);
                            put("speed", speed);
                        }});
                        // journeyInfoList and journeyList grow together, so index i of one matches
                        // index i of the other, which getCanHis relies on when it picks points by
                        // index.
                        journeyInfoList.add(journeyInfo);
                        Map<String, String> journeyMap = new HashMap<>();

                        journeyMap.put("startTime", startTimeFlag);
                        journeyMap.put("endTime", can.getOrDefault("3014", "").toString());
                        journeyMap.put("pointCount", String.valueOf(journeyInfo.size()));
                        // no is the journey's 1-based position; the end-of-day journey below is
                        // written without it.
                        journeyMap.put("no", String.valueOf(journeyList.size() + 1));

                        journeyList.add(journeyMap);

                        // Mileage is not set here or on the stored path; only the Redis route path
                        // for today computes it.
                        Journey journey = new Journey();

                        journey.setStartTime(startTimeFlag);
                        journey.setEndTime(can.getOrDefault("3014", "").toString());

                        jl.add(journey);
                        // Clearing both lets the next acc-on row start a fresh journey.
                        startTimeFlag = null;
                        journeyInfo = null;
                    } else {
                        if (journeyInfo != null) {
                            journeyInfo.add(new HashMap<String, String>() {{
                                put("2602", can.getOrDefault("2602", "").toString());
                                put("2603", can.getOrDefault("2603", "").toString());
                                put("3014", can.getOrDefault("3014", "").toString());
                                put("3012", can.getOrDefault("3012", "").toString());
                                put("2305", can.getOrDefault("2305", "").toString());
                                put("2957", can.getOrDefault("2957", "0").toString());
                                put("2958", can.getOrDefault("2958", "0").toString());
                                put("2205", totalMileage);
                                put("speed", speed);
                            }});
                        }
                    }
                }

                // A journey still open after the last row is closed at the end of its start day,
                // 235959 in yyyyMMddHHmmss form.
                if (startTimeFlag != null) {
                    journeyInfoList.add(journeyInfo);

                    Map<String, String> journeyMap = new HashMap<>();
                    journeyMap.put("startTime", startTimeFlag);
                    journeyMap.put("endTime", DateUtil.endOfDay(DateUtil.parse(startTimeFlag, "yyyyMMddHHmmss")).toString("yyyyMMddHHmmss"));
                    journeyMap.put("pointCount", String.valueOf(journeyInfo.size()));
                    journeyList.add(journeyMap);

                    Journey journey = new Journey();
                    journey.setEndTime(DateUtil.endOfDay(DateUtil.parse(startTimeFlag, "yyyyMMddHHmmss")).toString("yyyyMMddHHmmss"));
                    journey.setStartTime(startTimeFlag);
                    jl.add(journey);
                }


                // The stored row holds both lists as JSON under the journey and journeyInfo
                // columns with rowKey <did>_<day>; days with no journey are not written, so they
                // are rebuilt from CAN rows on every call.
                if (CollUtil.isNotEmpty(journeyList)) {
                    List<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put("journey", JSON.toJSONString(journeyList));
                    map.put("journeyInfo", JSON.toJSONString(journeyInfoList));
                    map.put("rowKey", rowKey);
                    list.add(map);
                    hbaseService.put("journey", "ne", list);
                }

            } else {
                // Stored path: only start and end times are copied from each journey entry.
                Map ne = (Map) res.get("ne");
                Object jlist = ne.get("journey");
                List<Map> arr = JSONArray.parseArray(jlist.toString(), Map.class);
                arr.forEach(m -> {
                    Journey j = new Journey();
                    j.setStartTime(m.get("startTime").toString());
                    j.setEndTime(m.get("endTime").toString());
                    jl.add(j);
                });
            }
        }
        return jl;
    }


    /**
     * 总CAN数 不对pageSize做限制
     *
     * @param environment
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds900", key = "#root.methodName+#root.args")
    @Override
    public Long getTotalCan(Environment environment, String did, String startTime, String endTime) {

        // Same MD5 row-key prefix as getCan, but counted in the environment-prefixed CAN table.
        // The result is cached in timeToLiveSeconds900, keyed by method name plus arguments, so
        // repeated calls can return an earlier count.
        String md5 = "";
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(did.getBytes());
            md5 = ByteUtils.getHexByteString(bytes).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            log.error("md5加密失败:" + did);
        }
        return getTotal(md5, startTime, endTime, environment.getValue() + canTableName, canTableFamilyName, null);
    }

    /**
     * Counts rows from did_startTime through did_endTime inclusive, keeping only rows that pass
     * the 2601 filter and, when one is given, whose key matches the row-key regex.
     */
    private Long getTotal(String did, String startTime, String endTime, String tableName, String familyName, String rowFilterRegexString) {
        // The default bounds <did>_ to <did>_~ cover every key with this prefix, since '~' sorts
        // after the digits, letters and '_' used in these keys.
        String startRow = did + "_";

        String stopRow = did + "_~";

        List<String[]> filterList = new ArrayList<>();
        String[] latFilter = new String[]{"2601", ">=", "0", "1"};
        filterList.add(latFilter);
        if (rowFilterRegexString != null) {
            filterList.add(new String[]{"RowFilter", rowFilterRegexString});
        }

        if (StrUtil.isNotBlank(startTime)) {

            startRow = did + "_" + startTime;

        }
        if (StrUtil.isNotBlank(endTime)) {
            // '!' sorts below digits, letters and '_', so the stop row <did>_<endTime>! falls just
            // after <did>_<endTime> itself and before any key that continues endTime with such
            // characters.
            stopRow = did + "_" + endTime + "!";
        }
        return hbaseService.rowCount(tableName, familyName, startRow, stopRow, filterList);
    }

    /**
     * 获取报警总数
     *
     * @param did
     * @param startTime
     * @param endTime
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds900", key = "#root.methodName+#root.args")
    @Override
    public Long getTotalAlarm(Environment environment, String did, String startTime, String endTime, String codeExpr) {
        // Builds the same row-key regex as getAlarm, then counts over the range getTotal derives
        // from the two times.
        String rowFilterRegexString = null;
        if (StrUtil.isNotBlank(codeExpr)) {
            rowFilterRegexString = "^" + did + "_\\d{14}_" + codeExpr + "$";
        } else {
            rowFilterRegexString = "^" + did + "_\\d{14}_[a-zA-Z0-9]{19}$";
        }
        Long total = getTotal(did, startTime, endTime, environment.getValue() + alarmTableName, alarmTableFamilyName, rowFilterRegexString);
        return total;

    }

    @Override
    public List<Flag> getTodayFlag(Environment environment, List<String> didList) {
        // Delegates with returnJourney false.
        return getTodayFlag(environment, didList, false);
    }

    @Override
    public List<Flag> getTodayFlag(Environment environment, List<String> didList, Boolean returnJourney) {
        // Flags are keyed by did in a HashMap, so duplicates in didList collapse to one Flag and
        // the returned list follows hash order rather than didList; null ids are skipped.
        Map<String, Flag> map = new HashMap<String, Flag>();
        log.info("getFlag_today:>>>>>>>>>>>>>>>>>>>{}", didList.size());
        if (CollectionUtil.isNotEmpty(didList)) {
            didList.forEach(did -> {
                if (did != null) {
                    Flag f = new Flag();
                    f.setDid(did);
                    f.setTotalMileage(0.0);
                    f.setTotalCharge(0L);
                    f.setSumMileage(0.0);
                    f.setSumAlarm(0L);
                    f.setSumCharge(0L);
                    f.setSumChargeTime(0L);
                    f.setSumRunTime(0L);
                    f.setSumEnergy(0D);
                    f.setSumElectricQuantity(0D);
                    map.put(did, f);
                }
            });
            // Reads today's day table; only devices with a day row get a realtime key below, so
            // devices without one keep zeros and no position.
            String tableName = dayTableName;
            List<Day> dl = dayService.selectExcludeJourneyList(tableName, didList);
            List<String> keylist = new ArrayList<String>();
            if (dl.size() > 0) {
                for (int i = 0; i < dl.size(); i++) {
                    Day day = dl.get(i);
                    String did = day.getDid();
                    keylist.add("ne:realtime:" + did);
                    Flag flag = map.get(did);
                    if (day.getTotalMileage() != null) {
                        flag.setTotalMileage(day.getTotalMileage());
                    }
                    if (day.getLastCharge() != null) {
                        flag.setTotalCharge((long) day.getLastCharge().intValue());
                    }
                    if (day.getMileage() != null) {
                        flag.setSumMileage(day.getMileage());
                    }
                    if (day.getAlarm() != null) {
                        flag.setSumAlarm((long) day.getAlarm().intValue());
                    }
                    if (day.getCharge() != null) {
                        flag.setSumCharge((long) day.getCharge().intValue());
                    }
                    if (day.getChargeTime() != null) {
                        flag.setSumChargeTime((long) day.getChargeTime().intValue());
                    }
                    if (day.getRunTime() != null) {
                        flag.setSumRunTime((long) day.getRunTime().intValue());
                    }
                    if (day.getEnergy() != null) {
                        flag.setSumEnergy(day.getEnergy());
                    }
                    if (day.getElectricQuantity() != null) {
                        flag.setSumElectricQuantity(day.getElectricQuantity());
                    }
                    map.put(did, flag);
                }
            }
            // mget_list is called once with every key; values are matched back to flags through
            // the did inside each JSON snapshot, not by position.
            List<String> vl = redisClusterService.mget_list(keylist);
            vl.forEach(ss -> {
                if (StrUtil.isNotBlank(ss)) {
                    Map<String, String> m = JSON.parseObject(ss, Map.class);
                    if (m == null) {
                        System.out.println(ss);
                        return;
                    }
                    String did = m.get("did");
                    Flag flag = map.get(did);

                    String _totalMileage = m.get("2205");
                    if (StrUtil.isNotBlank(_totalMileage)) {
                        // Realtime values take precedence: 2205 overwrites the day row's
                        // totalMileage and 3035 its totalCharge, and position, address and gpsTime
                        // are copied when not blank.
                        flag.setTotalMileage(new Double(_totalMileage));
                    }
                    String _chargingTimes = m.get("3035");
                    if (StrUtil.isNotBlank(_chargingTimes)) {
                        flag.setTotalCharge(Long.parseLong(_chargingTimes));
                    }
                    String lon = m.get("2602");
                    if (StrUtil.isNotBlank(lon)) {
                        flag.setLon(lon);
                    }
                    String lat = m.get("2603");
                    if (StrUtil.isNotBlank(lat)) {
                        flag.setLat(lat);
                    }

                    String address = m.get("GPSAddress");
                    if (StrUtil.isNotBlank(address)) {
                        flag.setAddress(address);
                    }
                    String gpsTime = m.get("3014");
                    if (StrUtil.isNotBlank(gpsTime)) {
                        flag.setGpsTime(gpsTime);
                    }
                    map.put(did, flag);
                }
            });

        }
        return new ArrayList<Flag>(map.values());
    }

    /**
     * Uses only the Redis snapshots; unlike getTodayFlag, no day table is read.
     */
    public List<Flag> getLastFlag(Environment environment, List<String> didList) {
        return getLastFlagRedis(environment, didList);
    }

    public List<Flag> getLastFlagRedis(Environment environment, List<String> didList) {
        List<Flag> list = new ArrayList<Flag>();
        List<String> vl = getListByKeys("ne:realtime:", didList);
        // Values come back aligned with didList through getListByKeys; ids with a blank or
        // unparsable snapshot, or a snapshot lacking did, produce no Flag, so the result can be
        // shorter than didList.
        for (int i = 0; i < vl.size(); i++) {
            String v = vl.get(i);
            if (StrUtil.isNotBlank(v)) {//redis有最后位置记录
                Flag flag = new Flag();
                Map<String, String> m = JSON.parseObject(v, Map.class);
                if (m == null) {
                    continue;
                }

                String did = m.get("did");
                if (StrUtil.isNotBlank(did)) {
                    flag.setDid(did);

                    String _totalMileage = m.get("2205");
                    if (StrUtil.isNotBlank(_totalMileage)) {
                        flag.setTotalMileage(new Double(_totalMileage));
                    }

                    String lon = m.get("2602");
                    if (StrUtil.isNotBlank(lon)) {
                        flag.setLon(lon);
                    }

                    String lat = m.get("2603");
                    if (StrUtil.isNotBlank(lat)) {
                        flag.setLat(lat);
                    }

                    String gpsTime = m.get("3014");
                    if (StrUtil.isNotBlank(gpsTime)) {
                        flag.setGpsTime(gpsTime);
                    }
                    // 2958 is stored as longitude and 2957 as latitude, each "0" when absent, next
                    // to lon and lat taken from 2602 and 2603.
                    String longitude = m.getOrDefault("2958", "0");
                    flag.setLongitude(longitude);

                    String latitude = m.getOrDefault("2957", "0");
                    flag.setLatitude(latitude);


                    list.add(flag);
                }
            }
        }
        return list;
    }


    /**
     * Delegates to getTodayFlag, so it reads today's day table plus realtime snapshots.
     */
    public List<Flag> getLastFlag(Environment environment, List<String> didList, Boolean returnJourney) {
        return getTodayFlag(environment, didList, returnJourney);
    }

    /**
     * 获取日度统计信息
     *
     * @param didList
     * @param time
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds900", key = "#root.methodName+#root.args")
    @Override
    public List<Flag> getFlag(Environment environment, List<String> didList, String time) {
        // Single-day form: returns null, not an empty list, when didList is empty or time is
        // blank; otherwise the range form with start and end both equal to time.
        log.info("getFlag:>>>>>>>>>>>>>>>>>>>{}", didList.size());
        if (CollectionUtil.isNotEmpty(didList) && StrUtil.isNotBlank(time)) {
            return getFlag(environment, didList, time, time);
        }
        return null;

    }

    @Override
    public List<Flag> getFlag(Environment environment, List<String> didList, String startTime, String endTime) {
        // One zeroed Flag per id is built on pool threads behind a latch, so list order follows
        // task completion, not didList.
        List<Flag> l = Collections.synchronizedList(new ArrayList<Flag>(didList.size()));
        CountDownLatch cdl = ThreadUtil.newCountDownLatch(didList.size());
        if (CollectionUtil.isNotEmpty(didList)) {
            didList.forEach(did -> ThreadUtil.execute(() -> {
                try {
                    Flag f = new Flag();
                    f.setDid(did);
                    f.setSumMileage(0.0);
                    f.setSumAlarm(0L);
                    f.setSumCharge(0L);
                    f.setSumChargeTime(0L);
                    f.setSumRunTime(0L);
                    f.setSumEnergy(0D);
                    f.setSumElectricQuantity(0D);
                    f.setTotalMileage(0.0);
                    l.add(f);
                } finally {
                    cdl.countDown();
                }

            }));
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            DateTime cd = DateUtil.date();
            DateTime d = DateUtil.parse(startTime, "yyyyMMdd");
            DateTime d2 = DateUtil.parse(endTime, "yyyyMMdd");
            // x is the number of whole days between the two dates, so the loop runs x + 1 times:
            // equal dates give one day, dates two days apart give three. Both strings must be
            // yyyyMMdd.
            long x = DateUtil.betweenDay(d, d2, true);
            MyExecutorCompletionService cs = new MyExecutorCompletionService(GlobalThreadPool.getExecutor());
            for (int i = 0; i <= x; i++) {
                // 当天用 day 表，其它日期用按日分表
                String tableName = dayTableName;
                // Today's rows live in the day table and other days in day_<yyyyMMdd>; e.g. a
                // range ending today reads dated tables for the earlier days and day for the last
                // one.
                if (!cd.toString("yyyyMMdd").equals(d.toString("yyyyMMdd"))) {
                    tableName = tableName + "_" + d.toString("yyyyMMdd");
                }
                // The lambda needs an effectively final copy, because tableName changes on each
                // iteration.
                final String finalTableName = tableName;

                // Each day becomes a separate task on hutool's global pool, and all tasks update
                // the same Flag objects in l.
                cs.submit(() -> {

                    List<Day> dl = dayService.selectExcludeJourneyList(finalTableName, didList);

                    if (CollectionUtil.isNotEmpty(dl)) {
                        l.forEach(flag -> {
                            for (int i1 = 0; i1 < dl.size(); i1++) {
                                Day day = dl.get(i1);
                                // Each flag scans the day rows for its did; sums are added day by
                                // day, while totalMileage takes the value from whichever day task
                                // updates that flag last.
                                if (!flag.getDid().equals(day.getDid())) {
                                    continue;
                                }
                                if (day.getMileage() != null) {
                                    flag.setSumMileage(NumberUtil.add(flag.getSumMileage(), day.getMileage()));
                                }
                                if (day.getAlarm() != null) {
                                    flag.setSumAlarm(flag.getSumAlarm() + day.getAlarm().intValue());
                                }
                                if (day.getCharge() != null) {
                                    flag.setSumCharge(flag.getSumCharge() + day.getCharge().intValue());
                                }
                                if (day.getChargeTime() != null) {
                                    flag.setSumChargeTime(flag.getSumChargeTime() + day.getChargeTime().intValue());
                                }
                                if (day.getRunTime() != null) {
                                    flag.setSumRunTime(flag.getSumRunTime() + day.getRunTime().intValue());
                                }
                                if (day.getEnergy() != null) {
                                    flag.setSumEnergy(NumberUtil.add(flag.getSumEnergy(), day.getEnergy()));
                                }
                                if (day.getElectricQuantity() != null) {
                                    flag.setSumElectricQuantity(NumberUtil.add(flag.getSumElectricQuantity(), day.getElectricQuantity()));
                                }
                                if (day.getTotalMileage() != null) {
                                    flag.setTotalMileage(day.getTotalMileage());
                                }
                                // The matched row is removed, so later flags scan fewer rows and
                                // each day row is applied to at most one flag.
                                dl.remove(i1);
                                break;
                            }
                        });
                    }
                    return true;
                });
                d = DateUtil.offsetDay(d, 1);
            }
            // Results of the day tasks are collected through cs.takeAll() before l is returned.
            cs.takeAll();
        }
        return l;
    }

    @Override
    public Set<Flag> getFlagAlone(Environment environment, List<String> didList, String startTime, String endTime) {
        // Sequential form of getFlag: days are processed one after another on the calling thread
        // with a three-second pause after each, so a ten-day range takes at least thirty seconds;
        // the flags are returned as a HashSet.
        Map<String, Flag> map = new HashMap<String, Flag>();

        if (CollectionUtil.isNotEmpty(didList)) {
            didList.forEach(did -> {
                Flag f = new Flag();
                f.setDid(did);
                f.setSumMileage(0.0);
                f.setSumAlarm(0L);
                f.setSumCharge(0L);
                f.setSumChargeTime(0L);
                f.setSumRunTime(0L);
                f.setSumEnergy(0D);
                f.setSumElectricQuantity(0D);
                f.setTotalMileage(0.0);
                map.put(did, f);
            });

            DateTime cd = DateUtil.date();
            DateTime d = DateUtil.parse(startTime, "yyyyMMdd");
            DateTime d2 = DateUtil.parse(endTime, "yyyyMMdd");
            long x = DateUtil.betweenDay(d, d2, true);
            for (int i = 0; i <= x; i++) {
                // 当天用 day 表，其它日期用按日分表
                String tableName = dayTableName;
                if (!cd.toString("yyyyMMdd").equals(d.toString("yyyyMMdd"))) {
                    tableName = tableName + "_" + d.toString("yyyyMMdd");
                }
                final String finalTableName = tableName;
                try {
                    // The pause follows every day, the last one included.
                    flagStatistics(map, didList, finalTableName);
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                d = DateUtil.offsetDay(d, 1);
            }
        }
        return new HashSet<Flag>(map.values());
    }

    /**
     * Adds one day table's rows into the flags keyed by did; rows whose did has no flag in the map
     * are ignored, and a did with several rows in the table is added once per row.
     */
    public void flagStatistics(Map<String, Flag> map, List<String> didList, String finalTableName) {
        List<Day> dl = dayService.selectExcludeJourneyList(finalTableName, didList);
        if (CollectionUtil.isNotEmpty(dl)) {
            Flag flag;
            for (int i = 0; i < dl.size(); i++) {
                Day day = dl.get(i);
                flag = map.get(day.getDid());
                if (day != null && flag != null) {
                    if (day.getMileage() != null) {
                        flag.setSumMileage(NumberUtil.add(flag.getSumMileage(), day.getMileage()));
                    }
                    if (day.getAlarm() != null) {
                        flag.setSumAlarm(flag.getSumAlarm() + day.getAlarm().intValue());
                    }
                    if (day.getCharge() != null) {
                        flag.setSumCharge(flag.getSumCharge() + day.getCharge().intValue());
                    }
                    if (day.getChargeTime() != null) {
                        flag.setSumChargeTime(flag.getSumChargeTime() + day.getChargeTime().intValue());
                    }
                    if (day.getRunTime() != null) {
                        flag.setSumRunTime(flag.getSumRunTime() + day.getRunTime().intValue());
                    }
                    if (day.getEnergy() != null) {
                        flag.setSumEnergy(NumberUtil.add(flag.getSumEnergy(), day.getEnergy()));
                    }
                    if (day.getElectricQuantity() != null) {
                        flag.setSumElectricQuantity(NumberUtil.add(flag.getSumElectricQuantity(), day.getElectricQuantity()));
                    }
                    if (day.getTotalMileage() != null) {
                        flag.setTotalMileage(day.getTotalMileage());
                    }
                    map.put(day.getDid(), flag);
                }
            }
        }
        dl = null;
    }

    /**
     * 获取历史日度、月度、年度统计　总
     *
     * @param environment
     * @param didList
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds3600", key = "#root.methodName+#root.args")
    @Override
    public List<Flag> getStatistics(Environment environment, List<String> didList) {
        // Builds one zeroed Flag per id on pool threads, then overwrites totals from
        // statisticsService and overlays realtime snapshot values.
        CountDownLatch cdl = ThreadUtil.newCountDownLatch(didList.size());
        List<Flag> l = Collections.synchronizedList(new ArrayList<>());
        if (CollectionUtil.isNotEmpty(didList)) {
            didList.forEach(did -> {
                ThreadUtil.execute(() -> {
                    try {
                        Flag f = new Flag();
                        f.setDid(did);
                        f.setTotalMileage(0.0);
                        f.setTotalCharge(0L);
                        f.setSumMileage(0.0);
                        f.setSumAlarm(0L);
                        f.setSumCharge(0L);
                        f.setSumChargeTime(0L);
                        f.setSumRunTime(0L);
                        f.setSumEnergy(0D);
                        f.setSumElectricQuantity(0D);
                        l.add(f);
                    } finally {
                        cdl.countDown();
                    }

                });
            });
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Lifetime rows are assigned, not added: each matching Statistics row replaces the
            // zeros, and the matched row is removed so each row serves at most one flag.
            List<Statistics> sl = statisticsService.select(didList);
            if (CollectionUtil.isNotEmpty(sl)) {
                l.forEach(flag -> {
                    for (int i = 0; i < sl.size(); i++) {
                        Statistics s = sl.get(i);
                        if (!flag.getDid().equals(s.getDid())) {
                            continue;
                        }
                        if (s.getMileage() != null) {
                            flag.setSumMileage(s.getMileage());
                        }
                        if (s.getAlarm() != null) {
                            flag.setSumAlarm(s.getAlarm().longValue());
                        }
                        if (s.getCharge() != null) {
                            flag.setSumCharge(s.getCharge().longValue());
                        }
                        if (s.getChargeTime() != null) {
                            flag.setSumChargeTime(s.getChargeTime().longValue());
                        }
                        if (s.getRunTime() != null) {
                            flag.setSumRunTime(s.getRunTime().longValue());
                        }
                        if (s.getEnergy() != null) {
                            flag.setSumEnergy(s.getEnergy());
                        }
                        if (s.getElectricQuantity() != null) {
                            flag.setSumElectricQuantity(s.getElectricQuantity());
                        }
                        if (s.getRunDays() != null) {
                            flag.setSumRunDays(s.getRunDays().intValue());
                        }
                        if (s.getStopDays() != null) {
                            flag.setSumStopDays(s.getStopDays().intValue());
                        }
                        if (s.getTotalMileage() != null) {
                            flag.setTotalMileage(s.getTotalMileage());
                        }
                        sl.remove(i);
                        break;
                    }
                });
            }
            //下面获取最新的总里程，总充电次数，坐标
            List<String> keyList = Collections.synchronizedList(new ArrayList<>());
            // keyList is filled on pool threads, so its order can differ from l; vl.get(i) still
            // belongs to keyList.get(i), which is why the flag is looked up by did rather than
            // taken as l.get(i).
            CountDownLatch cdl2 = ThreadUtil.newCountDownLatch(l.size());
            l.forEach(flag -> {
                ThreadUtil.execute(() -> {
                    try {
                        keyList.add(flag.getDid());
                    } finally {
                        cdl2.countDown();
                    }
                });
            });
            try {
                cdl2.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<String> vl = getListByKeys("ne:realtime:", keyList);
            for (int i = 0; i < l.size(); i++) {
                String v = vl.get(i);
                if (StrUtil.isNotBlank(v)) {
                    String did = keyList.get(i);
                    Flag flag = l.stream().filter(f -> f.getDid().equals(did)).findFirst().get();
                    Map<String, String> m = JSON.parseObject(v, Map.class);
                    // Same overlay as getTodayFlag: 2205 and 3035 replace totalMileage and
                    // totalCharge, and position, address and gpsTime are copied when not blank.
                    String _totalMileage = m.get("2205");
                    if (StrUtil.isNotBlank(_totalMileage)) {
                        flag.setTotalMileage(new Double(_totalMileage));
                    }
                    String _chargingTimes = m.get("3035");
                    if (StrUtil.isNotBlank(_chargingTimes)) {
                        flag.setTotalCharge(Long.parseLong(_chargingTimes));
                    }
                    String lon = m.get("2602");
                    if (StrUtil.isNotBlank(lon)) {
                        flag.setLon(lon);
                    }
                    String lat = m.get("2603");
                    if (StrUtil.isNotBlank(lat)) {
                        flag.setLat(lat);
                    }

                    String address = m.get("GPSAddress");
                    if (StrUtil.isNotBlank(address)) {
                        flag.setAddress(address);
                    }
                    String gpsTime = m.get("3014");
                    if (StrUtil.isNotBlank(gpsTime)) {
                        flag.setGpsTime(gpsTime);
                    }
                }
            }
        }
        return l;
    }

    /**
     * 获取历史日度、月度、年度统计　月
     *
     * @param environment
     * @param didList
     * @param month       201806
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds3600", key = "#root.methodName+#root.args")
    @Override
    public List<Flag> getMonthStatistics(Environment environment, List<String> didList, String month) {
        // An empty didList or blank month gives an empty list; month is yyyyMM and names the table
        // month_<yyyyMM>.
        CountDownLatch cdl = ThreadUtil.newCountDownLatch(didList.size());
        List<Flag> l = Collections.synchronizedList(new ArrayList<Flag>());

        if (CollectionUtil.isNotEmpty(didList) && StrUtil.isNotBlank(month)) {
            didList.forEach(did -> {
                ThreadUtil.execute(() -> {
                    try {
                        Flag f = new Flag();
                        f.setDid(did);
                        f.setSumMileage(0.0);
                        f.setSumAlarm(0L);
                        f.setSumCharge(0L);
                        f.setSumChargeTime(0L);
                        f.setSumRunTime(0L);
                        f.setSumEnergy(0D);
                        f.setSumElectricQuantity(0D);
                        f.setTotalMileage(0.0);
                        l.add(f);
                    } finally {
                        cdl.countDown();
                    }
                });
            });
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String tableName = "month" + "_" + month;
            // createTable runs on every call, with the same name that select then reads.
            monthService.createTable(tableName);
            List<Month> ml = monthService.select(tableName, didList);
            l.forEach(flag -> {
                for (int i = 0; i < ml.size(); i++) {
                    Month m = ml.get(i);
                    if (!flag.getDid().equals(m.getDid())) {
                        continue;
                    }
                    // Monthly values are assigned directly, not summed, because one Month row
                    // already covers the month; the matched row is then removed.
                    if (m.getMileage() != null) {
                        flag.setSumMileage(m.getMileage());
                    }
                    if (m.getAlarm() != null) {
                        flag.setSumAlarm(m.getAlarm());
                    }
                    if (m.getCharge() != null) {
                        flag.setSumCharge(m.getCharge());
                    }
                    if (m.getChargeTime() != null) {
                        flag.setSumChargeTime(m.getChargeTime());
                    }
                    if (m.getRunTime() != null) {
                        flag.setSumRunTime(m.getRunTime());
                    }
                    if (m.getEnergy() != null) {
                        flag.setSumEnergy(m.getEnergy());
                    }
                    if (m.getElectricQuantity() != null) {
                        flag.setSumElectricQuantity(m.getElectricQuantity());
                    }
                    if (m.getRunDays() != null) {
                        flag.setSumRunDays(m.getRunDays().intValue());
                    }
                    if (m.getStopDays() != null) {
                        flag.setSumStopDays(m.getStopDays().intValue());
                    }
                    if (m.getTotalMileage() != null) {
                        flag.setTotalMileage(m.getTotalMileage());
                    }
                    ml.remove(i);
                    break;
                }
            });
        }
        return l;
    }

    /**
     * 获取历史日度、月度、年度统计　年
     *
     * @param environment
     * @param didList
     * @param year        2018
     * @return
     */
    @Cacheable(cacheNames = "timeToLiveSeconds3600", key = "#root.methodName+#root.args")
    @Override
    public List<List<Flag>> getYearStatistics(Environment environment, List<String> didList, String year) {
        // The result holds one inner list per did, each with twelve entries in month order,
        // January first; the outer order follows the HashMap of dids.
        List<List<Flag>> l = Collections.synchronizedList(new ArrayList<List<Flag>>(didList.size()));
        Map<String, Map<Integer, Flag>> map = new HashMap<String, Map<Integer, Flag>>(didList.size());
        didList.forEach(did -> {
            map.put(did, new HashMap<Integer, Flag>());
        });
        for (int i = 1; i <= 12; i++) {
            String MM;
            // Month numbers are zero-padded to two digits, so i = 3 gives "03" and the table
            // month_<year>03.
            if (i < 10) {
                MM = "0" + i;
            } else {
                MM = "" + i;
            }
            final int finalI = i;

            // Twelve separate getMonthStatistics calls, one per month, each reading its own month
            // table.
            List<Flag> fl = getMonthStatistics(environment, didList, year + MM);
            if (CollectionUtil.isNotEmpty(fl)) {
                fl.forEach(flag -> {
                    map.get(flag.getDid()).put(finalI, flag);
                });
            }
        }
        map.forEach((did, integerFlagMap) -> {
            List<Flag> fl = new ArrayList<Flag>();
            for (int i = 1; i <= 12; i++) {
                // get(i) yields null for a month that has no flag for this did.
                fl.add(integerFlagMap.get(i));
            }
            l.add(fl);
        });
        return l;
    }

    @Cacheable(cacheNames = "timeToLiveSeconds3600", key = "#root.methodName+#root.args")
    @Override
    public List<ErrorMileage> getErrorMileage(Environment environment, List<String> didList, String time) {

        // time is yyyyMMdd: today reads errorMileageStatus and other days
        // errorMileageStatus_<time>, and a blank time returns an empty list.
        List<ErrorMileage> l = new ArrayList<>();
        if (StrUtil.isNotBlank(time)) {

            String tableName = "errorMileageStatus";
            // 当天用主表，其它日期用按日分表
            if (!DateUtil.date().toString("yyyyMMdd").equals(time)) {
                tableName = tableName + "_" + time;
            }
            errorMileageStatusService.createTable(tableName);
            List<ErrorMileageStatus> el = errorMileageStatusService.select(tableName, didList);
            if (CollectionUtil.isNotEmpty(el)) {
                el.forEach(errorMileageStatus -> {
                    ErrorMileage e = new ErrorMileage();
                    e.setDid(errorMileageStatus.getDid());
                    // The three figures are turned into strings with toString, so a value of 12.5
                    // comes back as "12.5".
                    e.setFirstMileage(errorMileageStatus.getFirstMileage().toString());
                    e.setLastMileage(errorMileageStatus.getLastMileage().toString());
                    e.setMileage(errorMileageStatus.getMileage().toString());
                    l.add(e);
                });
            }
        }
        return l;
    }

    @Override
    public Boolean getErrorMileageJobStatus(Environment environment, String time) {
        // Reports whether the dated table for time holds any row; it always reads the _<time>
        // table, even for today's date.
        List<ErrorMileageStatus> al = errorMileageStatusService.selectTable("errorMileageStatus" + "_" + time);

        if (CollectionUtil.isNotEmpty(al)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public List getCommandLog(Environment environment, String did, String startTime, String endTime) {
        // Row keys are <did>_<time>; the scan runs reversed from <did>_<endTime> down to
        // <did>_<startTime>, so the latest entries come first, at most 1000 rows, with no column
        // list and no filters.
        String didPre = did + "_";
        String startRow = didPre + endTime;//表中以 did_时间 格式存储
        String stopRow = didPre + startTime;
        return hbaseService.scan(environment.getValue() + commandTableName, commandTableFamilyName, startRow, stopRow, null, true, 1000, null, null);
    }

    /**
     * Prefixes every key and fetches through mget, so the result lines up by index with keys; e.g.
     * prefix ne:realtime: and keys [a, b] read ne:realtime:a and ne:realtime:b.
     */
    public List<String> getListByKeys(String prefix, List<String> keys) {
        List<String> list = new ArrayList<String>();
        keys.forEach(k -> {
            list.add(prefix + k);
        });
        return mget(list);
    }

    @SuppressWarnings("unchecked")
    public List<String> mget(List<String> keys) {
        List<CompletableFuture> task = new ArrayList<>();
        // Keys are split into batches of REDISBATCH. Each batch runs asynchronously on the common
        // pool, and the values are appended in batch order, so they stay in key order.
        List<List<String>> ll = CollectionUtil.split(keys, REDISBATCH);
        List<String> values = Collections.synchronizedList(new ArrayList());
        ll.forEach(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> l) {
                // Each batch becomes a CompletableFuture, and task keeps them in batch order,
                // which is the order used when appending values below.
                task.add(CompletableFuture.supplyAsync(() -> redisClusterService.mget_list(l)));
            }
        });
        try {
            // Waits for every batch. If one fails, the exception is printed and each key of a
            // batch without values gets null, so every value keeps its key's index.
            CompletableFuture.allOf(task.toArray(new CompletableFuture[0])).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // Example: 1,200 keys make batches of 500, 500 and 200; if the second batch fails, indexes
        // 500 to 999 are null while the others hold their values.
        for (int i = 0; i < task.size(); i++) {
            // getNow(null) reads each batch without blocking; a batch that failed yields null
            // through exceptionally, as does one still running after an interrupted wait.
            List<String> batch = (List<String>) task.get(i).exceptionally(e -> null).getNow(null);
            values.addAll(batch != null ? batch : Arrays.asList(new String[ll.get(i).size()]));
        }
        return values;
    }

    /**
     * Lowercase hex MD5 of did.getBytes(), which uses the platform default charset; getJourney
     * uses it to build CAN row keys, and an empty string is returned if the MD5 algorithm is
     * unavailable.
     */
    public String md5(String did) {
        String md5 = "";
        try {

            byte[] bytes = MessageDigest.getInstance("MD5").digest(did.getBytes());
            md5 = ByteUtils.getHexByteString(bytes).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            log.error("md5加密失败:" + did);
        }
        return md5;
    }


}
