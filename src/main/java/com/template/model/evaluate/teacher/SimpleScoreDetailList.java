package com.template.model.evaluate.teacher;

import java.util.ArrayList;

// 评分明细树，序列化为 evaluateScore 读取的 simpleScoreList 数组
public class SimpleScoreDetailList extends ArrayList<SmartEvaluateTdetailList> {
}
