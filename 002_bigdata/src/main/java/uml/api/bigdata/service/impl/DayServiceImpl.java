/*
 * Spring service for Day rows in which each custom method passes its arguments straight to
 * DayMapper and returns its result. It adds no checks, caching or transaction handling of its own,
 * so an empty id list or unknown table name behaves however the mapper SQL handles it.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.Day;
import uml.api.bigdata.mapper.DayMapper;
import uml.api.bigdata.service.DayService;

/**
 * Registered as the bean dayService; baseMapper is the DayMapper instance ServiceImpl is given.
 */
@Service("dayService")
public class DayServiceImpl extends ServiceImpl<DayMapper, Day> implements DayService {

    @Override
    public List<String> selectJourney(String tableName,Wrapper wrapper) {
        return baseMapper.selectJourney(tableName,wrapper);
    }

    @Override
    public void createTable(String tableName) {
        baseMapper.createTable(tableName);
    }

    @Override
    public List<Day> selectExcludeJourneyList(String tableName, List<String> didList) {
        return baseMapper.selectExcludeJourneyList(tableName, didList);
    }

    @Override
    public List<String> selectColumns(String tableName) {
        return baseMapper.selectColumns(tableName);
    }

    @Override
    public void updateTable(String tableName) {
        baseMapper.updateTable(tableName);
    }

}
