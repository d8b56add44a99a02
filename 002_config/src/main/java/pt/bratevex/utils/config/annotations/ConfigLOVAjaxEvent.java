package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the method to be invoked on an AJAX event of the list of values of the annotated configuration field
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigLOVAjaxEvent {

    /**
     * The method call to be invoked
     *
     * @return
     */
    String value();

}
