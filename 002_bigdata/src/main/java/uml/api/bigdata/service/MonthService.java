/*
 * Service contract for Month rows with table creation and an id-list query.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.service.IService;

import java.util.List;

import uml.api.bigdata.entity.Month;

public interface MonthService extends IService<Month> {

    public void createTable(String tableName);

    /**
     * Implemented by calling MonthMapper.selectByDids with the same table name and id list.
     */
    List<Month> select(String tableName, List<String> didList);


}
