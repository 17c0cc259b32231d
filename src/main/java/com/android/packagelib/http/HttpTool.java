/*
 * Turns a request's parameter map into Parameter objects and hands them to App_Params_Key.getAuth
 * to get the signature text.
 */
package com.android.packagelib.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpTool {

    /**
     * mapParam must be non-null, because keySet is called outside the try; null comes back only if
     * getAuth throws.
     */
    public static String caculateSign(Map<String, String> mapParam) {
        List<Parameter> pal = new ArrayList<>();
        Set<String> keys = mapParam.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Parameter pa = new Parameter(key, mapParam.get(key));
            pal.add(pa);
        }
        String signText = null;
        try {
            signText = App_Params_Key.getAuth(pal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signText;
    }
}
