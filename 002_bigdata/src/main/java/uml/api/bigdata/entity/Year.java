/*
 * Stores one vehicle's yearly aggregate as a MyBatis-Plus ActiveRecord entity, field for field the
 * same as Month and Statistics, with did as the key returned by pkVal. Counts of alarms, charges,
 * run and stop days and the charge and run durations are Long, while mileage, energy, electric
 * quantity, speed and their averages are Double. An instance persists itself through the inherited
 * Model methods, and unannotated fields take their columns from the global default mapping.
 */
package uml.api.bigdata.entity;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;

import java.io.Serializable;

public class Year extends Model<Year> {

    /**
     * Model is Serializable, and this fixed id keeps serialized Year objects compatible through
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 报警
     */
    private Long alarm;

    /**
     * 平均电量
     */
    @TableField(value="averageElectricQuantity")
    private Double averageElectricQuantity;

    /**
     * 平均能耗
     */
    @TableField(value="averageEnergy")
    private Double averageEnergy;

    /**
     * 平均里程
     */
    @TableField(value="averageMileage")
    private Double averageMileage;

    /**
     * 平均车速
     */
    @TableField(value="averageSpeed")
    private Double averageSpeed;

    /**
     * 充电
     */
    private Long charge;

    /**
     * 充电时间
     */
    @TableField(value="chargeTime")
    private Long chargeTime;

    /**
     * 车辆ID
     */
    private String did;

    /**
     * 电量
     */
    @TableField(value="electricQuantity")
    private Double electricQuantity;

    /**
     * 能耗
     */
    private Double energy;

    /**
     * 里程
     */
    private Double mileage;

    /**
     * 行驶天数
     */
    @TableField(value="runDays")
    private Long runDays;

    /**
     * 行驶时间
     */
    @TableField(value="runTime")
    private Long runTime;

    /**
     * 停止天数
     */
    @TableField(value="stopDays")
    private Long stopDays;

    /**
     * 总里程
     */
    @TableField(value="totalMileage")
    private Double totalMileage;

    public static final String ALARM = "alarm";

    public static final String AVERAGEELECTRICQUANTITY = "averageElectricQuantity";

    public static final String AVERAGEENERGY = "averageEnergy";

    public static final String AVERAGEMILEAGE = "averageMileage";

    public static final String AVERAGESPEED = "averageSpeed";

    public static final String CHARGE = "charge";

    public static final String CHARGETIME = "chargeTime";

    public static final String DID = "did";

    public static final String ELECTRICQUANTITY = "electricQuantity";

    public static final String ENERGY = "energy";

    public static final String MILEAGE = "mileage";

    public static final String RUNDAYS = "runDays";

    public static final String RUNTIME = "runTime";

    public static final String STOPDAYS = "stopDays";

    /**
     * Plain boxed accessors with no validation, so any field may hold null, and unboxing a null
     * Long or Double in arithmetic throws NullPointerException.
     */
    public Double getTotalMileage() {
        return totalMileage;
    }
    public void setTotalMileage(Double totalMileage) {
        this.totalMileage = totalMileage;
    }
    public Long getAlarm() {
        return alarm;
    }
    public void setAlarm(Long alarm) {
        this.alarm = alarm;
    }
    public Double getAverageElectricQuantity() {
        return averageElectricQuantity;
    }
    public void setAverageElectricQuantity(Double averageElectricQuantity) {
        this.averageElectricQuantity = averageElectricQuantity;
    }
    public Double getAverageEnergy() {
        return averageEnergy;
    }
    public void setAverageEnergy(Double averageEnergy) {
        this.averageEnergy = averageEnergy;
    }
    public Double getAverageMileage() {
        return averageMileage;
    }
    public void setAverageMileage(Double averageMileage) {
        this.averageMileage = averageMileage;
    }
    public Double getAverageSpeed() {
        return averageSpeed;
    }
    public void setAverageSpeed(Double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
    public Long getCharge() {
        return charge;
    }
    public void setCharge(Long charge) {
        this.charge = charge;
    }
    public Long getChargeTime() {
        return chargeTime;
    }
    public void setChargeTime(Long chargeTime) {
        this.chargeTime = chargeTime;
    }
    public String getDid() {
        return did;
    }
    public void setDid(String did) {
        this.did = did;
    }
    public Double getElectricQuantity() {
        return electricQuantity;
    }
    public void setElectricQuantity(Double electricQuantity) {
        this.electricQuantity = electricQuantity;
    }
    public Double getEnergy() {
        return energy;
    }
    public void setEnergy(Double energy) {
        this.energy = energy;
    }
    public Double getMileage() {
        return mileage;
    }
    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }
    /**
     * runDays and stopDays are set independently; this class does not force their sum to match the
     * days in a year.
     */
    public Long getRunDays() {
        return runDays;
    }
    public void setRunDays(Long runDays) {
        this.runDays = runDays;
    }
    public Long getRunTime() {
        return runTime;
    }
    public void setRunTime(Long runTime) {
        this.runTime = runTime;
    }
    public Long getStopDays() {
        return stopDays;
    }
    public void setStopDays(Long stopDays) {
        this.stopDays = stopDays;
    }

    //子类必须实现的方法--获取主键
    protected Serializable pkVal() {
        // Hands did to Model as the primary key, so updateById, deleteById and selectById act on
        // this vehicle's row and require did to be set beforehand.
        return this.did;
    }

    @Override
    public String toString() {
        // Lists all fifteen fields for logging, with totalMileage printed after mileage rather
        // than where it is declared; null fields show as null.
        return "Year{" +
            "alarm=" + alarm +
            ", averageElectricQuantity=" + averageElectricQuantity +
            ", averageEnergy=" + averageEnergy +
            ", averageMileage=" + averageMileage +
            ", averageSpeed=" + averageSpeed +
            ", charge=" + charge +
            ", chargeTime=" + chargeTime +
            ", did=" + did +
            ", electricQuantity=" + electricQuantity +
            ", energy=" + energy +
            ", mileage=" + mileage +
            ", totalMileage=" + totalMileage +
            ", runDays=" + runDays +
            ", runTime=" + runTime +
            ", stopDays=" + stopDays +
            "}";
    }
}
