package com.centit.support.database.orm;

/**
 * Stand-in for the com.centit library enum of the same name; holds only what this project uses.
 * UUID22: a 22-character id; FUNCTION: the value of the function named in ValueGenerator.value.
 */
public enum GeneratorType {
    UUID22,
    FUNCTION
}
