package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark configuration pojo as test class
 * <p>
 * Classes marked with this annotations will not be considered regular configuration pojos
 * </p>
 * <p>This in particular will allow to force fail upon certain tests behavior
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigTestClass {

}
