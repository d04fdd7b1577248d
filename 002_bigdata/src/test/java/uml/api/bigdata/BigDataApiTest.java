/*
 * Integration tests for BigDataApi against stores inherited from ServiceTestBase: Redis through
 * jedis, HBase tables written by hbasePut and read back through StubServer.hbase, and SQL tables
 * created by sql. Each test seeds rows under fresh device ids from uid, so tests share no keys,
 * then checks order, paging keys and derived numbers. Fixed 2024 dates are used where the service
 * reads stored history; today and yesterday are computed where it reads the current day.
 */
package uml.api.bigdata;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import stubs.StubServer;
import uml.api.bigdata.pojo.DeviceOnlineStatus;
import uml.api.bigdata.pojo.Environment;
import uml.api.bigdata.pojo.ErrorMileage;
import uml.api.bigdata.pojo.Flag;
import uml.api.bigdata.pojo.HbasePage;
import uml.api.bigdata.pojo.Journey;
import uml.api.bigdata.util.MD5Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class BigDataApiTest extends ServiceTestBase {

    private static final Environment ENV = Environment.PRODUCTION;

    /**
     * Passed as showColumns, this list and PHONE_COLUMNS make getCan answer from the journey table
     * in canShortcutsReadTheJourneyRow, where nothing is written to can_ne.
     */
    private static final String HIS_COLUMNS = "2602,2603,3014,2204,2305,null,2601";

    /**
     * With this list getCan returns every point of the day's journeys (3), where HIS_COLUMNS gives
     * only the 2 points inside the time window.
     */
    private static final String PHONE_COLUMNS = "2602,2603,3012,2204,3014,3018,2601";

    /**
     * The current date as yyyyMMdd, for keys and table names the service resolves from the clock;
     * a run that crosses midnight can see two different days.
     */
    private static String today() {
        return DateUtil.format(new Date(), "yyyyMMdd");
    }

    private static String yesterday() {
        return DateUtil.format(DateUtil.yesterday(), "yyyyMMdd");
    }

    /**
     * Reads the rowKey entry of each row in page order, so assertions check order as well as
     * membership.
     */
    private static List<String> keys(HbasePage page) {
        return page.getRows().stream().map(row -> (String) row.get("rowKey")).collect(Collectors.toList());
    }

    /**
     * Indexes results by device id so assertions don't depend on the order the service returns
     * them in; a repeated id keeps the last element.
     */
    private static <T> Map<String, T> byDid(List<T> list, Function<T, String> did) {
        Map<String, T> map = new HashMap<>();
        list.forEach(t -> map.put(did.apply(t), t));
        return map;
    }

    @Test
    public void onlineDevicesAreThoseSeenInTheWindow() {
        String on = uid("on"), off = uid("off");
        long now = System.currentTimeMillis();
        // Sorted set ne:session is scored with epoch milliseconds: on is scored now, and off is
        // scored 30 x 60,000 = 1,800,000 ms earlier.
        jedis.zadd("ne:session", now, on);
        jedis.zadd("ne:session", now - 30 * 60_000L, off);
        // The default window excludes a device seen 30 minutes ago. -60 and (-1, type 1) include
        // it, while (-20, type 2) and (-60, type 3) exclude it.
        List<String> online = bigDataApi.getOnlineDeviceList(ENV);
        assertTrue(online.contains(on));
        assertFalse(online.contains(off));
        assertTrue(bigDataApi.getOnlineDeviceList(ENV, -60).contains(off));
        assertTrue(bigDataApi.getOnlineDeviceList(ENV, -1, 1).contains(off));
        assertFalse(bigDataApi.getOnlineDeviceList(ENV, -20, 2).contains(off));
        List<String> seconds = bigDataApi.getOnlineDeviceList(ENV, -60, 3);
        assertTrue(seconds.contains(on));
        assertFalse(seconds.contains(off));
    }

    @Test
    public void onlineStatusPutsOnlineDevicesFirst() {
        String a = uid("a"), b = uid("b"), c = uid("c");
        jedis.zadd("ne:session", System.currentTimeMillis(), b);
        List<String> dids = Arrays.asList(a, b, c);
        // All three overloads must return every id, with the online device b moved ahead of a.
        for (List<DeviceOnlineStatus> s : Arrays.asList(bigDataApi.getDeviceOnlineStatus(ENV, dids),
                bigDataApi.getDeviceOnlineStatus(ENV, -10, dids), bigDataApi.getDeviceOnlineStatus(ENV, -10, 2, dids))) {
            assertEquals(3, s.size());
            assertEquals(b, s.get(0).getDid());
            assertTrue(s.get(0).getOnline());
            assertFalse(s.get(1).getOnline());
            assertFalse(s.get(2).getOnline());
        }
        // With only two ids b still comes first, so the order is not the input order even when
        // only one id precedes it.
        List<DeviceOnlineStatus> two = bigDataApi.getDeviceOnlineStatus(ENV, Arrays.asList(a, b));
        assertEquals(b, two.get(0).getDid());
    }

    /**
     * The hash holds the last time of each device; a time within the window counts as on.
     */
    private void hashStatus(String key, Function<List<String>, Map<Object, Object>> list,
                            BiFunction<Integer, List<String>, List<DeviceOnlineStatus>> status) {
        String old = uid("old"), new1 = uid("new"), new2 = uid("new");
        String now = DateUtil.format(new Date(), "yyyyMMddHHmmss");
        // A 2020 timestamp lies far outside a -10 window, so old counts as off.
        jedis.hset(key, old, "20200101000000");
        jedis.hset(key, new1, now);
        jedis.hset(key, new2, now);
        // The unknown id has no hash field and is dropped: four ids go in and three entries come
        // out, each valued with its stored time.
        Map<Object, Object> found = list.apply(Arrays.asList(old, new1, new2, uid("none")));
        assertEquals(3, found.size());
        assertEquals(now, found.get(new1));
        List<DeviceOnlineStatus> s = status.apply(-10, Arrays.asList(old, new1, new2));
        // old was listed first yet comes back last, behind both online devices.
        assertEquals(old, s.get(2).getDid());
        assertFalse(s.get(2).getOnline());
        assertTrue(s.get(0).getOnline() && s.get(1).getOnline());
        // Ids with no hash entry still get one status each, and both are off.
        List<DeviceOnlineStatus> none = status.apply(-10, Arrays.asList(uid("x"), uid("y")));
        assertEquals(2, none.size());
        assertFalse(none.get(0).getOnline() || none.get(1).getOnline());
    }

    @Test
    public void chargingDevices() {
        // Charging state lives in the hash ne:charge; lockedDevices runs the same checks on
        // ne:lock.
        hashStatus("ne:charge", bigDataApi::getChargeDeviceList, (t, dids) -> bigDataApi.getDeviceChargeStatus(ENV, t, dids));
    }

    @Test
    public void lockedDevices() {
        hashStatus("ne:lock", bigDataApi::getLockDeviceList, (t, dids) -> bigDataApi.getDeviceLockStatus(ENV, t, dids));
    }

    @Test
    public void canPagesCarryTheKeysOfTheirNeighbours() throws Exception {
        String did = uid("can");
        // Row keys are MD5(did)_ followed by a yyyyMMddHHmmss time, so p + "080003" is 08:00:03 on
        // 2024-01-01.
        String p = MD5Util.MD5(did) + "_20240101";
        for (int i = 0; i < 5; i++) {
            hbasePut("can_ne", "can", p + "08000" + i, "2601", "0", "2205", "10" + i, "2602", "116");
        }
        // This sixth row has only column 2205; it never appears on any page and is not counted in
        // nextPageHasMore.
        hbasePut("can_ne", "can", p + "080005", "2205", "105");
        String start = "20240101000000", end = "20240101235959";

        // showColumns "2205" trims each can map to that one column (100 for row 0), and a null
        // startRowKey starts at the beginning of the range.
        HbasePage p1 = bigDataApi.getCan(ENV, did, start, end, false, 2, "2205", null);
        assertEquals(Arrays.asList(p + "080000", p + "080001"), keys(p1));
        assertEquals("100", ((Map) p1.getRows().get(0).get("can")).get("2205"));
        assertEquals(1, ((Map) p1.getRows().get(0).get("can")).size());
        // The next page holds two rows, 080002 and 080003, so nextPageHasMore is 2 and both of its
        // keys are given.
        assertEquals(2, p1.getNextPageHasMore());
        assertEquals(p + "080002", p1.getNextPageFirstRowKey());
        assertEquals(p + "080003", p1.getNextPageLastRowKey());
        assertNull(p1.getPrePageFirstRowKey());

        // Resuming from the previous nextPageFirstRowKey returns that page, and its previous-page
        // keys point back to the first page.
        HbasePage p2 = bigDataApi.getCan(ENV, did, start, end, false, 2, null, p1.getNextPageFirstRowKey());
        assertEquals(Arrays.asList(p + "080002", p + "080003"), keys(p2));
        assertEquals(p + "080000", p2.getPrePageFirstRowKey());
        assertEquals(p + "080001", p2.getPrePageLastRowKey());
        assertEquals(1, p2.getNextPageHasMore());
        assertEquals(p + "080004", p2.getNextPageFirstRowKey());

        // A reverse scan starts from the newest matching row, 080004, and its next page runs from
        // 080002 down to 080001.
        HbasePage r1 = bigDataApi.getCan(ENV, did, start, end, true, 2, null, null);
        assertEquals(Arrays.asList(p + "080004", p + "080003"), keys(r1));
        assertEquals(p + "080002", r1.getNextPageFirstRowKey());
        assertEquals(p + "080001", r1.getNextPageLastRowKey());
        assertNull(r1.getPrePageLastRowKey());

        // In reverse the previous-page keys also follow display order: first 080004, then last
        // 080003.
        HbasePage r2 = bigDataApi.getCan(ENV, did, start, end, true, 2, null, r1.getNextPageFirstRowKey());
        assertEquals(Arrays.asList(p + "080002", p + "080001"), keys(r2));
        assertEquals(p + "080003", r2.getPrePageLastRowKey());
        assertEquals(p + "080004", r2.getPrePageFirstRowKey());
        // Only 080000 is left, so it is both the single remaining row and the nextPageLastRowKey.
        assertEquals(1, r2.getNextPageHasMore());
        assertEquals(p + "080000", r2.getNextPageLastRowKey());

        // A null or empty end time leaves the range open, and both directions still find the 2024
        // rows.
        assertEquals(Arrays.asList(p + "080000", p + "080001"), keys(bigDataApi.getCan(ENV, did, start, null, false, 2, null, null)));
        HbasePage open = bigDataApi.getCan(ENV, did, start, "", true, 2, null, null);
        assertEquals(Arrays.asList(p + "080004", p + "080003"), keys(open));
        assertEquals(p + "080002", open.getNextPageFirstRowKey());
    }

    private static Map<String, String> point(String time, String speed) {
        Map<String, String> m = new HashMap<>();
        m.put("2602", "116.1");
        m.put("2603", "39.9");
        m.put("3014", time);
        m.put("speed", speed);
        return m;
    }

    @Test
    public void canShortcutsReadTheJourneyRow() {
        String did = uid("his");
        String d = "20240102";
        Map<String, String> j1 = new HashMap<>(), j2 = new HashMap<>();
        j1.put("startTime", d + "080000");
        j1.put("endTime", d + "090000");
        j2.put("startTime", d + "100000");
        j2.put("endTime", d + "110000");
        // The journey row holds two JSON columns: journey lists each trip's start and end, and
        // journeyInfo lists the points of each trip in the same order.
        hbasePut("journey", "ne", did + "_" + d, "journey", JSON.toJSONString(Arrays.asList(j1, j2)),
                "journeyInfo", JSON.toJSONString(Arrays.asList(Arrays.asList(point(d + "080000", "30"), point(d + "090000", "0")),
                        Arrays.asList(point(d + "100000", "40")))));

        // With HIS_COLUMNS and no page size, the window 08:00 to 09:00 returns the first trip's
        // two points unpaged, so nextPageHasMore is 0.
        HbasePage his = bigDataApi.getCan(ENV, did, d + "080000", d + "090000", false, null, HIS_COLUMNS, null);
        assertEquals(2, his.getRows().size());
        assertEquals(did, his.getDid());
        assertEquals(0, his.getNextPageHasMore());
        Map first = his.getRows().get(0);
        assertEquals(did, first.get("did"));
        // The point's speed 30 comes back as column 2204, and 2601 is present as 0 even though the
        // point had no such key.
        assertEquals("30", ((Map) first.get("can")).get("2204"));
        assertEquals("0", ((Map) first.get("can")).get("2601"));
        // getCanHis takes no Environment yet reads the same journey row; 10:00 to 11:00 holds the
        // second trip's single point.
        assertEquals(1, bigDataApi.getCanHis(did, d + "100000", d + "110000", HIS_COLUMNS).getRows().size());

        // PHONE_COLUMNS returns all three points of the day, including the 10:00 point outside the
        // window (speed 40 at index 2).
        HbasePage phone = bigDataApi.getCan(ENV, did, d + "080000", d + "090000", false, null, PHONE_COLUMNS, null);
        assertEquals(3, phone.getRows().size());
        assertEquals("40", ((Map) phone.getRows().get(2).get("can")).get("2204"));

        // For a day without a journey row getCanPhone returns null, while getCan with HIS_COLUMNS
        // returns a page with no rows.
        assertNull(bigDataApi.getCanPhone(did, "20240103080000", "20240103090000", PHONE_COLUMNS));
        assertTrue(bigDataApi.getCan(ENV, did, "20240103080000", "20240103090000", false, null, HIS_COLUMNS, null).getRows().isEmpty());
    }

    @Test
    public void lastCanAddsTodayMileageAndHeartbeat() {
        String did = uid("last"), old = uid("last");
        Map<String, String> rt = new HashMap<>();
        rt.put("did", did);
        rt.put("2205", "15230.5");
        rt.put("2602", "116.3");
        rt.put("todayFirstTotalMileage", "15200.0");
        rt.put("todayFirstTotalMileageTime", today() + "070000");
        // Realtime state is one JSON string per device under ne:realtime:, and the heartbeat is a
        // bare time string under ne:heartbeat:.
        jedis.set("ne:realtime:" + did, JSON.toJSONString(rt));
        jedis.set("ne:heartbeat:" + did, today() + "080000");
        rt.put("did", old);
        rt.put("todayFirstTotalMileageTime", yesterday() + "070000");
        jedis.set("ne:realtime:" + old, JSON.toJSONString(rt));

        Map all = bigDataApi.getLastCan(ENV, did, null);
        // todayMileage = 15230.5 - 15200.0 = 30.5 because todayFirstTotalMileageTime is today; it
        // comes back as a number.
        assertEquals(30.5, all.get("todayMileage"));
        assertEquals("116.3", all.get("2602"));
        assertEquals(today() + "080000", all.get("heartbeatTime"));

        Map shown = bigDataApi.getLastCan(ENV, did, "2205,todayMileage");
        // Two requested columns yield three entries, so the result carries one key beyond those
        // requested.
        assertEquals(3, shown.size());
        assertEquals("15230.5", shown.get("2205"));

        // When the first-mileage time is from yesterday, todayMileage is the string "0" rather
        // than a computed number.
        assertEquals("0", bigDataApi.getLastCan(ENV, old, null).get("todayMileage"));

        String unknown = uid("none");
        Map none = bigDataApi.getLastCan(ENV, unknown, null);
        // A device with no realtime key still gets a two-entry map holding its did and a
        // todayMileage of "0".
        assertEquals(2, none.size());
        assertEquals(unknown, none.get("did"));
        assertEquals("0", none.get("todayMileage"));
    }

    @Test
    public void alarmPagesAndCountReadTheAlarmFamily() {
        String did = uid("alarm");
        for (int i = 0; i < 3; i++) {
            // Row keys are did_time_code; three rows in family alarm, at 08:00:00 to 08:00:02,
            // carry levels 0 to 2.
            hbasePut("alarm", "alarm", did + "_2024010308000" + i + "_A000000000000000001", "2601", "0", "level", "" + i);
        }
        // Five rows exist, but this one is written to family can, not alarm, and getTotalAlarm
        // reports 4.
        hbasePut("alarm", "can", did + "_20240103090000_A000000000000000001", "2601", "0");
        hbasePut("alarm", "alarm", did + "_20240103100000_B000000000000000002", "2601", "0");
        HbasePage page = bigDataApi.getAlarm(ENV, did, "20240103000000", "20240103235959", false, 2, null, null, null);
        assertEquals(Arrays.asList(did + "_20240103080000_A000000000000000001", did + "_20240103080001_A000000000000000001"), keys(page));
        // The next page holds two rows, so nextPageHasMore is 2; the levels come back inside the
        // alarm family map.
        assertEquals(2, page.getNextPageHasMore());
        assertEquals("0", ((Map) page.getRows().get(0).get("alarm")).get("level"));
        assertEquals(4L, bigDataApi.getTotalAlarm(ENV, did, "20240103000000", "20240103235959", null));

        // B followed by 18 digits matches only the code of the 10:00 row, so the page and the
        // count both shrink to that one row.
        String code = "B\\d{18}";
        assertEquals(Arrays.asList(did + "_20240103100000_B000000000000000002"),
                keys(bigDataApi.getAlarm(ENV, did, "20240103000000", "20240103235959", false, 2, null, null, code)));
        assertEquals(1L, bigDataApi.getTotalAlarm(ENV, did, "20240103000000", "20240103235959", code));
    }

    @Test
    public void errorPagesReadTheirOwnFamily() {
        String did = uid("err");
        hbasePut("error", "mileage", did + "_20240104080000", "2601", "0", "mileage", "9");
        hbasePut("error", "mileage", did + "_20240104090000", "2601", "0", "mileage", "8");
        hbasePut("error", "location", did + "_20240104100000", "2601", "0", "2602", "0");
        // Families mileage and location of table error are read separately; reverse puts 09:00
        // before 08:00, and with a page size of 10 nothing follows.
        HbasePage mileage = bigDataApi.getErrorMileage(ENV, did, "20240104000000", "20240104235959", true, 10, null, null);
        assertEquals(Arrays.asList(did + "_20240104090000", did + "_20240104080000"), keys(mileage));
        assertEquals(0, mileage.getNextPageHasMore());
        HbasePage location = bigDataApi.getErrorLocation(ENV, did, "20240104000000", "20240104235959", false, 10, null, null);
        assertEquals(Arrays.asList(did + "_20240104100000"), keys(location));
    }

    @Test
    public void todaysJourneysComeFromRoutes() {
        String did = uid("route");
        String d = today();
        // A route value is start_startMileage_end_endMileage joined by underscores; mileage is
        // 1012.0 - 1000.5 = 11.5.
        jedis.set("ne:route:" + did + ":" + d + "080000", d + "080000_1000.5_" + d + "090000_1012.0");
        // A value that doesn't split into those parts is skipped, so two keys give one journey.
        jedis.set("ne:route:" + did + ":" + d + "100000", "broken");
        List<Journey> l = bigDataApi.getJourney(ENV, did, d);
        assertEquals(1, l.size());
        assertEquals(d + "080000", l.get(0).getStartTime());
        assertEquals(d + "090000", l.get(0).getEndTime());
        assertEquals(11.5, l.get(0).getMileage());
        assertTrue(bigDataApi.getJourney(ENV, did, "").isEmpty());
    }

    /**
     * Writes one can_ne row keyed by MD5(did)_time, with the given 2601, 2201 and 3020 values and
     * fixed speed and coordinates.
     */
    private static void canPoint(String did, String time, String gps, String acc2201, String acc3020) throws Exception {
        hbasePut("can_ne", "can", MD5Util.MD5(did) + "_" + time, "2601", gps, "2201", acc2201, "3020", acc3020,
                "3014", time, "2204", "20", "2602", "116.2", "2603", "39.8");
    }

    @Test
    public void pastJourneysAreComputedFromCanAndWrittenBack() throws Exception {
        String did = uid("jour");
        String d = "20240105";
        // In this sequence the first trip runs from the first 2201 "1" at 08:10 to 08:30; the
        // 08:25 point has 2201 "0" but 2601 "1", and it does not end the trip.
        canPoint(did, d + "080000", "0", "0", "");
        canPoint(did, d + "081000", "0", "1", "");
        canPoint(did, d + "082000", "0", "", "1");
        canPoint(did, d + "082500", "1", "0", "");
        canPoint(did, d + "083000", "0", "0", "");
        canPoint(did, d + "090000", "0", "1", "");
        canPoint(did, d + "091000", "0", "1", "");

        List<Journey> l = bigDataApi.getJourney(ENV, did, d);
        // The second trip opens at 09:00 and never meets a closing point, so it ends at 23:59:59
        // of that day.
        assertEquals(2, l.size());
        assertEquals(d + "081000", l.get(0).getStartTime());
        assertEquals(d + "083000", l.get(0).getEndTime());
        assertEquals(d + "090000", l.get(1).getStartTime());
        assertEquals(d + "235959", l.get(1).getEndTime());

        Map ne = (Map) StubServer.hbase.get("journey", "ne", did + "_" + d).get("ne");
        List<Map> written = JSON.parseArray((String) ne.get("journey"), Map.class);
        // The first written trip has no = "1" and pointCount 3, though four points lie between
        // 08:10 and 08:30; only the 08:25 point differs, by its 2601 "1". The open-ended trip has
        // pointCount 2 and no no key.
        assertEquals("1", written.get(0).get("no"));
        assertEquals("3", written.get(0).get("pointCount"));
        assertEquals("2", written.get(1).get("pointCount"));
        assertFalse(written.get(1).containsKey("no"));

        // Adding a closing point at 10:00 does not change the second trip's end, so the second
        // call answers from the written-back row instead of recomputing; getCan over the first
        // trip then returns its three points.
        canPoint(did, d + "100000", "0", "0", "");
        List<Journey> again = bigDataApi.getJourney(ENV, did, d);
        assertEquals(d + "235959", again.get(1).getEndTime());
        assertEquals(3, bigDataApi.getCan(ENV, did, d + "081000", d + "083000", false, null, HIS_COLUMNS, null).getRows().size());
    }

    @Test
    public void totalCanCountsRowsUpToTheEndTime() throws Exception {
        String did = uid("total");
        String p = MD5Util.MD5(did) + "_";
        hbasePut("can_ne", "can", p + "20240106080000", "2601", "0");
        hbasePut("can_ne", "can", p + "20240106090000", "2601", "0");
        hbasePut("can_ne", "can", p + "20240106100000", "2205", "1");
        hbasePut("can_ne", "can", p + "20240107000000", "2601", "0");
        // The end time is inclusive: ending at 09:00:00 counts 08:00 and 09:00, ending at 08:59:59
        // counts only 08:00, and the open range counts 3 of the four rows.
        assertEquals(2L, bigDataApi.getTotalCan(ENV, did, "20240106000000", "20240106090000"));
        assertEquals(1L, bigDataApi.getTotalCan(ENV, did, "20240106000000", "20240106085959"));
        assertEquals(3L, bigDataApi.getTotalCan(ENV, did, null, null));
    }

    @Test
    public void todayFlagTakesDayRowsAndRealtimeValues() throws Exception {
        String d1 = uid("t"), d2 = uid("t"), d3 = uid("t");
        // d1 and d2 have day rows and d3 has none; only d1 gets realtime values.
        sql("INSERT INTO day (did, mileage, totalMileage, lastCharge, alarm, charge, chargeTime, runTime, energy, electricQuantity) VALUES "
                + "('" + d1 + "', 12.5, 4000, 5, 2, 1, 30, 60, 1.5, 2.5), ('" + d2 + "', 7, 3000, 7, 0, 0, 0, 10, 0, 0)");
        Map<String, String> rt = new HashMap<>();
        rt.put("did", d1);
        rt.put("2205", "5000.5");
        rt.put("3035", "12");
        rt.put("2602", "116.3");
        rt.put("GPSAddress", "addr");
        jedis.set("ne:realtime:" + d1, JSON.toJSONString(rt));

        Map<String, Flag> f = byDid(bigDataApi.getTodayFlag(ENV, Arrays.asList(d1, d2, d3)), Flag::getDid);
        assertEquals(3, f.size());
        // Realtime values win for d1: 2205 gives 5000.5 over the row's 4000, and 3035 gives 12
        // over lastCharge 5; the sums still come from the row.
        assertEquals(5000.5, f.get(d1).getTotalMileage());
        assertEquals(12L, f.get(d1).getTotalCharge());
        assertEquals(12.5, f.get(d1).getSumMileage());
        assertEquals(2L, f.get(d1).getSumAlarm());
        assertEquals(60L, f.get(d1).getSumRunTime());
        assertEquals("116.3", f.get(d1).getLon());
        assertEquals("addr", f.get(d1).getAddress());
        // Without realtime data d2 falls back to its row (totalMileage 3000, lastCharge 7), and
        // d3, with neither, gets zeros.
        assertEquals(3000.0, f.get(d2).getTotalMileage());
        assertEquals(7L, f.get(d2).getTotalCharge());
        assertEquals(0.0, f.get(d3).getSumMileage());
        assertEquals(0L, f.get(d3).getTotalCharge());
    }

    @Test
    public void flagSumsDaysFromTodayAndDayTables() throws Exception {
        String d1 = uid("f"), d2 = uid("f");
        String y = yesterday(), t = today();
        // day_<yesterday> holds yesterday's rows and day holds today's; d2 has only a row for
        // yesterday.
        sql("CREATE TABLE IF NOT EXISTS day_" + y + " LIKE day",
                "INSERT INTO day_" + y + " (did, mileage, alarm, charge, chargeTime, runTime, energy, electricQuantity) VALUES "
                        + "('" + d1 + "', 10, 1, 1, 20, 100, 1.25, 2), ('" + d2 + "', 4, 0, 0, 0, 5, 0, 0)",
                "INSERT INTO day (did, mileage, totalMileage, alarm, charge, chargeTime, runTime, energy, electricQuantity) VALUES "
                        + "('" + d1 + "', 5.5, 200, 2, 1, 10, 50, 0.5, 1)");

        Map<String, Flag> f = byDid(bigDataApi.getFlag(ENV, Arrays.asList(d1, d2), y, t), Flag::getDid);
        // For d1 the sums add both days: mileage 10 + 5.5 = 15.5, charge time 20 + 10 = 30, energy
        // 1.25 + 0.5 = 1.75; totalMileage comes only from today's row.
        assertEquals(15.5, f.get(d1).getSumMileage());
        assertEquals(3L, f.get(d1).getSumAlarm());
        assertEquals(2L, f.get(d1).getSumCharge());
        assertEquals(30L, f.get(d1).getSumChargeTime());
        assertEquals(150L, f.get(d1).getSumRunTime());
        assertEquals(1.75, f.get(d1).getSumEnergy());
        assertEquals(3.0, f.get(d1).getSumElectricQuantity());
        assertEquals(200.0, f.get(d1).getTotalMileage());
        assertEquals(4.0, f.get(d2).getSumMileage());

        // A single time reads one day, so yesterday alone gives 10.0; an empty time returns null,
        // not an empty list.
        assertEquals(10.0, byDid(bigDataApi.getFlag(ENV, Arrays.asList(d1, d2), y), Flag::getDid).get(d1).getSumMileage());
        assertNull(bigDataApi.getFlag(ENV, Arrays.asList(d1, d2), ""));

        // getFlagAlone returns a Set, which is copied to a list for byDid; its sums match those of
        // getFlag.
        Map<String, Flag> alone = byDid(Arrays.asList(bigDataApi.getFlagAlone(ENV, Arrays.asList(d1, d2), y, t).toArray(new Flag[0])), Flag::getDid);
        assertEquals(15.5, alone.get(d1).getSumMileage());
        assertEquals(150L, alone.get(d1).getSumRunTime());
        assertEquals(4.0, alone.get(d2).getSumMileage());
    }

    @Test
    public void statisticsTakeTheRowAndEachDevicesRealtimeValues() throws Exception {
        String d1 = uid("s"), d2 = uid("s"), d3 = uid("s");
        // The row totals are 900 and 800, yet totalMileage comes from each device's realtime 2205
        // and totalCharge from 3035.
        sql("INSERT INTO statistics (did, mileage, alarm, runDays, stopDays, totalMileage) VALUES "
                + "('" + d1 + "', 100, 3, 20, 10, 900), ('" + d2 + "', 200, 4, 25, 5, 800)");
        for (String did : Arrays.asList(d1, d2)) {
            Map<String, String> rt = new HashMap<>();
            rt.put("did", did);
            rt.put("2205", did.equals(d1) ? "1111.5" : "2222.5");
            rt.put("3035", did.equals(d1) ? "1" : "2");
            jedis.set("ne:realtime:" + did, JSON.toJSONString(rt));
        }
        Map<String, Flag> f = byDid(bigDataApi.getStatistics(ENV, Arrays.asList(d1, d2, d3)), Flag::getDid);
        assertEquals(100.0, f.get(d1).getSumMileage());
        assertEquals(20, f.get(d1).getSumRunDays());
        assertEquals(10, f.get(d1).getSumStopDays());
        assertEquals(1111.5, f.get(d1).getTotalMileage());
        assertEquals(1L, f.get(d1).getTotalCharge());
        assertEquals(200.0, f.get(d2).getSumMileage());
        assertEquals(2222.5, f.get(d2).getTotalMileage());
        assertEquals(2L, f.get(d2).getTotalCharge());
        assertEquals(0.0, f.get(d3).getTotalMileage());

        // More devices than one Redis batch of 500: each still gets its own realtime value.
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 501; i++) {
            many.add(uid("s"));
            // Device i stores 2205 = i, so a value crossing the 500 boundary would show up as the
            // wrong index.
            jedis.set("ne:realtime:" + many.get(i), "{\"did\":\"" + many.get(i) + "\",\"2205\":\"" + i + "\"}");
        }
        Map<String, Flag> all = byDid(bigDataApi.getStatistics(ENV, many), Flag::getDid);
        for (int i = 0; i < 501; i++) {
            assertEquals((double) i, all.get(many.get(i)).getTotalMileage());
        }
    }

    @Test
    public void monthStatisticsReadTheMonthTable() throws Exception {
        String d1 = uid("m"), d2 = uid("m");
        // month_<yyyyMM> tables share the statistics layout; only d1 has a row for January 2024.
        sql("CREATE TABLE IF NOT EXISTS month_202401 LIKE statistics",
                "INSERT INTO month_202401 (did, mileage, alarm, charge, runDays, stopDays, totalMileage) VALUES ('" + d1 + "', 31, 2, 3, 20, 11, 500)");
        Map<String, Flag> f = byDid(bigDataApi.getMonthStatistics(ENV, Arrays.asList(d1, d2), "202401"), Flag::getDid);
        assertEquals(31.0, f.get(d1).getSumMileage());
        assertEquals(3L, f.get(d1).getSumCharge());
        assertEquals(11, f.get(d1).getSumStopDays());
        assertEquals(500.0, f.get(d1).getTotalMileage());
        // d2 has no row and gets zeros; an empty month gives an empty list.
        assertEquals(0.0, f.get(d2).getSumMileage());
        assertTrue(bigDataApi.getMonthStatistics(ENV, Arrays.asList(d1, d2), "").isEmpty());
    }

    @Test
    public void yearStatisticsHoldTwelveMonthsPerDevice() throws Exception {
        String d1 = uid("y"), d2 = uid("y");
        sql("CREATE TABLE IF NOT EXISTS month_202303 LIKE statistics", "CREATE TABLE IF NOT EXISTS month_202311 LIKE statistics",
                "INSERT INTO month_202303 (did, mileage) VALUES ('" + d1 + "', 3)",
                "INSERT INTO month_202311 (did, mileage) VALUES ('" + d1 + "', 11), ('" + d2 + "', 22)");
        // Each device gets one list of twelve Flags at index month - 1, and the first element of
        // every list carries the did, which byDid relies on.
        Map<String, List<Flag>> y = byDid(bigDataApi.getYearStatistics(ENV, Arrays.asList(d1, d2), "2023"), l -> l.get(0).getDid());
        assertEquals(2, y.size());
        assertEquals(12, y.get(d1).size());
        assertEquals(0.0, y.get(d1).get(0).getSumMileage());
        // March is index 2 and November is index 10; months with no table or no row read 0.0.
        assertEquals(3.0, y.get(d1).get(2).getSumMileage());
        assertEquals(11.0, y.get(d1).get(10).getSumMileage());
        assertEquals(0.0, y.get(d2).get(2).getSumMileage());
        assertEquals(22.0, y.get(d2).get(10).getSumMileage());
    }

    @Test
    public void errorMileageOfADayAndItsJobStatus() throws Exception {
        String d1 = uid("em"), d2 = uid("em");
        // Each errorMileageStatus_<yyyyMMdd> table holds one day; the 20240108 table is created
        // but left empty.
        String columns = " (did VARCHAR(64) PRIMARY KEY, firstMileage DOUBLE, lastMileage DOUBLE, mileage DOUBLE)";
        sql("CREATE TABLE IF NOT EXISTS errorMileageStatus_20240107" + columns,
                "CREATE TABLE IF NOT EXISTS errorMileageStatus_20240108" + columns,
                "INSERT INTO errorMileageStatus_20240107 VALUES ('" + d1 + "', 100, 90, -10), ('" + d2 + "', 5, 5000, 4995)");
        Map<String, ErrorMileage> e = byDid(bigDataApi.getErrorMileage(ENV, Arrays.asList(d1, d2, uid("none")), "20240107"), ErrorMileage::getDid);
        // The unknown id is omitted rather than zero-filled, and DOUBLE values come back as text
        // such as "100.0"; an empty day gives an empty list.
        assertEquals(2, e.size());
        assertEquals("100.0", e.get(d1).getFirstMileage());
        assertEquals("90.0", e.get(d1).getLastMileage());
        assertEquals("4995.0", e.get(d2).getMileage());
        assertTrue(bigDataApi.getErrorMileage(ENV, Arrays.asList(d1), "").isEmpty());

        // The status is true for the day whose table has rows and false for the next day, whose
        // table is empty.
        assertTrue(bigDataApi.getErrorMileageJobStatus(ENV, "20240107"));
        assertFalse(bigDataApi.getErrorMileageJobStatus(ENV, "20240108"));
    }
}
