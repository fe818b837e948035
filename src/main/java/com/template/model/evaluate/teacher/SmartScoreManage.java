/*
 * A term's scheme item. Queries keep rows with deleted 0, and scoreNum holds the item's full
 * points.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

// 评分项，parentId 为 0 的是主项
@Data
public class SmartScoreManage {
    private Integer id;
    private String term;
    private String scoreItem;
    private Integer parentId;
    private Double scoreNum;
    private Integer deleted;
}
