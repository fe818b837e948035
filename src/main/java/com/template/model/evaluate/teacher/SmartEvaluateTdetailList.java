/*
 * Tree node that copies a score row without cardNo and term. evaluateList starts empty, so a
 * sub-item has an empty array rather than null.
 */
package com.template.model.evaluate.teacher;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SmartEvaluateTdetailList {
    private Integer id;
    private String scoreItem;
    private Integer parentId;
    private Double scoreNum;
    private Double ownNum;
    private Integer deleted;
    private List<SmartEvaluateTdetailList> evaluateList = new ArrayList<>();
}
