/*
 * Carries a vehicle id with its first, last and total mileage as a MyBatis-Plus ActiveRecord
 * entity, a four-field subset of the mileage columns that Day also holds; pkVal returns did, so
 * inherited by-id saves and lookups key on the vehicle.
 */
package uml.api.bigdata.entity;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;

import java.io.Serializable;

public class ErrorMileageStatus extends Model<ErrorMileageStatus> {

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

	public static final String DID = "did";

	public static final String FIRSTMILEAGE = "firstMileage";

	public static final String LASTMILEAGE = "lastMileage";

	public static final String MILEAGE = "mileage";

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

	public Double getMileage() {
		return mileage;
	}

	public void setMileage(Double mileage) {
		this.mileage = mileage;
	}

	//子类必须实现的方法--获取主键
	protected Serializable pkVal() {
		// By-id ActiveRecord calls take their key from here, so did must be set before updateById
		// or deleteById.
		return this.did;
	}

	@Override
	public String toString() {
		// Prints the four fields; unset ones appear as null.
		return "ErrorMileageStatus{" +
			"did=" + did +
			", firstMileage=" + firstMileage +
			", lastMileage=" + lastMileage +
			", mileage=" + mileage +
			"}";
	}
}
