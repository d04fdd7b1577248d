/*
 * MyBatis-Plus ActiveRecord entity keyed by the device id: pkVal returns did, so the by-id
 * operations inherited from Model act on that value.
 */
package uml.api.bigdata.entity;

import com.baomidou.mybatisplus.activerecord.Model;

import java.io.Serializable;

/**
 * 报警记录，以车辆 id 为主键
 */
public class Alarm extends Model<Alarm> {

	private static final long serialVersionUID = 1L;

	/**
	 * 车辆id
	 */
	private String did;

	public static final String DID = "did";

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	//子类必须实现的方法--获取主键
	protected Serializable pkVal() {
		return this.did;
	}

	@Override
	public String toString() {
		return "Alarm{" +
			"did=" + did +
			"}";
	}
}
