/*
 * Spring service for ErrorMileageStatus rows that forwards each added method to
 * ErrorMileageStatusMapper with the same arguments. Inherited CRUD calls come from ServiceImpl and
 * work on the mapper's entity table.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.ErrorMileageStatus;
import uml.api.bigdata.mapper.ErrorMileageStatusMapper;
import uml.api.bigdata.service.ErrorMileageStatusService;

/**
 * Registered as the bean errorMileageStatusService.
 */
@Service("errorMileageStatusService")
public class ErrorMileageStatusServiceImpl extends ServiceImpl<ErrorMileageStatusMapper, ErrorMileageStatus> implements ErrorMileageStatusService {

    @Override
    public List<ErrorMileageStatus> select(String tableName, List<String> didList) {
        return baseMapper.select(tableName, didList);
    }

    @Override
    public void createTable(String tableName) {
        baseMapper.createTable(tableName);
    }

    @Override
    public List selectTable(String tableName) {
        return   baseMapper.selectTable(tableName);
    }
}
