package com.centit.support.json;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import com.alibaba.fastjson2.JSON;

public abstract class JSONOpt {

    /**
     * Dates are written as yyyy-MM-dd HH:mm:ss. Setting it again changes nothing.
     */
    public static void fastjsonGlobalConfig() {
        JSON.configWriterDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
