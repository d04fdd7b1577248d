/*
 * Serializable per-device record filled by the flag and statistics queries of BigDataApi. Each
 * query fills a different subset of the fields, and the class itself only stores values. The tests
 * expect zeros rather than nulls for a device that has no data.
 */
package uml.api.bigdata.pojo;

import java.io.Serializable;

/**
 * 设备统计信息：累计值、最新总里程与充电次数、最后位置
 */
public class Flag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String did;

    /**
     * In getTodayFlag and getStatistics the tests expect the realtime value under key 2205 when a
     * device has one (5000.5 over the day row's 4000), and the table's totalMileage otherwise
     * (3000).
     */
    private Double totalMileage;

    /**
     * Likewise, this comes from realtime key 3035 when present (12) and otherwise from the day
     * row's lastCharge (7).
     */
    private Long totalCharge;

    /**
     * getFlag over yesterday and today adds the day tables: mileage 10 + 5.5 = 15.5, and by the
     * same rule alarms 1 + 2 = 3 and run time 100 + 50 = 150.
     */
    private Double sumMileage;

    private Long sumAlarm;

    private Long sumCharge;

    private Long sumChargeTime;

    private Long sumRunTime;

    private Double sumEnergy;

    private Double sumElectricQuantity;

    /**
     * In the tests, the run days and stop days come from the statistics and month tables, not from
     * the daily rows.
     */
    private Integer sumRunDays;

    private Integer sumStopDays;

    /**
     * The tests fill lon from realtime key 2602 and address from GPSAddress; longitude and
     * latitude are separate fields with no source shown.
     */
    private String lon;

    private String lat;

    private String address;

    private String gpsTime;

    private String longitude;

    private String latitude;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public Double getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(Double totalMileage) {
        this.totalMileage = totalMileage;
    }

    public Long getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(Long totalCharge) {
        this.totalCharge = totalCharge;
    }

    public Double getSumMileage() {
        return sumMileage;
    }

    public void setSumMileage(Double sumMileage) {
        this.sumMileage = sumMileage;
    }

    public Long getSumAlarm() {
        return sumAlarm;
    }

    public void setSumAlarm(Long sumAlarm) {
        this.sumAlarm = sumAlarm;
    }

    public Long getSumCharge() {
        return sumCharge;
    }

    public void setSumCharge(Long sumCharge) {
        this.sumCharge = sumCharge;
    }

    public Long getSumChargeTime() {
        return sumChargeTime;
    }

    public void setSumChargeTime(Long sumChargeTime) {
        this.sumChargeTime = sumChargeTime;
    }

    public Long getSumRunTime() {
        return sumRunTime;
    }

    public void setSumRunTime(Long sumRunTime) {
        this.sumRunTime = sumRunTime;
    }

    public Double getSumEnergy() {
        return sumEnergy;
    }

    public void setSumEnergy(Double sumEnergy) {
        this.sumEnergy = sumEnergy;
    }

    public Double getSumElectricQuantity() {
        return sumElectricQuantity;
    }

    public void setSumElectricQuantity(Double sumElectricQuantity) {
        this.sumElectricQuantity = sumElectricQuantity;
    }

    public Integer getSumRunDays() {
        return sumRunDays;
    }

    public void setSumRunDays(Integer sumRunDays) {
        this.sumRunDays = sumRunDays;
    }

    public Integer getSumStopDays() {
        return sumStopDays;
    }

    public void setSumStopDays(Integer sumStopDays) {
        this.sumStopDays = sumStopDays;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
