/*
 * Resolves the entity class from the subclass's generic argument and builds its column, property,
 * key and order-by lists once in the constructor. Each call then becomes one SQL string with ?
 * placeholders, whose parameters mostly pass through dbValue before JdbcTemplate runs it. Rows map
 * back to new entities by matching column labels without regard to case. setDataSource must have
 * run before any query.
 */
package com.centit.framework.jdbc.dao;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.algorithm.UuidOpt;
import com.centit.support.database.orm.GeneratorCondition;
import com.centit.support.database.orm.GeneratorTime;
import com.centit.support.database.orm.GeneratorType;
import com.centit.support.database.orm.ValueGenerator;
import com.centit.support.database.utils.PageDesc;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the com.centit library class of the same name; holds only what this project calls.
 * Maps the entity T by its jakarta.persistence annotations (fields without @Column are left out)
 * and runs plain SQL through JdbcTemplate on the application's DataSource, so every call joins
 * the current @Transactional transaction. Boolean is stored as 'T'/'F', JSONObject as JSON text.
 */
public abstract class BaseDaoImpl<T, PK> {

    private record ColumnInfo(Field field, String column, boolean id, boolean lazy, ValueGenerator generator) {
    }

    private final Class<T> entityClass;
    private final String tableName;
    private final List<ColumnInfo> columns = new ArrayList<>();
    // property name -> column
    private final Map<String, ColumnInfo> properties = new LinkedHashMap<>();
    private final List<ColumnInfo> idColumns = new ArrayList<>();
    // " order by ..." from the @OrderBy fields, or ""
    private final String orderBySql;

    private JdbcTemplate jdbcTemplate;

    @SuppressWarnings("unchecked")
    protected BaseDaoImpl() {
        entityClass = (Class<T>) ResolvableType.forClass(getClass()).as(BaseDaoImpl.class).resolveGeneric(0);
        tableName = entityClass.getAnnotation(Table.class).name();
        List<String> orders = new ArrayList<>();
        for (Field field : entityClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            ReflectionUtils.makeAccessible(field);
            Basic basic = field.getAnnotation(Basic.class);
            ColumnInfo info = new ColumnInfo(field, column.name(), field.isAnnotationPresent(Id.class),
                basic != null && basic.fetch() == FetchType.LAZY, field.getAnnotation(ValueGenerator.class));
            columns.add(info);
            properties.put(field.getName(), info);
            if (info.id()) {
                idColumns.add(info);
            }
            OrderBy orderBy = field.getAnnotation(OrderBy.class);
            if (orderBy != null) {
                orders.add(StringUtils.isBlank(orderBy.value()) ? column.name() : column.name() + " " + orderBy.value());
            }
        }
        orderBySql = orders.isEmpty() ? "" : " order by " + String.join(", ", orders);
    }

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    // public, so that a proxied DAO hands out its target's template (DatabaseOptUtils)
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * @param id the key value, or a map of the key properties for a two-key entity
     * @return the object with its lazy columns, or null
     */
    public T getObjectById(Object id) {
        List<T> objects = queryObjects("select " + columnList(null, true) + " from " + tableName
            + " where " + idWhere(), idValues(id));
        return objects.isEmpty() ? null : objects.get(0);
    }

