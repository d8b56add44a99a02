package pt.bratevex.utils.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a path to the left of the configID or sectionID that will be appended to the final virtual path, calculated from the
 * default/deployment path
 * <p>
 * This might be used when we want to create some scope that is longer than the usual (at least two levels - sectionID -
 * configID), including any other level of depth, by specifying the pass-through paths
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigVirtualPathForNode {

    /**
     * The virtual path, prefix away from the default configuration namespace/deployment node
     *
     * @return
     */
    String value();
}
