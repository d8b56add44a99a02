/*
 * Type annotation kept at runtime, whose value bindWithAnnotationID reads as the binding id.
 */
package pt.bratevex.utils.ioc.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface IoCBindingID {

	String value();

}
