/*
 * Plain bean of five private properties, each with a getter and setter; the class and some getters
 * carry configuration annotations (config and section ids, defaults, a key name, an ignore
 * marker), while the setters only assign and read none of them.
 */
package pt.bratevex.utils.config.tests;

import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigKeyID;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigTestClass;

@ConfigID("TestConfigurations")
@ConfigSectionID("annotatedPojo")
@ConfigTestClass
public class ConfigsMockupAnnotatedPojo {
	
	private String address;
	private int age;
	private int fieldToIgnore;
	private String name;
	/**
	 * Boxed Boolean, unlike the primitive int fields, so it can be null when never set.
	 */
	private Boolean paramToTestCreationWithDefaultValue;
	
	@ConfigDefault("Our little blue planet!")
	public String getAddress() {
		return address;
	}

	public int getAge() {
		return age;
	}
	
	@ConfigIgnore
	public int getFieldToIgnore() {
		return fieldToIgnore;
	}
	
	/**
	 * The key "FullName" differs from the property name "name".
	 */
	@ConfigKeyID("FullName")
	public String getName() {
		return name;
	}
	
	/**
	 * The default is given as the text "true" while the getter returns Boolean.
	 */
	@ConfigDefault("true")
	public Boolean getParamToTestCreationWithDefaultValue() {
		return paramToTestCreationWithDefaultValue;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	/**
	 * Only the getter carries the ignore marker; this setter has no annotation.
	 */
	public void setFieldToIgnore(int fieldToIgnore) {
		this.fieldToIgnore = fieldToIgnore;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParamToTestCreationWithDefaultValue(Boolean paramToTestCreationWithDefaultValue) {
		this.paramToTestCreationWithDefaultValue = paramToTestCreationWithDefaultValue;
	}	

}
