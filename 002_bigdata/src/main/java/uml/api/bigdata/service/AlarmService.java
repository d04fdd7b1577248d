/*
 * Service contract for Alarm rows, inheriting only the generic IService operations.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.service.IService;

import uml.api.bigdata.entity.Alarm;

public interface AlarmService extends IService<Alarm> {
}
