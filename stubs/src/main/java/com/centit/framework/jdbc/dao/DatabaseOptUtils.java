package com.centit.framework.jdbc.dao;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.database.utils.PageDesc;

import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Stand-in for the com.centit library class of the same name; holds only what this project calls.
 * Runs given SQL on the DAO's DataSource, inside the current transaction.
 */
public abstract class DatabaseOptUtils {

    // one JSONObject a row, keyed by the camelCase of the column labels
    private static final ResultSetExtractor<JSONArray> JSON_ROWS = rs -> {
        ResultSetMetaData meta = rs.getMetaData();
        String[] keys = new String[meta.getColumnCount()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = camelName(meta.getColumnLabel(i + 1));
        }
        JSONArray rows = new JSONArray();
        while (rs.next()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                row.put(keys[i], plainValue(JdbcUtils.getResultSetValue(rs, i + 1)));
            }
            rows.add(row);
        }
        return rows;
    };

    /**
     * @return the first column of the first row, or null
     */
    public static Object getScalarObjectQuery(BaseDaoImpl<?, ?> dao, String sql, Object[] params) {
        return dao.getJdbcTemplate().query(sql,
            rs -> rs.next() ? plainValue(JdbcUtils.getResultSetValue(rs, 1)) : null, params);
    }

    public static int doExecuteSql(BaseDaoImpl<?, ?> dao, String sql, Object[] params) {
        return dao.getJdbcTemplate().update(sql, params);
    }

    public static JSONArray listObjectsBySqlAsJson(BaseDaoImpl<?, ?> dao, String sql, Object[] params) {
        return dao.getJdbcTemplate().query(sql, JSON_ROWS, params);
    }

    /**
     * One page of the rows; fills pageDesc's total rows.
     */
    public static JSONArray listObjectsBySqlAsJson(BaseDaoImpl<?, ?> dao, String sql, Object[] params,
                                                   PageDesc pageDesc) {
        JdbcTemplate jdbcTemplate = dao.getJdbcTemplate();
        pageDesc.setTotalRows(jdbcTemplate.queryForObject("select count(*) from (" + sql + ") t",
            Integer.class, params));
        Object[] pageParams = Arrays.copyOf(params, params.length + 2);
        pageParams[params.length] = pageDesc.getPageSize();
        pageParams[params.length + 1] = (pageDesc.getPageNo() - 1) * pageDesc.getPageSize();
        return jdbcTemplate.query(sql + " limit ? offset ?", JSON_ROWS, pageParams);
    }

    /**
     * @return the first row, or null
     */
    public static JSONObject getObjectBySqlAsJson(BaseDaoImpl<?, ?> dao, String sql, Object[] params) {
        JSONArray rows = listObjectsBySqlAsJson(dao, sql, params);
        return rows.isEmpty() ? null : rows.getJSONObject(0);
    }

    // NOTIFY_COUNT, case_sum -> notifyCount, caseSum; a label in camelCase stays as it is
    private static String camelName(String label) {
        if (label.indexOf('_') < 0 && !label.equals(label.toUpperCase())) {
            return label;
        }
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char ch : label.toLowerCase().toCharArray()) {
            if (ch == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            }
        }
        return name.toString();
    }

    // java.sql dates as java.util.Date, as the entities hold them
    private static Object plainValue(Object value) {
        return value instanceof Date date && value.getClass() != Date.class ? new Date(date.getTime()) : value;
    }
}
