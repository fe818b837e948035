/*
 * Serves the teacher-evaluation endpoints: saving a term's two-level tree of score items, paging
 * and exporting teacher records, recording one teacher's per-item scores, and reporting
 * breakdowns, comparisons with averages and a ranking. Score items and score details are both
 * stored as flat rows, and queries treat parent_id 0 as a top-level item. Incoming trees are
 * flattened into these rows, each child pointing to its parent's id, and each row is inserted or
 * updated by id. Each evaluation also writes a JSON map from top-level item name to own score into
 * the teacher record, and the Excel export reads that map back to fill its item columns. Where no
 * term is given, several endpoints fall back to the latest term from getMaxTerm.
 */
package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.PassToken;
import com.template.api.SmartEvaluateTeacherControllerAPI;
import com.template.common.utils.ExcelUtils;
import com.template.common.utils.UUIDUtil;
import com.template.model.evaluate.teacher.SimpleEvaluateScore;
import com.template.model.evaluate.teacher.SimpleScore;
import com.template.model.evaluate.teacher.SimpleScoreDetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import com.template.model.evaluate.teacher.SmartEvaluateTdetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.evaluate.teacher.SmartScoreManage;
import com.template.model.evaluate.teacher.SmartScoreManageList;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.services.SmartEvaluateTdetailService;
import com.template.services.SmartEvaluateTeacherService;
import com.template.services.SmartScoreManageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SmartEvaluateTeacherController implements SmartEvaluateTeacherControllerAPI {
    @Autowired
    public SmartEvaluateTdetailService smartEvaluateTdetailService;
    @Autowired
    public SmartEvaluateTeacherService smartEvaluateTeacherService;
    @Autowired
    public SmartScoreManageService smartScoreManageService;

    /**
     * Saves the score-item tree for one term and inserts or updates each flattened row by id. It
     * rejects repeated live top-level names, repeated live child names under one parent, and any
     * term in which score details already exist. Each top-level row's scoreNum is recomputed as
     * the sum of its live children; for example, live children of 10 and 15 plus a deleted child
     * of 5 give 25.
     */
    @Override
    @PassToken
    public CommonResult operateSmartScoreManage(JSONObject jsonObject) {
        SimpleScore simpleScore = null;
        try {
            // The body is round-tripped through a string so that it binds to SimpleScore, and any
            // binding failure becomes a format error rather than an exception.
            simpleScore = JSONObject.parseObject(jsonObject.toString(), SimpleScore.class);
        } catch (Exception e) {
            return CommonResult.errorMsg("参数格式错误");
        }
        List<SmartScoreManageList> allList = simpleScore.getSimpleScoreList();
        // Keys join term and item name. Deleted entries are skipped, so a removed item may share a
        // name with a live one.
        List<String> mainScoreItems = allList.stream().filter(e -> e.getDeleted() == 0).map(m -> m.getTerm() + m.getScoreItem()).collect(Collectors.toList());
        Set<String> mainScoreSet = new HashSet<>(mainScoreItems);
        if (mainScoreItems.size() != mainScoreSet.size()) {
            return CommonResult.fail("存在重复主项");
        }
        // An empty list passes the duplicate check above, so it is caught here before get(0) is
        // read.
        if (allList.isEmpty()) {
            return CommonResult.errorMsg("参数格式错误");
        }
        // The first entry's term is applied to every row saved below, children included, whatever
        // term the other entries carry.
        String term = allList.get(0).getTerm();
        QueryWrapper<SmartEvaluateTdetail> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("term", term);
        List<SmartEvaluateTdetail> smartEvaluateTdetails = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper1);
        // Once any live score detail exists for this term, the item tree can no longer be changed
        // through this endpoint.
        if (smartEvaluateTdetails.size() > 0) {
            return CommonResult.fail("该学期已评分，不可再操作");
        }
        List<SmartScoreManage> smList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            SmartScoreManage mainScoreManage = new SmartScoreManage();
            double mainScoreNum = 0;
            // New items arrive without an id. One is generated, narrowed to int and written back
            // into the request object so that the children below can read it as their parent id.
            if (allList.get(i).getId() == null) {
                allList.get(i).setId((int) UUIDUtil.generateID());
            }
            mainScoreManage.setId(allList.get(i).getId());
            mainScoreManage.setTerm(term);
            mainScoreManage.setScoreItem(allList.get(i).getScoreItem());
            mainScoreManage.setParentId(allList.get(i).getParentId());
            mainScoreManage.setDeleted(allList.get(i).getDeleted());
            List<SmartScoreManageList> childList = allList.get(i).getSmartScoreManageList();
            // Only the children of this one parent are compared, so two parents may each hold a
            // child with the same name.
            List<String> scoreItems = childList.stream().filter(e -> e.getDeleted() == 0).map(m -> term + m.getScoreItem()).collect(Collectors.toList());
            Set<String> scoreSet = new HashSet<>(scoreItems);
            if (scoreItems.size() != scoreSet.size()) {
                return CommonResult.fail("存在重复子项");
            }
            // Deleted children are still saved with their deleted flag so that an update can mark
            // a stored row deleted. They simply add nothing to the parent's total.
            for (int j = 0; j < childList.size(); j++) {
                SmartScoreManage childScoreManage = new SmartScoreManage();
                if (childList.get(j).getId() == null) {
                    childList.get(j).setId((int) UUIDUtil.generateID());
                }
                childScoreManage.setId(childList.get(j).getId());
                childScoreManage.setTerm(term);
                childScoreManage.setScoreItem(childList.get(j).getScoreItem());
                // Children always take their parent id from the current parent in the request and
                // ignore any parentId they carried themselves.
                childScoreManage.setParentId(allList.get(i).getId());
                childScoreManage.setScoreNum(childList.get(j).getScoreNum());
                childScoreManage.setDeleted(childList.get(j).getDeleted());
                smList.add(childScoreManage);
                if (childList.get(j).getDeleted() == 0) {
                    mainScoreNum += childList.get(j).getScoreNum();
                }
            }
            mainScoreManage.setScoreNum(mainScoreNum);
            smList.add(mainScoreManage);
        }
        // All validation returns happen before this loop, so a rejected request writes nothing.
        // Each row costs one lookup and then one insert or update.
        for (int i = 0; i < smList.size(); i++) {
            SmartScoreManage scoreManage = smList.get(i);
            SmartScoreManage savedScoreManage = smartScoreManageService.getSmartScoreManageById(scoreManage.getId());
            if (savedScoreManage == null) {
                smartScoreManageService.insertSmartScoreManage(scoreManage);
            } else {
                smartScoreManageService.updateSmartScoreManage(scoreManage);
            }
        }
        return CommonResult.ok("操作成功");
    }

    /**
     * Returns the item tree for the given term, falling back to the latest term only when the term
     * is null; an empty string is passed through unchanged.
     */
    @Override
    @PassToken
    public CommonResult getScoreManage(String term) {
        if (term == null) {
            term = smartScoreManageService.getMaxTerm();
        }
        SimpleScore simpleScore = smartScoreManageService.queryScoreDetail(term);
        return CommonResult.ok(simpleScore);
    }

    /**
     * Pages live teacher records, newest ids first, ignoring filter fields that are blank or
     * whitespace-only. The name filter matches name or card_no as a substring, wrapped by and(...)
     * so that the or stays grouped apart from the deleted check. Term is a substring match;
     * subject and class are exact matches.
     */
    @Override
    @PassToken
    public CommonResult getTeacherScoreList(SmartEvaluateTeacher smartEvaluateTeacher, Integer currentPage, Integer pageCount) {
        QueryWrapper<SmartEvaluateTeacher> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", 0);
        if (smartEvaluateTeacher.getName() != null && !smartEvaluateTeacher.getName().trim().equals("")) {
            queryWrapper.and(qw -> qw.like("name", smartEvaluateTeacher.getName()).or().like("card_no",
                    smartEvaluateTeacher.getName()));
        }
        if (smartEvaluateTeacher.getTerm() != null && !smartEvaluateTeacher.getTerm().trim().equals("")) {
            queryWrapper.like("term", smartEvaluateTeacher.getTerm());
        }
        if (smartEvaluateTeacher.getSubject() != null && !smartEvaluateTeacher.getSubject().trim().equals("")) {
            queryWrapper.eq("subject", smartEvaluateTeacher.getSubject());
        }
        if (smartEvaluateTeacher.getClassName() != null && !smartEvaluateTeacher.getClassName().trim().equals("")) {
            queryWrapper.eq("class_name", smartEvaluateTeacher.getClassName());
        }
        queryWrapper.orderByDesc("id");
        PageUtils<SmartEvaluateTeacher> list = smartEvaluateTeacherService.queryPageSmartEvaluateTeacher(currentPage
                , pageCount, queryWrapper);
        return CommonResult.ok(list);
    }

    /**
     * Builds an xlsx export with fixed identity columns, one column per live top-level score item,
     * and a final total column, then streams it through ExcelUtils. Filters match the list
     * endpoint, except that term falls back to the latest term, so the item columns come from the
     * same term used to filter rows.
     */
    @Override
    @PassToken
    public void getTeacherScoreExcel(SmartEvaluateTeacher smartEvaluateTeacher, HttpServletResponse response) {
        String term = smartScoreManageService.getMaxTerm();
        QueryWrapper<SmartEvaluateTeacher> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", 0);
        if (smartEvaluateTeacher.getName() != null && !smartEvaluateTeacher.getName().trim().equals("")) {
            queryWrapper.and(qw -> qw.like("name", smartEvaluateTeacher.getName()).or().like("card_no", smartEvaluateTeacher.getName()));
        }
        if (smartEvaluateTeacher.getTerm() != null && !smartEvaluateTeacher.getTerm().trim().equals("")) {
            term = smartEvaluateTeacher.getTerm();
            queryWrapper.like("term", smartEvaluateTeacher.getTerm());
        } else {
            queryWrapper.like("term", term);
        }
        if (smartEvaluateTeacher.getSubject() != null && !smartEvaluateTeacher.getSubject().trim().equals("")) {
            queryWrapper.eq("subject", smartEvaluateTeacher.getSubject());
        }
        if (smartEvaluateTeacher.getClassName() != null && !smartEvaluateTeacher.getClassName().trim().equals("")) {
            queryWrapper.eq("class_name", smartEvaluateTeacher.getClassName());
        }
        List<SmartEvaluateTeacher> outlist = smartEvaluateTeacherService.getEvaluateTeacherByKey(queryWrapper);
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("教师评分明细");
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.createCell(1).setCellValue("工号");
        headerRow.createCell(2).setCellValue("姓名");
        headerRow.createCell(3).setCellValue("学期");
        headerRow.createCell(4).setCellValue("学科");
        headerRow.createCell(5).setCellValue("班级");
        // Only top-level items become columns. With three items they fill columns 6 to 8, and the
        // total goes in column 9.
        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", term);
        List<SmartScoreManage> scoreManageList = smartScoreManageService.getScoreManageByKey(queryWrapper1);
        for (int i = 0; i < scoreManageList.size(); i++) {
            headerRow.createCell(i + 6).setCellValue(scoreManageList.get(i).getScoreItem());
        }
        headerRow.createCell(scoreManageList.size() + 6).setCellValue("总分");
        // 创建数据行并填充数据
        for (int i = 0; i < outlist.size(); i++) {
            SmartEvaluateTeacher teacherScore = outlist.get(i);
            Row dataRow = sheet.createRow(i + 1);
            // 创建数据单元格并设置值
            dataRow.createCell(0).setCellValue(i + 1);
            dataRow.createCell(1).setCellValue(teacherScore.getCardNo());
            dataRow.createCell(2).setCellValue(teacherScore.getName());
            dataRow.createCell(3).setCellValue(teacherScore.getTerm());
            dataRow.createCell(4).setCellValue(teacherScore.getSubject());
            dataRow.createCell(5).setCellValue(teacherScore.getClassName());
            JSONObject scoreDetail = JSON.parseObject(teacherScore.getEvaluateDetail());
            // 未评分的教师没有评分明细
            if (scoreDetail == null) {
                continue;
            }
            // This is reached only for scored teachers; unscored rows keep empty item and total
            // cells rather than zeros.
            dataRow.createCell(scoreManageList.size() + 6).setCellValue(teacherScore.getTotalScore());
            for (int j = 0; j < scoreManageList.size(); j++) {
                // Cells are matched by item name against the keys that evaluateScore wrote from
                // top-level item names. A stored key with no matching item of this term gets no
                // column, and an item missing from the map leaves its cell blank.
                for (Map.Entry<String, Object> entry : scoreDetail.entrySet()) {
                    if (scoreManageList.get(j).getScoreItem().equals(entry.getKey())) {
                        dataRow.createCell(j + 6).setCellValue(entry.getValue().toString());
                    }
                }
            }
        }
        ExcelUtils.excelDownload(workbook, "教师评测信息.xlsx", response);
    }

    /**
     * Records one teacher's scores: the submitted tree is flattened into detail rows, each parent
     * followed by its children, and each row is inserted or updated by id. The teacher record then
     * gets the submitted total and deduction, taken as sent and not recomputed, plus a JSON map
     * from each live top-level item name to its own score.
     */
    @Override
    @PassToken
    public CommonResult evaluateScore(JSONObject jsonObject) {
        SimpleEvaluateScore simpleEvaluateScore = null;
        try {
            simpleEvaluateScore = JSONObject.parseObject(jsonObject.toString(), SimpleEvaluateScore.class);
        } catch (Exception e) {
            return CommonResult.errorMsg("参数格式错误");
        }
        // A missing teacher record ends the request before any detail row is written.
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(simpleEvaluateScore.getId());
        if (teacher == null) {
            return CommonResult.fail("该条记录已删除");
        }
        teacher.setLowingScore(simpleEvaluateScore.getLowingScore());
        teacher.setTotalScore(simpleEvaluateScore.getTotalScore());
        JSONObject desScore = new JSONObject();
        List<SmartEvaluateTdetailList> mainList = simpleEvaluateScore.getSimpleScoreList();
        List<SmartEvaluateTdetail> scoreDetails = new ArrayList<>();
        for (int i = 0; i < mainList.size(); i++) {
            // Only live top-level items enter the summary map, but deleted ones are still saved as
            // rows so their flag reaches storage.
            if (mainList.get(i).getDeleted() == 0) {
                desScore.put(mainList.get(i).getScoreItem(), mainList.get(i).getOwnNum());
            }
            SmartEvaluateTdetail mainScoreDetail = new SmartEvaluateTdetail();
            // The id is fixed here before the children are built, because each child takes it as
            // its parent id.
            mainScoreDetail.setId(mainList.get(i).getId() == null ? (int) UUIDUtil.generateID() : mainList.get(i).getId());
            mainScoreDetail.setCardNo(teacher.getCardNo());
            // Card number and term come from the stored teacher record, not the request, so the
            // details are tied to that teacher and term.
            mainScoreDetail.setTerm(teacher.getTerm());
            mainScoreDetail.setScoreItem(mainList.get(i).getScoreItem());
            mainScoreDetail.setParentId(mainList.get(i).getParentId());
            mainScoreDetail.setScoreNum(mainList.get(i).getScoreNum());
            mainScoreDetail.setOwnNum(mainList.get(i).getOwnNum());
            mainScoreDetail.setDeleted(mainList.get(i).getDeleted());
            scoreDetails.add(mainScoreDetail);
            List<SmartEvaluateTdetailList> childScoreList = mainList.get(i).getEvaluateList();
            for (int j = 0; j < childScoreList.size(); j++) {
                SmartEvaluateTdetailList childScore = childScoreList.get(j);
                SmartEvaluateTdetail childScoreDetail = new SmartEvaluateTdetail();
                childScoreDetail.setId(childScore.getId() == null ? (int) UUIDUtil.generateID() : childScore.getId());
                childScoreDetail.setCardNo(teacher.getCardNo());
                childScoreDetail.setTerm(teacher.getTerm());
                childScoreDetail.setScoreItem(childScore.getScoreItem());
                childScoreDetail.setParentId(mainScoreDetail.getId());
                childScoreDetail.setScoreNum(childScore.getScoreNum());
                childScoreDetail.setOwnNum(childScore.getOwnNum());
                childScoreDetail.setDeleted(childScore.getDeleted());
                scoreDetails.add(childScoreDetail);
            }
        }
        // The teacher record is updated only after every detail row has been written.
        for (int i = 0; i < scoreDetails.size(); i++) {
            SmartEvaluateTdetail scoreDetail = scoreDetails.get(i);
            SmartEvaluateTdetail savedScoreDetail = smartEvaluateTdetailService.getSmartEvaluateTdetailById(scoreDetail.getId());
            if (savedScoreDetail == null) {
                smartEvaluateTdetailService.insertSmartEvaluateTdetail(scoreDetail);
            } else {
                smartEvaluateTdetailService.updateSmartEvaluateTdetail(scoreDetail);
            }
        }
        teacher.setTotalScore(simpleEvaluateScore.getTotalScore());
        teacher.setLowingScore(simpleEvaluateScore.getLowingScore());
        teacher.setEvaluateDetail(desScore.toString());
        smartEvaluateTeacherService.updateSmartEvaluateTeacher(teacher);
        return CommonResult.ok();
    }

    /**
     * Returns a teacher's score breakdown. A teacher without evaluateDetail gets the term's item
     * tree with zero totals. Otherwise the own total is summed from the stored top-level detail
     * rows, and the deduction is the term's full marks minus that sum. For example, items worth 40
     * and 60 scored 35 and 50 give a totalScore of 85 and a lowingScore of 15. Both values are
     * recomputed here rather than read from the teacher record.
     */
    @Override
    @PassToken
    public CommonResult getTeacherScoreDetail(Integer id) {
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(id);
        if (teacher == null) {
            return CommonResult.fail("该条记录已删除");
        }
        if (teacher.getEvaluateDetail() == null) {
            SimpleScoreDetailList simpleScoreDetailList = smartScoreManageService.queryNoTeacherScoreDetail(teacher.getTerm());
            JSONObject resultJson = new JSONObject();
            resultJson.put("id", teacher.getId());
            resultJson.put("totalScore", 0);
            resultJson.put("lowingScore", 0);
            resultJson.put("simpleScoreList", simpleScoreDetailList);
            return CommonResult.ok(resultJson);
        }
        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", teacher.getTerm());
        List<SmartScoreManage> scoreManageList = smartScoreManageService.getScoreManageByKey(queryWrapper1);
        double totalScore = 0;
        for (int i = 0; i < scoreManageList.size(); i++) {
            totalScore = totalScore + scoreManageList.get(i).getScoreNum();
        }
        QueryWrapper<SmartEvaluateTdetail> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("parent_id", 0);
        queryWrapper2.eq("term", teacher.getTerm());
        queryWrapper2.eq("card_no", teacher.getCardNo());
        List<SmartEvaluateTdetail> scoreDetailList = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper2);
        double ownTotalScore = 0;
        double lowingScore = 0;
        for (int i = 0; i < scoreDetailList.size(); i++) {
            ownTotalScore = ownTotalScore + scoreDetailList.get(i).getOwnNum();
        }
        lowingScore = totalScore - ownTotalScore;
        SimpleScoreDetailList simpleScoreDetailList = smartScoreManageService.queryTeacherScoreDetail(teacher.getTerm(), teacher.getCardNo());
        JSONObject resultJson = new JSONObject();
        resultJson.put("id", teacher.getId());
        resultJson.put("totalScore", ownTotalScore);
        resultJson.put("lowingScore", lowingScore);
        resultJson.put("simpleScoreList", simpleScoreDetailList);
        return CommonResult.ok(resultJson);
    }

    /**
     * Pairs each live top-level detail's own score with the term average for that item name, then
     * appends one deduction entry that compares the teacher's stored lowingScore with the term's
     * average deduction. The deduction entry always comes last, so a teacher with no details gets
     * a list holding only that entry.
     */
    @Override
    @PassToken
    public CommonResult getScoreComparison(Integer id) {
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(id);
        if (teacher == null) {
            return CommonResult.fail("该条记录已删除");
        }
        QueryWrapper<SmartEvaluateTdetail> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", teacher.getTerm());
        queryWrapper1.eq("card_no", teacher.getCardNo());
        List<SmartEvaluateTdetail> detailList = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper1);
        List<JSONObject> resultJson = new ArrayList<>();
        for (int i = 0; i < detailList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            SmartEvaluateTdetail smartEvaluateTdetail = detailList.get(i);
            double avgScore = smartEvaluateTdetailService.getAvgEvaluateScore(teacher.getTerm(), smartEvaluateTdetail.getScoreItem());
            jsonObject.put("name", smartEvaluateTdetail.getScoreItem());
            jsonObject.put("ownScore", smartEvaluateTdetail.getOwnNum());
            jsonObject.put("avgScore", avgScore);
            resultJson.add(jsonObject);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "扣");
        jsonObject.put("ownScore", teacher.getLowingScore());
        jsonObject.put("avgScore", smartEvaluateTeacherService.getAvgLowingScore(teacher.getTerm()));
        resultJson.add(jsonObject);
        return CommonResult.ok(resultJson);
    }

    /**
     * Pages live teachers of the latest term by total_score in descending order. The subject
     * filter is applied whenever subject is non-null, including when it is an empty string.
     */
    @Override
    @PassToken
    public CommonResult getScoreRank(int currentPage, int pageCount, String subject) {
        QueryWrapper<SmartEvaluateTeacher> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("term", smartScoreManageService.getMaxTerm());
        queryWrapper1.eq("deleted", 0);
        if (subject != null)
            queryWrapper1.eq("subject", subject);
        queryWrapper1.orderByDesc("total_score");
        PageUtils<SmartEvaluateTeacher> list = smartEvaluateTeacherService.queryPageSmartEvaluateTeacher(currentPage
                , pageCount, queryWrapper1);
        return CommonResult.ok(list);
    }


}
