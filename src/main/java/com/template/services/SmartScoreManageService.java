/*
 * Reads and writes score scheme items and turns flat rows into two-level trees of main items with
 * their sub-items. Scheme rows and a teacher's saved score rows share one tree builder. Scheme
 * rows become a blank score sheet, while saved rows keep their ids. Trees are built by nested
 * scans, so the cost grows with the square of the row count.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.mapper.SmartEvaluateTdetailMapper;
import com.template.mapper.SmartScoreManageMapper;
import com.template.model.evaluate.teacher.SimpleScore;
import com.template.model.evaluate.teacher.SimpleScoreDetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import com.template.model.evaluate.teacher.SmartEvaluateTdetailList;
import com.template.model.evaluate.teacher.SmartScoreManage;
import com.template.model.evaluate.teacher.SmartScoreManageList;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartScoreManageService {
    @Autowired
    private SmartScoreManageMapper smartScoreManageMapper;
    @Autowired
    private SmartEvaluateTdetailMapper smartEvaluateTdetailMapper;

    // 含已删除的行
    public SmartScoreManage getSmartScoreManageById(Integer id) {
        return smartScoreManageMapper.selectById(id);
    }

    public void insertSmartScoreManage(SmartScoreManage smartScoreManage) {
        smartScoreManageMapper.insert(smartScoreManage);
    }

    public void updateSmartScoreManage(SmartScoreManage smartScoreManage) {
        smartScoreManageMapper.updateById(smartScoreManage);
    }

    public List<SmartScoreManage> getScoreManageByKey(QueryWrapper<SmartScoreManage> queryWrapper) {
        return smartScoreManageMapper.selectList(queryWrapper);
    }

    // 有评分项的最新学期
    public String getMaxTerm() {
        // MAX compares term strings as text, so '2100-2101-1' beats '2099-2100-1'. Whether the
        // result list is empty or holds null, the method returns null when no live rows exist.
        List<Object> terms = smartScoreManageMapper.selectObjs(new QueryWrapper<SmartScoreManage>()
                .select("MAX(term)").eq("deleted", 0));
        return terms.isEmpty() ? null : (String) terms.get(0);
    }

    // 该学期未删除的主项，各带未删除的子项
    public SimpleScore queryScoreDetail(String term) {
        List<SmartScoreManage> rows = getScoreManageByKey(new QueryWrapper<SmartScoreManage>()
                .eq("term", term).eq("deleted", 0));
        SimpleScore simpleScore = new SimpleScore();
        simpleScore.setSimpleScoreList(new ArrayList<>());
        for (SmartScoreManage main : rows) {
            // parentId is unboxed here, so every row needs a non-null parentId. A value of 0 marks
            // a main item.
            if (main.getParentId() == 0) {
                SmartScoreManageList mainItem = new SmartScoreManageList();
                // Only properties with matching names are copied, and the child list starts empty.
                BeanUtils.copyProperties(main, mainItem);
                // Each main rescans all rows. Only direct children attach, and a sub-item whose
                // parent is absent from this term's live rows appears nowhere.
                for (SmartScoreManage child : rows) {
                    if (main.getId().equals(child.getParentId())) {
                        SmartScoreManageList childItem = new SmartScoreManageList();
                        BeanUtils.copyProperties(child, childItem);
                        mainItem.getSmartScoreManageList().add(childItem);
                    }
                }
                simpleScore.getSimpleScoreList().add(mainItem);
            }
        }
        return simpleScore;
    }

    // 未评分教师：该学期的评分项树，无 id，得分为 0
    public SimpleScoreDetailList queryNoTeacherScoreDetail(String term) {
        // Scheme rows have no ownNum, so the tree builder sets it to 0 and also drops the ids.
        return detailTree(getScoreManageByKey(new QueryWrapper<SmartScoreManage>()
                .eq("term", term).eq("deleted", 0)), true);
    }

    // 教师该学期已保存的评分明细树，带 id
    public SimpleScoreDetailList queryTeacherScoreDetail(String term, String cardNo) {
        // Rows are matched on term and card number, not on the teacher record id.
        return detailTree(smartEvaluateTdetailMapper.selectList(new QueryWrapper<SmartEvaluateTdetail>()
                .eq("term", term).eq("card_no", cardNo).eq("deleted", 0)), false);
    }

    // 按 parentId 组成主项带子项的树，blank 时去掉 id、得分置 0
    private SimpleScoreDetailList detailTree(List<?> rows, boolean blank) {
        List<SmartEvaluateTdetailList> items = new ArrayList<>();
        // List<?> lets SmartScoreManage and SmartEvaluateTdetail rows share this code.
        // copyProperties takes same-named properties only, so scheme rows leave ownNum null.
        for (Object row : rows) {
            SmartEvaluateTdetailList item = new SmartEvaluateTdetailList();
            BeanUtils.copyProperties(row, item);
            items.add(item);
        }
        SimpleScoreDetailList tree = new SimpleScoreDetailList();
        for (SmartEvaluateTdetailList main : items) {
            // Unboxing parentId requires it to be non-null. Main items have 0.
            if (main.getParentId() == 0) {
                for (SmartEvaluateTdetailList child : items) {
                    if (main.getId().equals(child.getParentId())) {
                        main.getEvaluateList().add(child);
                    }
                }
                // Only mains are added to the top level; sub-items appear only inside their
                // parent's evaluateList.
                tree.add(main);
            }
        }
        // Ids are cleared only after linking, because linking matches parentId against id. For
        // example, sub-item 备课 with parentId 5 first joins main id 5, and then both ids become
        // null. items and the tree share the same objects, so the tree nodes change too. parentId
        // is left as it is.
        if (blank) {
            items.forEach(item -> {
                item.setId(null);
                item.setOwnNum(0.0);
            });
        }
        return tree;
    }
}
