/*
 * Runtime-retained marker for fields or methods, carrying string arrays and an expression flag
 * that reflective code can read; all members default to empty or false.
 */
package com.drarovia.training.dictionary;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DictionaryMap {
    String[] value() default {};

    String[] fieldName() default {};

    boolean isExpression() default false;
}
