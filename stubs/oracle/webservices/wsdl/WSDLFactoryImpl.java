// Stand-in for Oracle's oracle.webservices.wsdl.WSDLFactoryImpl: wsdl4j's WSDL factory under Oracle's name.
package oracle.webservices.wsdl;

public class WSDLFactoryImpl extends com.ibm.wsdl.factory.WSDLFactoryImpl {
}
