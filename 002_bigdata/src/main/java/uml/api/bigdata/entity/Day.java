/*
 * Holds one vehicle's daily driving and charging summary as a MyBatis-Plus ActiveRecord entity:
 * extending Model lets an instance insert, select, update or delete itself, and pkVal hands those
 * by-id calls the vehicle id in did. Fields with @TableField are bound to the named camel-case
 * columns, while the unannotated ones use the global default mapping. The string constants spell
 * out the column names. Every numeric field is a boxed type, so an unset value stays null rather
 * than zero.
 */
package uml.api.bigdata.entity;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;

import java.io.Serializable;
import java.util.Date;

public class Day extends Model<Day> {

	/**
	 * Model implements Serializable, and pinning this id keeps earlier serialized Day objects
	 * readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 车辆id
	 */
	private String did;

	/**
	 * 和mybatis一样 要设置数据库列和java映射
	 * 首次里程
	 */
	@TableField(value="firstMileage")
	private Double firstMileage;

	/**
	 * 最后一次里程
	 */
	@TableField(value="lastMileage")
	private Double lastMileage;

	/**
	 * 总里程
	 */
	private Double mileage;

	/**
	 * 数据汇总时的里程
	 */
	@TableField(value="totalMileage")
	private Double totalMileage;

	/**
	 * 首次电量
	 */
	@TableField(value="firstCharge")
	private Integer firstCharge;

	/**
	 * 最后一次电量
	 */
	@TableField(value="lastCharge")
	private Integer lastCharge;

	/**
	 * 耗电量
	 */
	private Integer charge;

	/**
	 * 充电列表
	 */
	@TableField(value="chargeList")
	private String chargeList;

	/**
	 * 充电时长（分钟）
	 */
	@TableField(value="chargeTime")
	private Integer chargeTime;

	/**
	 * 报警
	 */
	private Integer alarm;

	/**
	 * 行程列表
	 */
	@TableField(value="journeyList")
	private String journeyList;

	/**
	 * 行驶时长（分钟）
	 */
	@TableField(value="runTime")
	private Integer runTime;

	/**
	 * 平均能耗
	 */
	private Double energy;

	/**
	 * 平均电耗
	 */
	@TableField(value="electricQuantity")
	private Double electricQuantity;

	/**
	 * 平均车速
	 */
	@TableField(value="averageSpeed")
	private Double averageSpeed;

	/**
	 * 更新时间
	 */
	@TableField(value="updateTime")
	private Date updateTime;

	public static final String DID = "did";

	public static final String FIRSTMILEAGE = "firstMileage";

	public static final String LASTMILEAGE = "lastMileage";

	public static final String MILEAGE = "mileage";

	public static final String FIRSTCHARGE = "firstCharge";

	public static final String LASTCHARGE = "lastCharge";

	public static final String CHARGE = "charge";

	public static final String CHARGELIST = "chargeList";

	public static final String CHARGETIME = "chargeTime";

	public static final String ALARM = "alarm";

	public static final String JOURNEYLIST = "journeyList";

	public static final String RUNTIME = "runTime";

	public static final String ENERGY = "energy";

	public static final String ELECTRICQUANTITY = "electricQuantity";

	public static final String AVERAGESPEED = "averageSpeed";

	public static final String UPDATETIME = "updateTime";

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public Double getFirstMileage() {
		return firstMileage;
	}

	public void setFirstMileage(Double firstMileage) {
		this.firstMileage = firstMileage;
	}

	public Double getLastMileage() {
		return lastMileage;
	}

	public void setLastMileage(Double lastMileage) {
		this.lastMileage = lastMileage;
	}

	public Double getTotalMileage() {
		return totalMileage;
	}

	public void setTotalMileage(Double totalMileage) {
		this.totalMileage = totalMileage;
	}

	public Double getMileage() {
		return mileage;
	}

	public void setMileage(Double mileage) {
		this.mileage = mileage;
	}

	public Integer getFirstCharge() {
		return firstCharge;
	}

	public void setFirstCharge(Integer firstCharge) {
		this.firstCharge = firstCharge;
	}

	public Integer getLastCharge() {
		return lastCharge;
	}

	public void setLastCharge(Integer lastCharge) {
		this.lastCharge = lastCharge;
	}

	public Integer getCharge() {
		return charge;
	}

	public void setCharge(Integer charge) {
		this.charge = charge;
	}

	/**
	 * The charge list and the journey list are each kept as one plain string with no parsing in
	 * this class, so any structure inside them is built and read by callers.
	 */
	public String getChargeList() {
		return chargeList;
	}

	public void setChargeList(String chargeList) {
		this.chargeList = chargeList;
	}

	public Integer getChargeTime() {
		return chargeTime;
	}

	public void setChargeTime(Integer chargeTime) {
		this.chargeTime = chargeTime;
	}

	public Integer getAlarm() {
		return alarm;
	}

	public void setAlarm(Integer alarm) {
		this.alarm = alarm;
	}

	public String getJourneyList() {
		return journeyList;
	}

	public void setJourneyList(String journeyList) {
		this.journeyList = journeyList;
	}

	public Integer getRunTime() {
		return runTime;
	}

	public void setRunTime(Integer runTime) {
		this.runTime = runTime;
	}
	

	public Double getEnergy() {
		return energy;
	}

	public void setEnergy(Double energy) {
		this.energy = energy;
	}

	public Double getElectricQuantity() {
		return electricQuantity;
	}

	public void setElectricQuantity(Double electricQuantity) {
		this.electricQuantity = electricQuantity;
	}

	public Double getAverageSpeed() {
		return averageSpeed;
	}
	
	public void setAverageSpeed(Double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	
	/**
	 * Returns the stored Date object itself rather than a copy, so mutating the result also
	 * changes this entity's updateTime.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	//子类必须实现的方法--获取主键
	protected Serializable pkVal() {
		// Supplies did as the key for Model's by-id operations such as selectById, updateById and
		// deleteById; those calls locate the row by this value, so did must be set before they
		// run.
		return this.did;
	}

	@Override
	public String toString() {
		// Concatenates all seventeen fields in declaration order for logging; null fields print as
		// the text null instead of failing, and updateTime uses Date's own toString.
		return "Day{" +
			"did=" + did +
			", firstMileage=" + firstMileage +
			", lastMileage=" + lastMileage +
			", mileage=" + mileage +
			", totalMileage=" + totalMileage +
			", firstCharge=" + firstCharge +
			", lastCharge=" + lastCharge +
			", charge=" + charge +
			", chargeList=" + chargeList +
			", chargeTime=" + chargeTime +
			", alarm=" + alarm +
			", journeyList=" + journeyList +
			", runTime=" + runTime +
			", energy=" + energy +
			", electricQuantity=" + electricQuantity +
			", averageSpeed=" + averageSpeed +
			", updateTime=" + updateTime +
			"}";
	}
}
