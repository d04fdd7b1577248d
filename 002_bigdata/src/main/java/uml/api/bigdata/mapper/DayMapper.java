/*
 * MyBatis-Plus mapper for Day rows that adds custom queries and table statements on top of
 * BaseMapper. Each added method passes a table name to its SQL under the parameter name tableName,
 * alongside a wrapper or a list of ids where the query takes one.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.baomidou.mybatisplus.mapper.Wrapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import uml.api.bigdata.entity.Day;

public interface DayMapper extends BaseMapper<Day> {
    /**
     * The wrapper is bound as "ew", the name MyBatis-Plus custom SQL uses to reach a wrapper's
     * conditions; the result is a list of single string values, not Day rows.
     */
    public List<String> selectJourney(@Param("tableName") String tableName, @Param("ew") Wrapper wrapper);

    public void createTable(@Param("tableName") String tableName);

    List<Day> selectExcludeJourneyList(@Param("tableName") String tableName, @Param("didList") List<String> didList);

    /**
     * Returns plain strings, one per row the statement yields, for the given table name.
     */
    List<String> selectColumns(@Param("tableName") String tableName);

    void updateTable(@Param("tableName") String tableName);
}
