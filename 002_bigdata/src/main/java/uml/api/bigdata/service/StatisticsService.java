/*
 * Service contract for Statistics rows with one query filtered by an id list.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.service.IService;

import java.util.List;

import uml.api.bigdata.entity.Statistics;

public interface StatisticsService extends IService<Statistics> {
    public List<Statistics> select(List<String> didList);
}
