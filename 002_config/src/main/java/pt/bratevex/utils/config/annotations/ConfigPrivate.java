package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the class or method to be configured as private (not on the same scope as others)
 */
@Target({
    // Allowed on both classes and methods. A bare @ConfigPrivate means value() is true.
    ElementType.TYPE, ElementType.METHOD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigPrivate {

    /**
     * Whether the annotated element is private
     *
     * @return
     */
    boolean value() default true;
}
