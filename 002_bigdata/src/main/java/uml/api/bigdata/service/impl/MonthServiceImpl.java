/*
 * Spring service for Month rows forwarding table creation and the id-list query to MonthMapper.
 * The query method is named select here but calls the mapper's selectByDids.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.Month;
import uml.api.bigdata.mapper.MonthMapper;
import uml.api.bigdata.service.MonthService;

/**
 * Registered as the bean monthService.
 */
@Service("monthService")
public class MonthServiceImpl extends ServiceImpl<MonthMapper, Month> implements MonthService {

    @Override
    public void createTable(String tableName) {
        baseMapper.createTable(tableName);
    }

    @Override
    public List<Month> select(String tableName, List<String> didList) {
        return baseMapper.selectByDids(tableName, didList);
    }
}
