package br.jus.tjrs.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.xml.ws.api.message.MessageHeaders;
import com.sun.xml.ws.developer.JAXWSProperties;

public class BaseClientWebServiceFactoryTest {

	private static final String NS = "http://client.ws.tjrs.jus.br/teste";
	private static final String WSDL = "http://localhost:18931/eco?wsdl";
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	@WebService(name = "Eco", targetNamespace = NS)
	public interface Eco {
		String autorizacao();

		String seguranca();

		void esperar(int millis);
	}

	@WebService(endpointInterface = "br.jus.tjrs.ws.client.BaseClientWebServiceFactoryTest$Eco", serviceName = "EcoService", portName = "EcoPort", targetNamespace = NS)
	public static class EcoImpl implements Eco {
		@Resource
		private WebServiceContext context;

		public String autorizacao() {
			Map<?, List<String>> headers = (Map<?, List<String>>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS);
			return headers.get("Authorization").get(0);
		}

		public String seguranca() {
			try {
				MessageHeaders headers = (MessageHeaders) context.getMessageContext().get(JAXWSProperties.INBOUND_HEADER_LIST_PROPERTY);
				StringBuilder lido = new StringBuilder();
				for (XMLStreamReader reader = headers.get(WSSE, "Security", true).readHeader(); reader.hasNext();) {
					if (reader.next() == XMLStreamReader.START_ELEMENT) {
						lido.append('/').append(reader.getLocalName());
					} else if (reader.isCharacters()) {
						lido.append('=').append(reader.getText());
					}
				}
				return lido.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage());
			}
		}

		public void esperar(int millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
	}

	@WebServiceClient(name = "EcoService", targetNamespace = NS, wsdlLocation = WSDL)
	public static class EcoService extends Service {
		public EcoService(URL wsdl, QName name) {
			super(wsdl, name);
		}
	}

	private static Endpoint endpoint;
	private final BaseClientWebServiceFactory factory = new BaseClientWebServiceFactory();

	@BeforeClass
	public static void publicar() {
		endpoint = Endpoint.create(new EcoImpl());
		endpoint.setExecutor(Executors.newCachedThreadPool());
		endpoint.publish(WSDL.replace("?wsdl", ""));
	}

	@AfterClass
	public static void parar() {
		endpoint.stop();
	}

	@Test
	public void criaClienteComWsdlDaAnotacaoSemReescritaNesteHost() {
		EcoService service = factory.getService(EcoService.class);
		assertEquals(WSDL, service.getWSDLDocumentLocation().toString());
		service.getPort(Eco.class).esperar(0);
	}

	@Test
	public void criaClienteComWsdlInformado() {
		String wsdl = "http://127.0.0.1:18931/eco?wsdl";
		EcoService service = factory.getService(EcoService.class, wsdl);
		assertEquals(wsdl, service.getWSDLDocumentLocation().toString());
		service.getPort(Eco.class).esperar(0);
	}

	@Test(expected = IllegalStateException.class)
	public void classeSemConstrutorPublicoFalha() {
		factory.getService(Service.class);
	}

	@Test(expected = IllegalStateException.class)
	public void wsdlMalformadoFalha() {
		factory.getService(EcoService.class, "sem protocolo");
	}

	@Test
	public void chamadaMaisLentaQueTimeoutFalha() {
		Eco port = factory.getService(EcoService.class).getPort(Eco.class);
		factory.setTimeOut(port, 500);
		port.esperar(0);
		try {
			port.esperar(4000);
			fail("esperava timeout");
		} catch (WebServiceException e) {
			assertTrue(e.getMessage().contains("timed out"));
		}
	}

	@Test
	public void autenticacaoBasicChegaAoServico() {
		Eco port = factory.getService(EcoService.class).getPort(Eco.class);
		factory.setAuthentication(port, "usuario", "senha");
		assertEquals("Basic " + Base64.getEncoder().encodeToString("usuario:senha".getBytes()), port.autorizacao());
	}

	@Test
	public void handlerResolverIncluiUsernameToken() {
		EcoService service = factory.getService(EcoService.class);
		service.setHandlerResolver(new ProcergsHandlerResolver());
		assertEquals("/Security/UsernameToken/Username=SERVICE_USERNAME/Password=SERVICE_PASSWORD", service.getPort(Eco.class).seguranca());
	}

}
