/*
 * A getter-annotated configuration bean with three properties, placed under config id "SampleApp",
 * section "Server" and a virtual path. All of its item metadata sits on the getters; the setters
 * carry none.
 */
package pt.bratevex.utils.config;

import pt.bratevex.utils.config.annotations.ConfigAlias;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigLOVAjaxEvent;
import pt.bratevex.utils.config.annotations.ConfigLOVValues;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/** A caller's configuration bean, with item metadata and a virtual path. */
@ConfigID("SampleApp")
@ConfigSectionID("Server")
@ConfigVirtualPathForNode("virtual/sample")
public class SampleBean {

	private String adminPassword;
	private String mode;
	private Integer serverPort;

	/**
	 * Marked private on the getter only, the setter is left plain.
	 */
	@ConfigPrivate
	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	/**
	 * The value list is a single string of key=value pairs separated by commas, and it is paired
	 * with an event name.
	 */
	@ConfigLOVValues("1=One, 2=Two")
	@ConfigLOVAjaxEvent("onModeChange")
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Integer rather than int lets the port stay null when unset, while its default is given as
	 * text.
	 */
	@ConfigAlias(name = "Port", description = "Where the server listens")
	@ConfigDefault("8080")
	public Integer getServerPort() {
		return serverPort;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}
}
