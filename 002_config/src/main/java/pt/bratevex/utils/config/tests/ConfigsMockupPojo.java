package pt.bratevex.utils.config.tests;

import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigTestClass;

/**
 * Another config pojo, held as a property of {@link ConfigsMockupSemiAnnotatedPojo}. It has no
 * constructor taking a String, so it cannot be a configuration item itself.
 */
@ConfigID("TestConfigurations")
@ConfigTestClass
public class ConfigsMockupPojo {
}
