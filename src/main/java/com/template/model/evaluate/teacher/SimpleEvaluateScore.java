/*
 * Same shape as the JSON the tests post to evaluateScore: record id, totals and item tree.
 */
package com.template.model.evaluate.teacher;

import java.util.List;

import lombok.Data;

@Data
public class SimpleEvaluateScore {
    private Integer id;
    private Double totalScore;
    private Double lowingScore;
    private List<SmartEvaluateTdetailList> simpleScoreList;
}
