/*
 * MyBatis-Plus CRUD and wrapper queries over the smart_evaluate_tdetail score rows.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;

public interface SmartEvaluateTdetailMapper extends BaseMapper<SmartEvaluateTdetail> {
}
