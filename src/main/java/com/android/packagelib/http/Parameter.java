/*
 * Name/value pair whose natural order, by name then value, fixes the order of values in the
 * request signature text.
 */
package com.android.packagelib.http;

import java.io.Serializable;

public class Parameter implements Serializable, Comparable {

    private static final long serialVersionUID = 5164951358145483848L;
    public String mName;
    public String mValue;

    public Parameter(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * Equal only when both name and value match; a null mName throws on the first comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;
        if (o instanceof Parameter) {
            Parameter param = (Parameter) o;
            return this.mName.equals(param.mName)
                    && this.mValue.equals(param.mValue);
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        Parameter param = (Parameter) o;
        int rValue = this.mName.compareTo(param.mName);
        if (rValue == 0) {
            rValue = this.mValue.compareTo(param.mValue);
        }
        return rValue;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }
}
