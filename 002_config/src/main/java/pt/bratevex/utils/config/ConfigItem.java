/*
 * Holds the reflection handles and metadata for one configuration entry, built by
 * getConfigItemsMap from a getter/setter pair. Reading maps each item's key to stored text, falls
 * back to the default, converts it through the String constructor and calls the setter; writing
 * calls the getter and stores the default keyword when the text equals the default.
 */
package pt.bratevex.utils.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class ConfigItem
{
	/**
	 * Public one-String constructor of the setter's parameter type; int, long, double and boolean
	 * are swapped for wrapper classes first so this lookup succeeds.
	 */
	private Constructor<?>	constructor;
	private String			defaultValue;
	private String			description;
	private Method			getter;
	private boolean			isPrivate;
	/**
	 * The getter's return type, which may still be primitive.
	 */
	private Class<?>		itemClazz;
	private String			key;
	private String			lovAjaxEvent;
	private Map<String, String>	lovValues;
	private String			name;
	private Method			setter;

	public ConfigItem(String key, Method getter, Method setter, Constructor<?> constructor, String defaultValue, Class<?> clazz)
	{
		this.key = key;
		this.getter = getter;
		this.setter = setter;
		this.constructor = constructor;
		this.defaultValue = defaultValue;
		this.itemClazz = clazz;
		this.isPrivate = false;
	}

	public Constructor<?> getConstructor()
	{
		return constructor;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Method getGetter()
	{
		return getter;
	}

	public Class<?> getItemClass()
	{
		return itemClazz;
	}

	public String getKey()
	{
		return key;
	}

	public String getLovAjaxEvent()
	{
		return lovAjaxEvent;
	}

	public void setLovAjaxEvent(String lovAjaxEvent)
	{
		this.lovAjaxEvent = lovAjaxEvent;
	}

	public Map<String, String> getLovValues()
	{
		return lovValues;
	}

	public void setLovValues(Map<String, String> lovValues)
	{
		this.lovValues = lovValues;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Method getSetter()
	{
		return setter;
	}

	public boolean isPrivate()
	{
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate)
	{
		this.isPrivate = isPrivate;
	}
}
