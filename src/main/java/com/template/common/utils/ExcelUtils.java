/*
 * Streams a POI workbook to the HTTP response as an .xlsx download.
 */
package com.template.common.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelUtils {
    // 以 .xlsx 附件下载工作簿
    public static void excelDownload(Workbook workbook, String fileName, HttpServletResponse response) {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // filename* carries percent-encoded UTF-8, so Chinese names survive. URLEncoder turns
        // spaces into '+', so they are changed to %20. Headers are set before the body is written.
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        // The workbook is closed after writing, so callers must not reuse it. I/O failures are
        // rethrown unchecked.
        try (Workbook wb = workbook) {
            wb.write(response.getOutputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
