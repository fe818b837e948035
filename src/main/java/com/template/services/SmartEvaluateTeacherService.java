/*
 * Wraps the teacher-record mapper so that callers pass QueryWrapper conditions and get lists,
 * pages or single records. Paging depends on the pagination interceptor registered in Application.
 * The deduction average is aggregated in SQL.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.template.mapper.SmartEvaluateTeacherMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.result.PageUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartEvaluateTeacherService {
    @Autowired
    private SmartEvaluateTeacherMapper smartEvaluateTeacherMapper;

    public PageUtils<SmartEvaluateTeacher> queryPageSmartEvaluateTeacher(int currentPage, int pageCount,
                                                                        QueryWrapper<SmartEvaluateTeacher> queryWrapper) {
        // currentPage is 1-based: page 2 with size 1 skips the first match.
        return new PageUtils<>(smartEvaluateTeacherMapper.selectPage(new Page<>(currentPage, pageCount), queryWrapper));
    }

    public List<SmartEvaluateTeacher> getEvaluateTeacherByKey(QueryWrapper<SmartEvaluateTeacher> queryWrapper) {
        return smartEvaluateTeacherMapper.selectList(queryWrapper);
    }

    public SmartEvaluateTeacher getSmartEvaluateTeacherById(Integer id) {
        // Deleted rows are excluded, so both a removed id and an unknown id give null. Callers
        // must handle that case.
        return smartEvaluateTeacherMapper.selectOne(new QueryWrapper<SmartEvaluateTeacher>().eq("id", id).eq("deleted", 0));
    }

    public void updateSmartEvaluateTeacher(SmartEvaluateTeacher smartEvaluateTeacher) {
        smartEvaluateTeacherMapper.updateById(smartEvaluateTeacher);
    }

    // 该学期已评分教师的平均扣分
    public double getAvgLowingScore(String term) {
        // Rows without evaluate_detail are left out, so unscored teachers don't pull the average
        // down. For example, deductions of 3 and 9 give 6. IFNULL gives 0 when no teacher is
        // scored yet.
        List<Object> avg = smartEvaluateTeacherMapper.selectObjs(new QueryWrapper<SmartEvaluateTeacher>()
                .select("IFNULL(AVG(lowing_score), 0)").eq("term", term).eq("deleted", 0).isNotNull("evaluate_detail"));
        return ((Number) avg.get(0)).doubleValue();
    }
}
