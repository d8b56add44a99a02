package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines an alias name for the annotated configuration field
 * <p>
 * This annotation might be used when one has an certain property name on the <i>java [POJO] - side</i>
 * and has also other different name where the properties are stored, like in a configuration file.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigAlias {

    /**
     * Optional because it has a default, so only name() must be given. The annotation can only be
     * placed on methods.
     */
    String description() default "";

    /**
     * The alias name of the configuration field
     *
     * @return
     */
    String name();

}
