/*
 * Serializable trip record returned in lists by BigDataApi.getJourney; it stores values and
 * computes nothing.
 */
package uml.api.bigdata.pojo;

import java.io.Serializable;

/**
 * 一段行程的起止时间（yyyyMMddHHmmss）与里程
 */
public class Journey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startTime;

    private String endTime;

    /**
     * In the tests this is the end reading minus the start reading: 1012.0 - 1000.5 = 11.5.
     */
    private Double mileage;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Double getMileage() {
        return mileage;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }
}
