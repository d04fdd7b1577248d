/*
 * Service contract for Year rows, inheriting only IService operations.
 */
package uml.api.bigdata.service;

import com.baomidou.mybatisplus.service.IService;

import uml.api.bigdata.entity.Year;

public interface YearService extends IService<Year> {
}