    public T getObjectByProperties(Map<String, Object> properties) {
        List<T> objects = listObjectsByProperties(properties);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public List<T> listObjects() {
        return listObjectsByProperties(Collections.emptyMap());
    }

    /**
     * Keys are property names, ANDed as equality; "name_ne" means not equal. Other keys are ignored.
     */
    public List<T> listObjectsByProperties(Map<String, Object> filter) {
        List<Object> params = new ArrayList<>();
        String where = filterWhere(filter, params);
        return queryObjects("select " + columnList(null, false) + " from " + tableName + where + orderBySql,
            params.toArray());
    }

    public List<T> listObjectsByProperties(Map<String, Object> filter, PageDesc pageDesc) {
        pageDesc.setTotalRows(countObjectByProperties(filter));
        List<Object> params = new ArrayList<>();
        String where = filterWhere(filter, params);
        params.add(pageDesc.getPageSize());
        params.add((pageDesc.getPageNo() - 1) * pageDesc.getPageSize());
        return queryObjects("select " + columnList(null, false) + " from " + tableName + where + orderBySql
            + " limit ? offset ?", params.toArray());
    }

    public List<T> listObjectsByFilter(String whereSql, Object[] params) {
        return listObjectsByFilter(whereSql, params, null);
    }

    /**
     * @param filterSql appended after "select [columns] from [table] [alias]": joins, where, order by
     */
    public List<T> listObjectsByFilter(String filterSql, Object[] params, String tableAlias) {
        return queryObjects("select " + columnList(tableAlias, false) + " from " + tableName
            + (tableAlias == null ? " " : " " + tableAlias + " ") + filterSql, params);
    }

    /**
     * A whole select; every mapped column it returns is set, the lazy ones too.
     */
    public List<T> listObjectsBySql(String sql, Object[] params) {
        return queryObjects(sql, params);
    }

    public int countObjectByProperties(Map<String, Object> filter) {
        List<Object> params = new ArrayList<>();
        String where = filterWhere(filter, params);
        return jdbcTemplate.queryForObject("select count(*) from " + tableName + where,
            Integer.class, params.stream().map(BaseDaoImpl::dbValue).toArray());
    }

    /**
     * Applies the generators (the generated key stays in o) and inserts the non-null properties.
     */
    public int saveNewObject(T o) {
        applyGenerators(o, true);
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (ColumnInfo c : columns) {
            Object value = ReflectionUtils.getField(c.field(), o);
            if (value != null) {
                names.add(c.column());
                params.add(value);
            }
        }
        return execute("insert into " + tableName + " (" + String.join(", ", names) + ") values ("
            + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", params.toArray());
    }

    /**
     * Writes the non-null properties.
     */
    public int updateObject(T o) {
        applyGenerators(o, false);
        return updateColumns(columns.stream()
            .filter(c -> !c.id() && ReflectionUtils.getField(c.field(), o) != null).toList(), o);
    }

    /**
     * Writes exactly the listed properties, null or not.
     */
    public int updateObject(String[] fieldNames, T o) {
        return updateObject(Arrays.asList(fieldNames), o);
    }

    public int updateObject(Collection<String> fieldNames, T o) {
        applyGenerators(o, false);
        return updateColumns(fieldNames.stream().map(properties::get).toList(), o);
    }

    /**
     * Inserts o when its key is not stored yet, otherwise writes all its properties.
     */
    public int mergeObject(T o) {
        Integer count = jdbcTemplate.queryForObject("select count(*) from " + tableName + " where " + idWhere(),
            Integer.class, objectIdValues(o));
        if (count == null || count == 0) {
            return saveNewObject(o);
        }
        applyGenerators(o, false);
        return updateColumns(columns.stream().filter(c -> !c.id()).toList(), o);
    }

    public int deleteObjectById(Object id) {
        return execute("delete from " + tableName + " where " + idWhere(), idValues(id));
    }

    public int deleteObject(T o) {
        return execute("delete from " + tableName + " where " + idWhere(), objectIdValues(o));
    }

    private int updateColumns(List<ColumnInfo> sets, T o) {
        if (sets.isEmpty()) {
            return 0;
        }
        List<Object> params = new ArrayList<>(sets.stream().map(c -> ReflectionUtils.getField(c.field(), o)).toList());
        params.addAll(Arrays.asList(objectIdValues(o)));
        return execute("update " + tableName + " set "
            + sets.stream().map(c -> c.column() + " = ?").collect(Collectors.joining(", "))
            + " where " + idWhere(), params.toArray());
    }

    // isNew: on insert; otherwise on update, where only occasion ALWAYS applies
    private void applyGenerators(T o, boolean isNew) {
        for (ColumnInfo c : columns) {
            ValueGenerator generator = c.generator();
            if (generator == null || (!isNew && generator.occasion() != GeneratorTime.ALWAYS)
                || (generator.condition() != GeneratorCondition.ALWAYS && ReflectionUtils.getField(c.field(), o) != null)) {
                continue;
            }
            Object value;
            if (generator.strategy() == GeneratorType.UUID22) {
                value = UuidOpt.getUuidAsString22();
            } else if ("today()".equals(generator.value())) {
                Date now = new Date();
                value = c.field().getType() == String.class ? DateFormatUtils.format(now, "yyyy-MM-dd HH:mm:ss") : now;
            } else {
                throw new IllegalArgumentException("Unsupported generator function: " + generator.value());
            }
            ReflectionUtils.setField(c.field(), o, value);
        }
    }

    private String columnList(String alias, boolean withLazy) {
        return columns.stream().filter(c -> withLazy || !c.lazy())
            .map(c -> alias == null ? c.column() : alias + "." + c.column())
            .collect(Collectors.joining(", "));
    }

    private String filterWhere(Map<String, Object> filter, List<Object> params) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, Object> entry : filter.entrySet()) {
            String key = entry.getKey();
            boolean notEqual = key.endsWith("_ne");
            ColumnInfo c = properties.get(notEqual ? key.substring(0, key.length() - 3) : key);
            if (c == null) {
                continue;
            }
            where.append(where.length() == 0 ? " where " : " and ").append(c.column()).append(notEqual ? " <> ?" : " = ?");
            params.add(entry.getValue());
        }
        return where.toString();
    }

