package br.jus.tjrs.ws.client;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

import com.sun.xml.ws.developer.JAXWSProperties;

public class BaseClientWebServiceFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(BaseClientWebServiceFactory.class.getName());
	private static final String[] ambientes = { "desenv",  "homolog", "prod" };
	private static Pattern pattern = Pattern.compile("[.]desenv[.]|[.]homolog[.]|[.]prod[.]");
	
	/**
	 * Este metodo cria uma instancia do WS em tempo de execucao, retornando o
	 * tipo da superclasse, se back-end estiver ok.
	 */
	public <T extends Service> T getService(Class<T> service) {
		try {
			// Only Service subclasses with a public (URL, QName) constructor work; otherwise the
			// reflection failure ends as an IllegalStateException.
			Constructor<T> constructor = service.getConstructor(URL.class,QName.class);
			WebServiceClient client = service.getAnnotation(WebServiceClient.class);
			// The class must carry @WebServiceClient, whose wsdlLocation is rewritten for the
			// environment before use.
			URL wsdl = hostResolver(client.wsdlLocation());
			return constructor.newInstance(wsdl, new QName(client.targetNamespace(),client.name()));
		} catch (Exception e) {
			// The cause is only logged; the thrown exception keeps just its message.
			log.log(Level.SEVERE, "Falha na criacao do WS Client", e);
			throw new IllegalStateException(e.getMessage());
		}
	}
	
	public <T extends Service> T getService(Class<T> service, String wsdl) {
		try {
			Constructor<T> constructor = service.getConstructor(URL.class,QName.class);
			WebServiceClient client = service.getAnnotation(WebServiceClient.class);
			// The given address is used as is, with no environment rewrite.
			URL url = new URL(wsdl);
			return constructor.newInstance(url,new QName(client.targetNamespace(),client.name()));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Falha na criacao do WS Client", e);
			throw new IllegalStateException(e.getMessage());
		}
	}
	
	/**
	 * Este metodo seta o timeout de acesso ao WebService.
	 */
	public void setTimeOut(Object port, Integer timeOut) {
		@SuppressWarnings("unchecked")
		Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();
		// Connect and request timeouts get the same value. A port that is not a BindingProvider
		// throws ClassCastException.
		requestContext.put(JAXWSProperties.CONNECT_TIMEOUT, timeOut);
		requestContext.put(JAXWSProperties.REQUEST_TIMEOUT, timeOut);
	}
	
	/**
	 * Este metodo seta a autenticacao de acesso ao WebService.
	 */
	public void setAuthentication(Object port, String username, String password) {
		@SuppressWarnings("unchecked")
		Map<String, Object> requestContext = ((BindingProvider) port)
				.getRequestContext();
		requestContext.put(
				BindingProvider.USERNAME_PROPERTY, 
				username);
		requestContext.put(
				BindingProvider.PASSWORD_PROPERTY,
				password);
	}
	
	/**
	 * Este metodo resolve o nome do host com base no ambiente (desenv, homolog ou prod).
	 * Para isso ele faz a devida modificacao na URL do WSDL do servico web. 
	 */
	private URL hostResolver(String wsdlLocation) throws Exception {
		InetAddress localHost = InetAddress.getLocalHost();
		log.info("## Informacoes do Host para WSClient ## "+localHost.getHostName());
		log.info("## Informacoes do WSDL original para WSClient ## "+wsdlLocation);
		// Se o servidor ou o servico nao tiverem nos ambientes conhecidos, permanece o WSDL originalmente informado.
		String hostName = localHost.getHostName();
		// Rewrite only when both the local host name and the WSDL mention an environment; this is
		// a plain substring test, so the dotted regex below may still find nothing.
		boolean isTJServer = contains(hostName) && contains(wsdlLocation);
		if (isTJServer) {
			// Para localizar o ambiente da URL do WSDL sera usada expressao regular.
			Matcher matcher = pattern.matcher(wsdlLocation);
			if (matcher.find())
			{
				wsdlLocation = wsdlLocation.replace(matcher.group(0), ".");
				log.info("## Informacoes do WSDL modificado para WSClient ## "+wsdlLocation);
			} else {
				log.info("## Nome do servidor ou servico fora do padrao, sera mantido WSDL original:" + wsdlLocation);
			}
		}
		return new URL(wsdlLocation);
	}
	
	private boolean contains(String hostName) {
		for (String ambiente : ambientes) {
			if (hostName.contains(ambiente)) {
				return true;
			}
		}
		return false;
	}
	
}
