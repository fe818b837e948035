/*
 * One saved row per item for a teacher and term; parentId links sub-items to their main item.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

// 教师各评分项的得分
@Data
public class SmartEvaluateTdetail {
    private Integer id;
    private String cardNo;
    private String term;
    private String scoreItem;
    private Integer parentId;
    private Double scoreNum;
    private Double ownNum;
    private Integer deleted;
}
