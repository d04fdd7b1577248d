/*
 * Spring service for Statistics rows whose one added method forwards an id list to
 * StatisticsMapper.select and returns its rows.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.Statistics;
import uml.api.bigdata.mapper.StatisticsMapper;
import uml.api.bigdata.service.StatisticsService;

/**
 * Registered as the bean statisticsService.
 */
@Service("statisticsService")
public class StatisticsServiceImpl extends ServiceImpl<StatisticsMapper, Statistics> implements StatisticsService {

    @Override
    public List<Statistics> select(List<String> didList) {
        return baseMapper.select(didList);
    }
}
