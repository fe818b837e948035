/*
 * Scheme item plus its sub-items. queryScoreDetail fills one level only, and equality includes the
 * inherited fields.
 */
package com.template.model.evaluate.teacher;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

// 评分项及其子项
@Data
@EqualsAndHashCode(callSuper = true)
public class SmartScoreManageList extends SmartScoreManage {
    private List<SmartScoreManageList> smartScoreManageList = new ArrayList<>();
}
