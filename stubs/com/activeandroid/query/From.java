/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The FROM part of a Select or Delete: builds the SQL, binds the arguments and runs it.
 */
public final class From implements Sqlable {

    private final Class<? extends Model> type;
    private final Sqlable queryBase;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<Object>();
    private String groupBy;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, Sqlable queryBase) {
        this.type = type;
        this.queryBase = queryBase;
    }

    public From where(String clause) {
        return and(clause);
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        if (args != null) {
            Collections.addAll(arguments, args);
        }
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder(queryBase.toSql());
        sql.append("FROM ").append(Cache.getTableName(type));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (queryBase instanceof Select) {
            if (groupBy != null) {
                sql.append(" GROUP BY ").append(groupBy);
            }
            if (orderBy != null) {
                sql.append(" ORDER BY ").append(orderBy);
            }
            if (limit != null) {
                sql.append(" LIMIT ").append(limit);
            }
        }
        return sql.toString();
    }

    public String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = arguments.get(i);
            if (arg == null) {
                // A null argument fails here with an IllegalArgumentException naming its position,
                // unlike ActiveAndroid, which calls toString on every argument, so a null there
                // ends in a NullPointerException.
                throw new IllegalArgumentException("Query argument " + (i + 1) + " is null: " + toSql());
            } else if (arg instanceof Boolean) {
                args[i] = (Boolean) arg ? "1" : "0";
            } else if (arg instanceof Model) {
                args[i] = String.valueOf(((Model) arg).getId());
            } else if (arg instanceof java.util.Date) {
                args[i] = String.valueOf(((java.util.Date) arg).getTime());
            } else if (arg instanceof Calendar) {
                args[i] = String.valueOf(((Calendar) arg).getTimeInMillis());
            } else if (arg instanceof Enum) {
                args[i] = ((Enum<?>) arg).name();
            } else {
                args[i] = arg.toString();
            }
        }
        return args;
    }

    /**
     * Runs the query: a Select returns the matching rows as new model instances, a Delete
     * removes the rows and returns null.
     */
    public <T extends Model> List<T> execute() {
        Cache.ensureTable(type);
        if (queryBase instanceof Select) {
            return SQLiteUtils.rawQuery(type, toSql(), getArguments());
        }
        // After a delete ActiveAndroid also notifies the content resolver of a change to the
        // table's URI; this stub only runs the statement.
        SQLiteUtils.execSql(toSql(), (Object[]) getArguments());
        return null;
    }

    public <T extends Model> T executeSingle() {
        if (queryBase instanceof Select) {
            limit(1);
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        }
        execute();
        return null;
    }

    public int count() {
        Cache.ensureTable(type);
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(Cache.getTableName(type));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        return SQLiteUtils.countQuery(sql.toString(), getArguments());
    }
}
