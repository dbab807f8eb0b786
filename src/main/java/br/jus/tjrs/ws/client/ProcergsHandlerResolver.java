/*
 * Gives JAX-WS a handler chain of one SecuritySoapHandler carrying fixed credentials, built anew
 * on each call whatever the port.
 */
package br.jus.tjrs.ws.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.PortInfo;

public class ProcergsHandlerResolver implements HandlerResolver {

	@SuppressWarnings("unchecked")
	@Override
	public List<Handler> getHandlerChain(PortInfo pi) {
		SecuritySoapHandler securitySoapHandler = new SecuritySoapHandler();
		securitySoapHandler.setUsername("SERVICE_USERNAME");
		securitySoapHandler.setPassword("SERVICE_PASSWORD");
		// Each call returns a new list, so one caller changing its chain leaves the others
		// unchanged.
		List<Handler> handlerList = new ArrayList<>(1);
		handlerList.add(securitySoapHandler);
		return handlerList;
	}

}
