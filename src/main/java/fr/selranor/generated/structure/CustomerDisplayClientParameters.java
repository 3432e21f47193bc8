/*
 * Holds the on/off flag, host name and port of a customer display client as a QtStructure. Each
 * field is tied to a wire id and position by @QtMatcher, and toJson and toString render the same
 * three values.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class CustomerDisplayClientParameters extends QtStructure {
	@QtMatcher(id = "ib_active", index = 0)
	private boolean active;
	@QtMatcher(id = "is_hostname", index = 1)
	private String hostname;
	@QtMatcher(id = "ii_port", index = 2)
	private int port;

	public CustomerDisplayClientParameters() {
		super();
	}

	public CustomerDisplayClientParameters(boolean active, String hostname, int port) {
		super();
		this.active = active;
		this.hostname = hostname;
		this.port = port;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean getActive() {
		return active;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Produces only the comma-separated members, without surrounding braces, which a caller adds.
	 * active and port are bare literals and hostname is quoted, so true, "pos", 9100 gives
	 * "ib_active":true,"is_hostname":"pos","ii_port":9100.
	 */
	public String toJson() {
		String result = "";
		result += "\"ib_active\":" + active;
		result += "," + "\"is_hostname\":\"" + hostname + "\"";
		result += "," + "\"ii_port\":" + port;
		return result;
	}

	@Override
	public String toString(){
		String result ="";
		result += "\n ib_active : "+active;
		result += "\n is_hostname : "+hostname;
		result += "\n ii_port : "+port;
		return result;
	}
}
