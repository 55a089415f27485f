/*
 * Writes lists of objects to JXL sheets and reads them back by reflection. writeSheetByClass puts
 * the declared field names of the first element's class in row 0, then writes one object per row,
 * formatting dates with DATE_PATTERN. exportToObject maps the row 0 texts back to declared fields
 * of the same name and fills one new instance per data row. Dates are parsed with DATE_PATTERN
 * first and then with the Date.toString layout. titleFormat and contentFormat supply bordered
 * Arial 10 styles.
 */
package cn.syvatec.zdygj.core.utils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 配置导出导入Excel：每个sheet首行为类的字段名，其后每行一个对象
 */
public class ExportExcelUtils {

    /**
     * writeSheetByClass写日期所用格式
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Date.toString()的格式（单个接口导出直接写toString）
     */
    private static final String DATE_TOSTRING_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    private ExportExcelUtils() {
    }

    /**
     * 标题格式
     */
    public static WritableCellFormat titleFormat() throws WriteException {
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        WritableCellFormat format = new WritableCellFormat(font);
        format.setAlignment(Alignment.CENTRE);
        format.setVerticalAlignment(VerticalAlignment.CENTRE);
        format.setBorder(Border.ALL, BorderLineStyle.THIN);
        return format;
    }

    /**
     * 内容格式
     */
    public static WritableCellFormat contentFormat() throws WriteException {
        WritableCellFormat format = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10));
        format.setVerticalAlignment(VerticalAlignment.CENTRE);
        format.setBorder(Border.ALL, BorderLineStyle.THIN);
        return format;
    }

    /**
     * 按对象类的字段写sheet：第0行字段名，之后每行一个对象，空值不写
     */
    public static <T> void writeSheetByClass(List<T> list, WritableSheet sheet, WritableCellFormat titleFormat,
                                             WritableCellFormat contentFormat) throws WriteException {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The fields come from the first element's class only, and getDeclaredFields leaves out
        // inherited fields. Column order follows getDeclaredFields, which Java does not promise
        // matches declaration order.
        Field[] fields = list.get(0).getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            sheet.addCell(new Label(i, 0, fields[i].getName(), titleFormat));
            // Makes private fields readable by getField below.
            ReflectionUtils.makeAccessible(fields[i]);
        }
        // One formatter is reused for every row of this call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        for (int row = 0; row < list.size(); row++) {
            for (int i = 0; i < fields.length; i++) {
                Object value = ReflectionUtils.getField(fields[i], list.get(row));
                // A null value leaves its cell absent, which reads back as empty content and so
                // leaves the field unset in exportToObject.
                if (value == null) {
                    continue;
                }
                String text = value instanceof Date ? dateFormat.format((Date) value) : value.toString();
                // Data starts at row 1 because row 0 holds the field names.
                sheet.addCell(new Label(i, row + 1, text, contentFormat));
            }
        }
    }

    /**
     * 读取sheet为对象列表：第0行为字段名，按名称对应类的字段
     */
    public static <T> List<T> exportToObject(Class<T> clazz, int sheetIndex, Workbook workbook)
            throws IllegalAccessException, InstantiationException, ParseException {
        List<T> list = new ArrayList<>();
        Sheet sheet = workbook.getSheet(sheetIndex);
        // An empty sheet gives an empty list, and so does a sheet with only the header row, since
        // the loop below starts at row 1.
        if (sheet.getRows() < 1) {
            return list;
        }
        Map<String, Field> fieldMap = new HashMap<>();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            fieldMap.put(field.getName(), field);
        }
        int columns = sheet.getColumns();
        Field[] columnFields = new Field[columns];
        for (int i = 0; i < columns; i++) {
            // A header with no matching field leaves null here, and that column is skipped for
            // every row.
            columnFields[i] = fieldMap.get(sheet.getCell(i, 0).getContents());
        }
        for (int row = 1; row < sheet.getRows(); row++) {
            // Uses the no-arg constructor, and creates one object per data row even when all its
            // cells are empty.
            T obj = clazz.newInstance();
            for (int i = 0; i < columns; i++) {
                Field field = columnFields[i];
                String content = sheet.getCell(i, row).getContents();
                if (field == null || StringUtils.isEmpty(content)) {
                    continue;
                }
                if (field.getType() == String.class) {
                    field.set(obj, content);
                } else if (field.getType() == Date.class) {
                    field.set(obj, parseDate(content));
                } else {
                    // Types other than String and Date go through ConvertUtils; for example, "12"
                    // set into an Integer field becomes 12.
                    field.set(obj, ConvertUtils.convert(content, field.getType()));
                }
            }
            list.add(obj);
        }
        return list;
    }

    /**
     * Tries DATE_PATTERN first, then the Date.toString layout with Locale.US so that English day
     * and month names parse. If both fail, the second ParseException propagates.
     */
    private static Date parseDate(String content) throws ParseException {
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(content);
        } catch (ParseException e) {
            return new SimpleDateFormat(DATE_TOSTRING_PATTERN, Locale.US).parse(content);
        }
    }
}
