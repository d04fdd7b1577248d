/*
 * MyBatis-Plus mapper for Year rows with only the inherited BaseMapper methods.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;

import uml.api.bigdata.entity.Year;

public interface YearMapper extends BaseMapper<Year> {
}
