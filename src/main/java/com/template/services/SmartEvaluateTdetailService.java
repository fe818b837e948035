/*
 * Passes calls through to the score-row mapper. Callers build the QueryWrapper conditions, while
 * lookups and writes by id go straight through. The average is computed in SQL, so only one value
 * comes back.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.mapper.SmartEvaluateTdetailMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartEvaluateTdetailService {
    @Autowired
    private SmartEvaluateTdetailMapper smartEvaluateTdetailMapper;

    public List<SmartEvaluateTdetail> getEvaluateTdetailByKey(QueryWrapper<SmartEvaluateTdetail> queryWrapper) {
        return smartEvaluateTdetailMapper.selectList(queryWrapper);
    }

    public SmartEvaluateTdetail getSmartEvaluateTdetailById(Integer id) {
        return smartEvaluateTdetailMapper.selectById(id);
    }

    public void insertSmartEvaluateTdetail(SmartEvaluateTdetail smartEvaluateTdetail) {
        smartEvaluateTdetailMapper.insert(smartEvaluateTdetail);
    }

    public void updateSmartEvaluateTdetail(SmartEvaluateTdetail smartEvaluateTdetail) {
        smartEvaluateTdetailMapper.updateById(smartEvaluateTdetail);
    }

    // 该学期该评分项的平均得分
    public double getAvgEvaluateScore(String term, String scoreItem) {
        // An aggregate without GROUP BY yields exactly one row, and IFNULL makes it 0 when nothing
        // matches, so the cast and unboxing cannot hit null. For example, main rows for 教学 holding
        // 28 and 24 average 26. The driver's numeric type varies, hence the cast to Number.
        List<Object> avg = smartEvaluateTdetailMapper.selectObjs(new QueryWrapper<SmartEvaluateTdetail>()
                .select("IFNULL(AVG(own_num), 0)").eq("term", term).eq("score_item", scoreItem).eq("deleted", 0));
        return ((Number) avg.get(0)).doubleValue();
    }
}
