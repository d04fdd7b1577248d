/*
 * MyBatis-Plus mapper for ErrorMileageStatus rows with a query filtered by an id list, a
 * table-creation statement and a table lookup, each taking a table name parameter.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import uml.api.bigdata.entity.ErrorMileageStatus;

public interface ErrorMileageStatusMapper extends BaseMapper<ErrorMileageStatus> {

    public List<ErrorMileageStatus> select(@Param("tableName") String tableName, @Param("didList") List<String> didList);

    public void createTable(@Param("tableName") String tableName);

    /**
     * Declared with a raw List, so callers get untyped elements and must cast them themselves.
     */
    public List selectTable(@Param("tableName") String tableName);
}
