/*
 * Declares the queries of the big-data service: device presence, charging and lock checks, paged
 * HBase history (CAN frames, alarms, mileage and location errors), journeys, row counts, and
 * daily, monthly and yearly statistics. Most methods take an Environment first, and overloads
 * differ only by adding parameters such as onlineTime, type or returnJourney. Paged methods return
 * an HbasePage; passing its nextPageFirstRowKey back as startRowKey fetches the following page.
 */
package uml.api.bigdata;

import java.util.List;
import java.util.Map;
import java.util.Set;

import uml.api.bigdata.pojo.DeviceOnlineStatus;
import uml.api.bigdata.pojo.Environment;
import uml.api.bigdata.pojo.ErrorMileage;
import uml.api.bigdata.pojo.Flag;
import uml.api.bigdata.pojo.HbasePage;
import uml.api.bigdata.pojo.Journey;

/**
 * 大数据查询接口，由 BigDataApiImpl 实现并通过 Motan 暴露
 */
public interface BigDataApi {

    List<String> getOnlineDeviceList(Environment environment);

    /**
     * The tests pass onlineTime as a negative value such as -60 or -10, and a more negative value
     * admits devices seen longer ago.
     */
    List<String> getOnlineDeviceList(Environment environment, int onlineTime);

    /**
     * type changes how onlineTime is read: in the tests, -1 with type 1 admits a device seen 30
     * minutes ago, while -20 with type 2 does not.
     */
    List<String> getOnlineDeviceList(Environment environment, int onlineTime, int type);

    Map<Object, Object> getChargeDeviceList(List<String> dids);

    Map<Object, Object> getLockDeviceList(List<String> dids);

    /**
     * In the tests the result holds one entry per requested id, with devices found online placed
     * first.
     */
    List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, List<String> didList);

    List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, int onlineTime, List<String> didList);

    List<DeviceOnlineStatus> getDeviceOnlineStatus(Environment environment, int onlineTime, int type, List<String> didList);

    List<DeviceOnlineStatus> getDeviceChargeStatus(Environment environment, int onlineTime, List<String> didList);

    List<DeviceOnlineStatus> getDeviceLockStatus(Environment environment, int onlineTime, List<String> didList);

    HbasePage getCanHis(String did, String startTime, String endTime, String showColumns);

    HbasePage getCanPhone(String did, String startTime, String endTime, String showColumns);

    /**
     * reverse lists the newest rows first; startRowKey, taken from a previous page, resumes the
     * scan, and null starts at the edge of the time range.
     */
    HbasePage getCan(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey);

    Map getLastCan(Environment environment, String did, String showColumns);

    /**
     * codeExpr is a regular expression matched against the code part of the row key; the tests
     * pass B\d{18} to select a single alarm code.
     */
    HbasePage getAlarm(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey, String codeExpr);

    HbasePage getErrorMileage(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey);

    HbasePage getErrorLocation(Environment environment, String did, String startTime, String endTime, Boolean reverse, Integer pageSize, String showColumns, String startRowKey);

    List<Journey> getJourney(Environment environment, String did, String day);

    Long getTotalCan(Environment environment, String did, String startTime, String endTime);

    Long getTotalAlarm(Environment environment, String did, String startTime, String endTime, String codeExpr);

    List<Flag> getTodayFlag(Environment environment, List<String> didList);

    List<Flag> getTodayFlag(Environment environment, List<String> didList, Boolean returnJourney);

    List<Flag> getFlag(Environment environment, List<String> didList, String time);

    List<Flag> getFlag(Environment environment, List<String> didList, String startTime, String endTime);

    Set<Flag> getFlagAlone(Environment environment, List<String> didList, String startTime, String endTime);

    List<Flag> getStatistics(Environment environment, List<String> didList);

    List<Flag> getMonthStatistics(Environment environment, List<String> didList, String month);

    List<List<Flag>> getYearStatistics(Environment environment, List<String> didList, String year);

    List<ErrorMileage> getErrorMileage(Environment environment, List<String> didList, String time);

    Boolean getErrorMileageJobStatus(Environment environment, String time);

    List getCommandLog(Environment environment, String did, String startTime, String endTime);
}
