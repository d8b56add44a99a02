package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the method that provides the list of values of the annotated configuration field
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigLOVValues {

    /**
     * The method call to be invoked to load the values and correspondent display strings
     *
     * @return
     */
    String value();

}
