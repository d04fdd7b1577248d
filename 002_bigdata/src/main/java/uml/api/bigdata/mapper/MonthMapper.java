/*
 * MyBatis-Plus mapper for Month rows adding a table-creation statement and a query over a named
 * table filtered by a list of ids.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import uml.api.bigdata.entity.Month;

public interface MonthMapper extends BaseMapper<Month> {

    public void createTable(@Param("tableName") String tableName);

    /**
     * Reached through MonthService.select, which forwards its two arguments here unchanged.
     */
    List<Month> selectByDids(@Param("tableName") String tableName, @Param("didList") List<String> didList);

}
