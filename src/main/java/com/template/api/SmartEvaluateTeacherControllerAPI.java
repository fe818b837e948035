/*
 * Declares the HTTP routes under /smartEvaluateTeacher for teacher evaluation. These cover saving
 * and reading a term's score scheme, listing, exporting and ranking teachers, and saving, reading
 * and comparing one teacher's scores. The paths and parameter defaults here are what clients and
 * the MockMvc tests call.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.result.CommonResult;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/smartEvaluateTeacher")
public interface SmartEvaluateTeacherControllerAPI {
    @PostMapping("/operateSmartScoreManage")
    CommonResult operateSmartScoreManage(@RequestBody JSONObject jsonObject);

    @GetMapping("/getScoreManage")
    CommonResult getScoreManage(String term);

    /**
     * The unannotated bean binds query fields such as name, term, subject and className, and
     * paging starts at page 1.
     */
    @GetMapping("/getTeacherScoreList")
    CommonResult getTeacherScoreList(SmartEvaluateTeacher smartEvaluateTeacher,
                                     @RequestParam(defaultValue = "1") Integer currentPage,
                                     @RequestParam(defaultValue = "10") Integer pageCount);

    /**
     * The spreadsheet is written straight to the response, so the method returns nothing.
     */
    @GetMapping("/getTeacherScoreExcel")
    void getTeacherScoreExcel(SmartEvaluateTeacher smartEvaluateTeacher, HttpServletResponse response);

    @PostMapping("/evaluateScore")
    CommonResult evaluateScore(@RequestBody JSONObject jsonObject);

    @GetMapping("/getTeacherScoreDetail")
    CommonResult getTeacherScoreDetail(Integer id);

    @GetMapping("/getScoreComparison")
    CommonResult getScoreComparison(Integer id);

    /**
     * Without a subject the ranking covers all subjects.
     */
    @GetMapping("/getScoreRank")
    CommonResult getScoreRank(@RequestParam(defaultValue = "1") int currentPage,
                              @RequestParam(defaultValue = "10") int pageCount, String subject);
}
