/*
 * Builds the plain text that is hashed into a request signature: the inputs are sorted, their
 * strings joined with an empty separator, and the app_key resource appended. Any exception,
 * including one from a null application instance, is printed and becomes an empty string.
 */
package com.android.packagelib.http;

import com.android.packagelib.R;
import com.android.packagelib.application.LibsApplication;

import java.util.Arrays;
import java.util.List;

public class App_Params_Key {

    /**
     * Empty, so the values run together: "7" and "ab" join as "7ab".
     */
    private static final String Separator = "";
    
    /**
     * 将排序后的参数值拼接，末尾追加app_key
     */
    public static String getAuthByValue(List<String> list) throws Exception {
        try {
            if (list != null && list.size() != 0) {
                String[] array = list.toArray(new String[list.size()]);
                Arrays.sort(array);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < array.length; ++i) {
                    if (i != 0) {
                        sb.append(Separator);
                    }
                    sb.append(array[i]);
                }
                sb.append(LibsApplication.getInstance().getString(R.string.app_key));
                return sb.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return "";
            } catch (Exception e1) {
            }
        }
        return "";
    }
    
    /**
     * 按参数排序后拼接各参数值，末尾追加app_key，作为签名原文
     */
    public static String getAuth(List<Parameter> list) throws Exception {
        try {
            if (list != null && list.size() != 0) {
                Parameter[] array = list.toArray(new Parameter[list.size()]);
                Arrays.sort(array);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < array.length; ++i) {
                    if (i != 0) {
                        sb.append(Separator);
                    }
                    sb.append(array[i].mValue);
                }
                sb.append(LibsApplication.getInstance().getString(R.string.app_key));
                return sb.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return "";
            } catch (Exception e1) {
            }
        }
        return "";
    }
    
}
