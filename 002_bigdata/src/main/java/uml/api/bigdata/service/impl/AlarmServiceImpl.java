/*
 * Spring service for Alarm rows whose behaviour is entirely the inherited ServiceImpl CRUD over
 * AlarmMapper.
 */
package uml.api.bigdata.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

import uml.api.bigdata.entity.Alarm;
import uml.api.bigdata.mapper.AlarmMapper;
import uml.api.bigdata.service.AlarmService;

/**
 * Registered under the bean name alarmService, so injection by name must use that exact string.
 */
@Service("alarmService")
public class AlarmServiceImpl extends ServiceImpl<AlarmMapper, Alarm> implements AlarmService {

}
