/*
 * Finds a number's region by reading the bundled segment table line by line until a line starts
 * with the number's first seven characters and a comma. The file is opened again on every call and
 * closed by try-with-resources. A short or null number, a missing line or a read failure all give
 * the empty result.
 */
package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.NumberAddressBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 号码段归属地查询：读取随应用发布的号段表 assets/number_segments.txt，
 * 每行 "号码前7位,省份,城市,区号,卡类型"。
 */
public class NumberAddressDao {
    private static final String SEGMENT_FILE = "number_segments.txt";
    private static final int PREFIX_LENGTH = 7;

    /**
     * packageName 为调用方传入的包名，号段表随应用 assets 发布，这里用不到。
     * 号码过短或不在号段表中时返回各项为空字符串的结果。
     */
    public static NumberAddressBean getLocation(String phone, String packageName) {
        if (phone != null && phone.length() >= PREFIX_LENGTH) {
            // The trailing comma stops a longer key from matching, e.g. the prefix 1380013 matches
            // a line starting "1380013," but not one starting "13800131,".
            String prefix = phone.substring(0, PREFIX_LENGTH) + ",";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MyApplication.getContext().getAssets().open(SEGMENT_FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(prefix)) {
                        String[] fields = line.split(",");
                        // A matching line that does not have exactly five fields is skipped, and
                        // the scan goes on to later lines.
                        if (fields.length == 5) {
                            return new NumberAddressBean(fields[1], fields[2], fields[3], fields[4]);
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged, and the caller gets the empty result.
                e.printStackTrace();
            }
        }
        return new NumberAddressBean("", "", "", "");
    }
}
