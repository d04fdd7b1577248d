/*
 * Serializable row for one device, returned by BigDataApi.getErrorMileage for a given day; it
 * stores text only and computes nothing.
 */
package uml.api.bigdata.pojo;

import java.io.Serializable;

/**
 * 某日里程异常：首次、最后与总里程
 */
public class ErrorMileage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String did;

    /**
     * The tests read a DOUBLE column holding 100 back as the string "100.0", so numbers arrive
     * here already formatted.
     */
    private String firstMileage;

    private String lastMileage;

    private String mileage;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFirstMileage() {
        return firstMileage;
    }

    public void setFirstMileage(String firstMileage) {
        this.firstMileage = firstMileage;
    }

    public String getLastMileage() {
        return lastMileage;
    }

    public void setLastMileage(String lastMileage) {
        this.lastMileage = lastMileage;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
}
