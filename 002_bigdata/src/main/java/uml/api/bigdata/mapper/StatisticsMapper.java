/*
 * MyBatis-Plus mapper for Statistics rows with one added query filtered by an id list.
 */
package uml.api.bigdata.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import uml.api.bigdata.entity.Statistics;

public interface StatisticsMapper extends BaseMapper<Statistics> {
    /**
     * Unlike the other mappers' queries, this takes no table name, so it runs against one fixed
     * table.
     */
    public List<Statistics> select(@Param("didList") List<String> didList);
}
