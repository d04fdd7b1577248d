/*
 * Service contract for ErrorMileageStatus rows, exposing the mapper's id-list query, table
 * creation and table lookup.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.service.IService;

import java.util.List;

import uml.api.bigdata.entity.ErrorMileageStatus;

public interface ErrorMileageStatusService extends IService<ErrorMileageStatus> {

    public List<ErrorMileageStatus> select(String tableName, List<String> didList);

    public void createTable(String tableName);

    /**
     * Keeps the mapper's raw List return type, so elements are untyped.
     */
    public List selectTable(String tableName);
}
