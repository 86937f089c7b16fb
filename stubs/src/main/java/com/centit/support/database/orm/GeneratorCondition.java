package com.centit.support.database.orm;

/**
 * Stand-in for the com.centit library enum of the same name; holds only what this project uses.
 * IFNULL fills only a null field, ALWAYS overwrites it.
 */
public enum GeneratorCondition {
    IFNULL,
    ALWAYS
}
