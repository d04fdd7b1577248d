/*
 * Spring service for Year rows relying only on ServiceImpl CRUD over YearMapper.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.Year;
import uml.api.bigdata.mapper.YearMapper;
import uml.api.bigdata.service.YearService;

/**
 * Registered as the bean yearService.
 */
@Service("yearService")
public class YearServiceImpl extends ServiceImpl<YearMapper, Year> implements YearService {

}
