/*
 * Service contract for Day rows that mirrors the custom DayMapper methods one for one, on top of
 * IService. DayServiceImpl forwards each call to the mapper unchanged.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.service.IService;

import java.util.List;

import uml.api.bigdata.entity.Day;

public interface DayService extends IService<Day> {
    /**
     * The wrapper's conditions reach the SQL unchanged, so callers build the filter.
     */
    public List<String> selectJourney(String tableName, Wrapper wrapper);

    public void createTable(String tableName);

    public List<Day> selectExcludeJourneyList(String tableName, List<String> didList);

    List<String> selectColumns(String tableName);

    void updateTable(String tableName);

}
