package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exclude an attribute from the configuration
 * <p>
 * This might be used when we want to make the whole class correspond as a configuration section, but we don't want one or more
 * of the fields getters/setters to be included as configuration data.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigIgnore {

}
