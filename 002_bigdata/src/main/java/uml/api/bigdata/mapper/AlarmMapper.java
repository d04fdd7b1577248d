/*
 * MyBatis-Plus mapper for Alarm rows, adding nothing to the inherited BaseMapper CRUD methods.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;

import uml.api.bigdata.entity.Alarm;

public interface AlarmMapper extends BaseMapper<Alarm> {
}
