package com.centit.support.database.utils;

/**
 * Stand-in for the com.centit library enum of the same name; holds only what this project calls.
 */
public enum DBType {
    MySql,
    Oracle,
    SqlServer,
    PostgreSql,
    H2,
    Unknown;

    /**
     * The database type named by the prefix of a JDBC URL; MariaDB counts as MySql.
     */
    public static DBType mapDBType(String url) {
        if (url == null) {
            return Unknown;
        }
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) {
            return MySql;
        }
        if (url.startsWith("jdbc:oracle:")) {
            return Oracle;
        }
        if (url.startsWith("jdbc:sqlserver:")) {
            return SqlServer;
        }
        if (url.startsWith("jdbc:postgresql:")) {
            return PostgreSql;
        }
        if (url.startsWith("jdbc:h2:")) {
            return H2;
        }
        return Unknown;
    }

    /**
     * Null for an unknown type, so the pool falls back to the driver's own check.
     */
    public static String getDBValidationQuery(DBType type) {
        return switch (type) {
            case Oracle -> "select 1 from dual";
            case MySql, SqlServer, PostgreSql, H2 -> "select 1";
            default -> null;
        };
    }
}
