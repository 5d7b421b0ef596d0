/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete implements Sqlable {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        return "DELETE ";
    }
}
