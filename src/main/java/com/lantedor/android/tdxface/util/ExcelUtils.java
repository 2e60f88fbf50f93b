/*
 * Writes one .xls file with the jxl library through a shared singleton: open creates the workbook,
 * createSheet appends a sheet and writes its header row, each addRow writes text cells and an
 * optional image, and close writes and closes the file. The workbook, current sheet and row
 * counter are shared state, so calls must come in that order and one export must end before
 * another starts.
 */
package com.lantedor.android.tdxface.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * 导出 Excel（.xls）：open 新建工作簿，createSheet 写表头，addRow 逐行写文字和图片，close 写入文件
 */
public class ExcelUtils {

    private static final ExcelUtils INSTANCE = new ExcelUtils();
    /**
     * 有图片的行高（1/20 磅）
     */
    private static final int IMAGE_ROW_HEIGHT = 80 * 20;

    private WritableWorkbook workbook;
    private WritableSheet sheet;
    private int row;

    public static ExcelUtils getInstance() {
        return INSTANCE;
    }

    public void open(String dir, String name) throws IOException {
        new File(dir).mkdirs();
        // The workbook contents reach the file only when close calls write.
        workbook = Workbook.createWorkbook(new File(dir, name));
    }

    public void createSheet(String name, String[] headers, WritableCellFormat format) throws WriteException {
        // Appended after the existing sheets; the row counter restarts at 0 for each new sheet.
        sheet = workbook.createSheet(name, workbook.getNumberOfSheets());
        row = 0;
        for (int i = 0; i < headers.length; i++) {
            sheet.addCell(format == null ? new Label(i, row, headers[i]) : new Label(i, row, headers[i], format));
        }
        // Data rows start at row 1, under the headers.
        row++;
    }

    /**
     * 图片（任意 Bitmap 可解码的格式）放在文字后一列
     */
    public void addRow(List<String> cells, byte[] image, WritableCellFormat format) throws WriteException {
        for (int i = 0; i < cells.size(); i++) {
            sheet.addCell(format == null ? new Label(i, row, cells.get(i)) : new Label(i, row, cells.get(i), format));
        }
        // Null or undecodable bytes leave the row without an image and at its normal height.
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Whatever the input format, the image is stored as PNG; the quality of 100 is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            sheet.setRowView(row, IMAGE_ROW_HEIGHT);
            // Placed one column right of the last text cell and one cell in size: with 3 text
            // cells the image goes in column index 3.
            sheet.addImage(new WritableImage(cells.size(), row, 1, 1, png.toByteArray()));
        }
        row++;
    }

    public void close() throws IOException, WriteException {
        if (workbook != null) {
            // Fields are cleared before writing, so even a failed write leaves the singleton ready
            // for a new open, and finally closes the file either way.
            WritableWorkbook wb = workbook;
            workbook = null;
            sheet = null;
            try {
                wb.write();
            } finally {
                wb.close();
            }
        }
    }
}
