package com.centit.support.database.orm;

/**
 * Stand-in for the com.centit library enum of the same name; holds only what this project uses.
 * NEW applies on insert only, ALWAYS on insert and on update.
 */
public enum GeneratorTime {
    NEW,
    ALWAYS
}
