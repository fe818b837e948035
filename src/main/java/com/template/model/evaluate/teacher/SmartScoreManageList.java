package com.template.model.evaluate.teacher;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SmartScoreManageList {
    private Integer id;
    private String term;
    private String scoreItem;
    private Integer parentId;
    private Double scoreNum;
    private Integer deleted;
    private List<SmartScoreManageList> smartScoreManageList = new ArrayList<>();
}
