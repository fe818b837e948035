/*
 * Holds a term's main scheme items, each with its sub-items.
 */
package com.template.model.evaluate.teacher;

import java.util.List;

import lombok.Data;

@Data
public class SimpleScore {
    private List<SmartScoreManageList> simpleScoreList;
}
