/*
 * MyBatis-Plus CRUD and wrapper queries over score scheme items.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartScoreManage;

public interface SmartScoreManageMapper extends BaseMapper<SmartScoreManage> {
}
