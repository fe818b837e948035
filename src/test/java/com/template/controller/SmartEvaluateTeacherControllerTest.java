/*
 * Drives the evaluation endpoints end to end through MockMvc against the real database, seeds
 * teachers with JDBC, and builds scores from what the detail endpoint returns. SCHEME gives no
 * points to its main items. The tests expect the server to sum the sub-items, so 教学 becomes 30 (10
 * + 20), 师德 becomes 10, and the whole sheet is worth 40. Deducting n points per sub-item therefore
 * yields a total of 40 − 3n. Each test rolls back, so every test that needs a scheme posts it
 * itself.
 */
package com.template.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.transaction.annotation.Transactional;

// 每个测试在事务中运行并回滚，不留数据
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class SmartEvaluateTeacherControllerTest {
    /**
     * A far-future term sorts highest, so getScoreManage without a term returns this scheme.
     */
    static final String TERM = "2099-2100-1";
    /**
     * fastjson accepts single quotes. Sub-items are linked by nesting, not by id or parentId.
     */
    static final String SCHEME = "{'simpleScoreList':[{'term':'" + TERM + "','scoreItem':'教学','deleted':0,"
            + "'smartScoreManageList':[{'scoreItem':'备课','scoreNum':10,'deleted':0},{'scoreItem':'上课','scoreNum':20,'deleted':0}]},"
            + "{'term':'" + TERM + "','scoreItem':'师德','deleted':0,'smartScoreManageList':[{'scoreItem':'考勤','scoreNum':10,'deleted':0}]}]}";

    @Autowired
    MockMvc mockMvc;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * The body is decoded as UTF-8 so that Chinese messages compare correctly.
     */
    JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    JSONObject post(String path, Object body) throws Exception {
        return call(MockMvcRequestBuilders.post("/smartEvaluateTeacher/" + path)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    JSONObject get(String path) throws Exception {
        return call(MockMvcRequestBuilders.get("/smartEvaluateTeacher/" + path));
    }

    /**
     * Finds an item by name so the tests don't depend on its position; returns null when nothing
     * matches.
     */
    JSONObject find(JSONArray items, String scoreItem) {
        return items.stream().map(JSONObject.class::cast).filter(e -> scoreItem.equals(e.getString("scoreItem")))
                .findFirst().orElse(null);
    }

    /**
     * Inserts the teacher directly and rereads its id by card number, which must be unique within
     * a test. class_name is fixed to 一班 for the filter test.
     */
    int teacher(String cardNo, String subject) {
        jdbcTemplate.update("INSERT INTO smart_evaluate_teacher (card_no, name, term, subject, class_name) VALUES (?, ?, ?, ?, '一班')",
                cardNo, "教师" + cardNo, TERM, subject);
        return jdbcTemplate.queryForObject("SELECT id FROM smart_evaluate_teacher WHERE card_no = ?", Integer.class, cardNo);
    }

    // 按 getTeacherScoreDetail 返回的内容评分：每个子项扣 lost 分
    void score(int id, double lost) throws Exception {
        // The first call gets the blank sheet without ids. Later calls get the saved ids, so the
        // posted body carries them back.
        JSONObject detail = get("getTeacherScoreDetail?id=" + id).getJSONObject("data");
        double total = 0;
        for (Object o : detail.getJSONArray("simpleScoreList")) {
            JSONObject main = (JSONObject) o;
            double own = 0;
            for (Object c : main.getJSONArray("evaluateList")) {
                JSONObject child = (JSONObject) c;
                // With lost 1: 备课 gives 9 and 上课 gives 19, so 教学 is 28. 考勤 gives 9, so 师德 is 9.
                // The total is 37.
                child.put("ownNum", child.getDouble("scoreNum") - lost);
                own += child.getDouble("ownNum");
            }
            main.put("ownNum", own);
            total += own;
        }
        detail.put("totalScore", total);
        // 40 is SCHEME's full points, so the deduction for lost 1 is 3.
        detail.put("lowingScore", 40 - total);
        assertEquals(200, post("evaluateScore", detail).getIntValue("status"));
    }

    @Test
    void schemeIsSavedReadForNewestTermAndUpdated() throws Exception {
        // The success text comes back in data, not in msg.
        assertEquals("操作成功", post("operateSmartScoreManage", JSON.parse(SCHEME)).getString("data"));
        // No term parameter, so the newest term is read.
        JSONObject scheme = get("getScoreManage").getJSONObject("data");
        JSONObject teaching = find(scheme.getJSONArray("simpleScoreList"), "教学");
        // 30 is the sum of 备课 10 and 上课 20.
        assertEquals(30.0, teaching.getDouble("scoreNum"));
        find(teaching.getJSONArray("smartScoreManageList"), "备课").put("deleted", 1);
        // The fetched tree is posted back with its ids and with 备课 marked deleted.
        post("operateSmartScoreManage", scheme);
        JSONArray mains = get("getScoreManage?term=" + TERM).getJSONObject("data").getJSONArray("simpleScoreList");
        // Still two mains means the resave updated rows rather than adding them. A score of 20 and
        // one sub-item mean the deleted 备课 is neither counted nor returned.
        assertEquals(2, mains.size());
        assertEquals(20.0, find(mains, "教学").getDouble("scoreNum"));
        assertEquals(1, find(mains, "教学").getJSONArray("smartScoreManageList").size());
    }

    @Test
    void schemeRefusesDuplicatesBadBodyAndScoredTerm() throws Exception {
        JSONObject scheme = JSON.parseObject(SCHEME);
        JSONArray mains = scheme.getJSONArray("simpleScoreList");
        // Giving the second main the name 教学 duplicates a main item.
        mains.getJSONObject(1).put("scoreItem", "教学");
        assertEquals("存在重复主项", post("operateSmartScoreManage", scheme).getString("msg"));
        mains.getJSONObject(1).put("scoreItem", "师德");
        // Renaming 上课 to 备课 duplicates a sub-item within one main.
        mains.getJSONObject(0).getJSONArray("smartScoreManageList").getJSONObject(1).put("scoreItem", "备课");
        assertEquals("存在重复子项", post("operateSmartScoreManage", scheme).getString("msg"));
        // A string where a list is expected yields the 400 envelope.
        JSONObject bad = post("operateSmartScoreManage", JSON.parse("{'simpleScoreList':'x'}"));
        assertEquals(400, bad.getIntValue("status"));
        assertEquals("参数格式错误", bad.getString("msg"));

        post("operateSmartScoreManage", JSON.parse(SCHEME));
        score(teacher("T1", "语文"), 1);
        // Once any teacher in the term has scores, the scheme cannot be saved again.
        assertEquals("该学期已评分，不可再操作", post("operateSmartScoreManage", JSON.parse(SCHEME)).getString("msg"));
    }

    @Test
    void teacherListFiltersAndPages() throws Exception {
        teacher("T1", "语文");
        teacher("T2", "数学");
        teacher("X3", "数学");
        // Names are 教师 plus the card number, so name=T matches T1 and T2 but not X3. Page 2 at
        // size 1 returns the second of the two matches.
        JSONObject page = get("getTeacherScoreList?name=T&term=" + TERM + "&pageCount=1&currentPage=2").getJSONObject("data");
        assertEquals(2, page.getIntValue("totalCount"));
        assertEquals(2, page.getIntValue("totalPage"));
        // T1 is the second match, so the list puts T2 first.
        assertEquals("T1", page.getJSONArray("list").getJSONObject(0).getString("cardNo"));
        // Without a term, the subject and class filters alone match both maths teachers.
        JSONObject bySubject = get("getTeacherScoreList?subject=数学&className=一班").getJSONObject("data");
        assertEquals(2, bySubject.getIntValue("totalCount"));
    }

    @Test
    void detailEvaluateDetailRoundTrip() throws Exception {
        post("operateSmartScoreManage", JSON.parse(SCHEME));
        int id = teacher("T1", "语文");
        JSONObject empty = get("getTeacherScoreDetail?id=" + id).getJSONObject("data");
        JSONObject blank = find(empty.getJSONArray("simpleScoreList"), "教学");
        assertNull(blank.get("id"));
        assertEquals(0.0, find(blank.getJSONArray("evaluateList"), "上课").getDouble("ownNum"));

        score(id, 1);
        JSONObject scored = get("getTeacherScoreDetail?id=" + id).getJSONObject("data");
        // 37 and 3 follow from deducting 1 per sub-item, as traced in score.
        assertEquals(37, scored.getIntValue("totalScore"));
        assertEquals(3, scored.getIntValue("lowingScore"));
        assertNotNull(find(scored.getJSONArray("simpleScoreList"), "教学").get("id"));
        // Scoring again with 2 gives 40 − 6 = 34.
        score(id, 2);
        // Five rows (two mains, three sub-items) means rescoring reused the rows. The count covers
        // the whole table, so it assumes the table holds no other rows.
        assertEquals(5, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM smart_evaluate_tdetail", Integer.class));
        assertEquals(34, get("getTeacherScoreDetail?id=" + id).getJSONObject("data").getIntValue("totalScore"));
        // An unknown id gets the message for a deleted record.
        assertEquals("该条记录已删除", get("getTeacherScoreDetail?id=-1").getString("msg"));
    }

    @Test
    void excelHasAColumnPerMainItemOfTheChosenTermAndTotal() throws Exception {
        post("operateSmartScoreManage", JSON.parse(SCHEME));
        score(teacher("T1", "语文"), 1);
        // 导出较早学期时表头取该学期的主项，而非最新学期的
        post("operateSmartScoreManage", JSON.parse("{'simpleScoreList':[{'term':'2100-2101-1','scoreItem':'科研','deleted':0,'smartScoreManageList':[]}]}"));
        // The name and term filters leave one data row under the header.
        byte[] xlsx = mockMvc.perform(MockMvcRequestBuilders.get("/smartEvaluateTeacher/getTeacherScoreExcel?name=T1&term=" + TERM))
                .andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Row header = workbook.getSheetAt(0).getRow(0);
            Row row = workbook.getSheetAt(0).getRow(1);
            // Six columns come before the item columns. With two mains, 总分 lands at index 8.
            assertEquals("总分", header.getCell(8).getStringCellValue());
            // The order of the two main-item columns is not fixed, so 教学 may be at 6 or 7.
            int teaching = "教学".equals(header.getCell(6).getStringCellValue()) ? 6 : 7;
            // Item scores are written as text and the total as a number; 28.0 is 9 + 19.
            assertEquals("28.0", row.getCell(teaching).getStringCellValue());
            assertEquals(37.0, row.getCell(8).getNumericCellValue());
        }
    }

    @Test
    void comparisonAgainstTermAverage() throws Exception {
        post("operateSmartScoreManage", JSON.parse(SCHEME));
        int id = teacher("T1", "语文");
        score(id, 1);
        score(teacher("T2", "数学"), 3);
        // One row per main item, plus a final 扣 row for deductions.
        JSONArray rows = get("getScoreComparison?id=" + id).getJSONArray("data");
        assertEquals(3, rows.size());
        JSONObject teaching = rows.stream().map(JSONObject.class::cast).filter(e -> "教学".equals(e.getString("name"))).findFirst().get();
        assertEquals(28.0, teaching.getDouble("ownScore"));
        // T2 loses 3 per sub-item, so 7 + 17 = 24, and (28 + 24) / 2 = 26.
        assertEquals(26.0, teaching.getDouble("avgScore"));
        assertEquals("扣", rows.getJSONObject(2).getString("name"));
        assertEquals(3.0, rows.getJSONObject(2).getDouble("ownScore"));
        // T2's total is 31, so its deduction is 9. Averaged with T1's 3 this gives 6.
        assertEquals(6.0, rows.getJSONObject(2).getDouble("avgScore"));
    }

    @Test
    void rankIsHighestFirstAndBySubject() throws Exception {
        post("operateSmartScoreManage", JSON.parse(SCHEME));
        // Totals: T1 31, T2 37, T3 34, so highest first runs T2, T3, T1.
        score(teacher("T1", "语文"), 3);
        score(teacher("T2", "数学"), 1);
        score(teacher("T3", "数学"), 2);
        // The default page of 10 holds all three teachers.
        JSONArray all = get("getScoreRank").getJSONObject("data").getJSONArray("list");
        assertEquals("T2", all.getJSONObject(0).getString("cardNo"));
        assertEquals("T1", all.getJSONObject(2).getString("cardNo"));
        // Page size 1 keeps only the better maths teacher: T2 with 37 over T3 with 34.
        JSONArray maths = get("getScoreRank?subject=数学&pageCount=1").getJSONObject("data").getJSONArray("list");
        assertEquals(1, maths.size());
        assertEquals("T2", maths.getJSONObject(0).getString("cardNo"));
    }
}
