/*
 * Per-term teacher record. getAvgLowingScore counts only rows whose evaluateDetail is set, which
 * makes a null value mark a teacher who has not been scored.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

// 教师评测记录，evaluateDetail 为 主项 → 得分 的 JSON
@Data
public class SmartEvaluateTeacher {
    private Integer id;
    private String cardNo;
    private String name;
    private String term;
    private String subject;
    private String className;
    private Double totalScore;
    private Double lowingScore;
    private String evaluateDetail;
    private Integer deleted;
}
