package com.centit.support.database.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the com.centit library annotation of the same name; holds only what this project
 * uses. Read by BaseDaoImpl when it saves or updates an entity.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValueGenerator {
    GeneratorType strategy();

    // FUNCTION only: "today()" is the current time
    String value() default "";

    GeneratorCondition condition() default GeneratorCondition.IFNULL;

    GeneratorTime occasion() default GeneratorTime.NEW;
}