    private String idWhere() {
        return idColumns.stream().map(c -> c.column() + " = ?").collect(Collectors.joining(" and "));
    }

    private Object[] idValues(Object id) {
        if (id instanceof Map<?, ?> map) {
            return idColumns.stream().map(c -> map.get(c.field().getName())).toArray();
        }
        return new Object[]{id};
    }

    private Object[] objectIdValues(T o) {
        return idColumns.stream().map(c -> ReflectionUtils.getField(c.field(), o)).toArray();
    }

    private static Object dbValue(Object value) {
        if (value instanceof Boolean b) {
            return b ? "T" : "F";
        }
        if (value instanceof JSONObject json) {
            return json.toJSONString();
        }
        return value;
    }

    private int execute(String sql, Object[] params) {
        return jdbcTemplate.update(sql, Arrays.stream(params).map(BaseDaoImpl::dbValue).toArray());
    }

    // sets every mapped column found among the result's labels
    private List<T> queryObjects(String sql, Object[] params) {
        return jdbcTemplate.query(sql, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Integer> labels = new HashMap<>();
            for (int i = meta.getColumnCount(); i > 0; i--) {
                labels.put(meta.getColumnLabel(i).toUpperCase(), i);
            }
            List<T> objects = new ArrayList<>();
            while (rs.next()) {
                T o = BeanUtils.instantiateClass(entityClass);
                for (ColumnInfo c : columns) {
                    Integer i = labels.get(c.column().toUpperCase());
                    if (i != null) {
                        ReflectionUtils.setField(c.field(), o, readValue(rs, i, c.field().getType()));
                    }
                }
                objects.add(o);
            }
            return objects;
        }, Arrays.stream(params).map(BaseDaoImpl::dbValue).toArray());
    }

    private static Object readValue(ResultSet rs, int i, Class<?> type) throws SQLException {
        if (type == String.class) {
            return rs.getString(i);
        }
        if (type == Date.class) {
            Timestamp time = rs.getTimestamp(i);
            return time == null ? null : new Date(time.getTime());
        }
        if (type == Integer.class) {
            int value = rs.getInt(i);
            return rs.wasNull() ? null : value;
        }
        if (type == Long.class) {
            long value = rs.getLong(i);
            return rs.wasNull() ? null : value;
        }
        if (type == Float.class) {
            float value = rs.getFloat(i);
            return rs.wasNull() ? null : value;
        }
        String text = rs.getString(i);
        if (text == null) {
            return null;
        }
        if (type == Boolean.class) {
            return BooleanBaseOpt.castObjectToBoolean(text, false);
        }
        return JSON.parseObject(text);
    }
}
