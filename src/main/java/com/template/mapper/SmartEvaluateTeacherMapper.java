/*
 * MyBatis-Plus CRUD, paging and wrapper queries over smart_evaluate_teacher records.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;

public interface SmartEvaluateTeacherMapper extends BaseMapper<SmartEvaluateTeacher> {
}
