/*
 * Runs a command-line tool that adds, updates, deletes, lists, queries, describes, bulk-uploads
 * and bulk-downloads either policies or assertion templates in a policy store, and rewrites
 * service WSDL files. main reads the action from args[0] and the object kind from args[1], builds
 * one PolicyTool for that kind, and calls one operation with the remaining arguments. The
 * constructor fixes the object kind and opens a query service and an update service, in remote
 * mode when no config location is given and in local mode otherwise. Every operation then reads
 * through queryService, writes through updateService, and prints through report. Most operations
 * catch their own checked exceptions and report them instead of rethrowing. The usage path and
 * blank-directory checks end the JVM with exit code -1.
 */
package oracle.wsm.policytools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import oracle.wsm.common.logging.CallLogger;
import oracle.wsm.common.util.Configuration;
import oracle.wsm.common.xml.DefaultNamespaceContext;
import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policy.model.impl.PolicySubject;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionRegistry;
import oracle.wsm.policyaccess.IPolicyAccessSubject;
import oracle.wsm.policyaccess.IPolicyAccessSubjectResult;
import oracle.wsm.policyaccess.IPolicyAccessor;
import oracle.wsm.policyaccess.PolicyAccessException;
import oracle.wsm.policyaccess.impl.PolicyAccessSubject;
import oracle.wsm.policyaccess.impl.PolicyAccessorImpl;
import oracle.wsm.policymanager.IQueryService;
import oracle.wsm.policymanager.IUpdateService;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerFactory;
import oracle.wsm.xml.XMLUtils;
import oracle.wsm.xml.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance is bound to one object kind and one pair of services for its whole life, because
 * all of them are set in the constructor and never reassigned; to work on the other kind, build a
 * second instance.
 */
public class PolicyTool {

    /**
     * Selects which kind of object the operations act on; main matches args[1] against these
     * constant names ignoring case, and most operations treat anything other than policy as an
     * assertion template.
     */
    public enum FILE_TYPE {

        policy,
        assertionTemplate
    }
    private static final String CLASSNAME = PolicyTool.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    /**
     * Call logger that the callLogger field wraps to bracket each service-factory call made in the
     * constructor.
     */
    private static final Logger CALLLOGGER = CallLogger.getLogger(CLASSNAME);

    /**
     * Prints the help text and ends the process with exit code -1, so it never returns to main;
     * every branch in main that falls through relies on this to stop.
     */
    private static void usage() {
        report("*** Usage ***");
        report("PolicyTool <add|delete|clean|bulk|list> <policy|assertionTemplate> <mdsConfigFileLoc> [<Operation Param>]");
        report("<policy|assertionTemplate> : Perform operations on Policies or Assertion Templates");
        report("<mdsConfigFileLoc> - Location of the MDSConfiguration.properties file that has the MDS info");
        report("<Operation Param> - Depending on the operation specified =>");
        report("Add -> Location of the Policy/Assertion Template XML to be added to the MDS");
        report("Delete -> Name of Policy/Assertion Template to be deleted");
        report("Bulk -> path to the directory from polices/Assertion Templates for bulk upload reside");
        report("<Operation Param> is not needed for clean and list");
        System.exit(-1);
    }
    /**
     * Pairs a start and a finish entry around each PolicyManagerFactory call so that both the
     * arguments and the returned service are traced.
     */
    private final CallLogger callLogger = new CallLogger(CALLLOGGER);
    /**
     * Set once by the constructor; every operation except testEJB dereferences one of these two
     * services.
     */
    private IUpdateService updateService = null;
    private IQueryService queryService = null;
    /**
     * A null value selects remote mode in the constructor; a non-null value is handed to the local
     * factory as the module home.
     */
    private String mdsConfigLocation = null;
    private FILE_TYPE objType = null;
    /**
     * Built in the constructor and used only by processBulkUpload to choose which files in a
     * directory get uploaded.
     */
    private FilenameFilter fileFilter = null;
    /**
     * Lookup-mode key that validatePolicyManager sets to "managed" in its remote connection
     * properties.
     */
    private static final String OC4J_RMI_LOOKUP_MODE = "oc4j.jndi.lookupMode";

    /**
     * Dispatches on args[0]; "test" needs no other argument, while every other action needs
     * args[1] to be "policy" or "assertionTemplate" or the tool stays null and usage runs. For
     * example "add policy p.xml" builds a policy tool and calls addItem("p.xml"). add, update,
     * delete, clean, list, bulkupload and bulkdownload match ignoring case; the remaining action
     * names must match exactly.
     */
    public static void main(String[] args) {
        try {
            String action = null;
            if (args.length > 0) {
                action = args[0];
                PolicyTool tool = null;
                // The test action still builds a policy tool, so the constructor opens services
                // before validatePolicyManager opens its own remote service.
                if (action.equals("test")) {
                    // The config location comes from a system property, not from the arguments;
                    // when that property is unset the tool connects remotely.
                    tool = new PolicyTool(FILE_TYPE.policy, System.getProperty("mds.module.home"));
                } else if (args.length > 1) {
                    if (args[1].equalsIgnoreCase("policy")) {
                        tool = new PolicyTool(FILE_TYPE.policy, System.getProperty("mds.module.home"));
                    } else if (args[1].equalsIgnoreCase("assertionTemplate")) {
                        tool = new PolicyTool(FILE_TYPE.assertionTemplate, System.getProperty("mds.module.home"));
                    }
                }

                if (tool != null) {
                    if (action.equals("test")) {
                        tool.testEJB();
                    } else if (action.equalsIgnoreCase("add") && args.length > 2) {
                        tool.addItem(args[2]);
                    } else if (action.equalsIgnoreCase("update") && args.length > 2) {
                        tool.updateItem(args[2]);
                    } else if (action.equals("describe") && args.length > 2) {
                        // describe defaults its level to "header" and its output file to null,
                        // which prints to standard output instead of writing a file.
                        tool.describeItem(args[2], args.length > 3 ? args[3] : "header", args.length > 4 ? args[4] : null);
                    } else if (action.equals("listallver") && args.length > 2) {
                        tool.listVersionHistoryForItem(args[2]);
                    } else if (action.equals("describever") && args.length > 3) {
                        tool.describeVersionedItem(args[2], args[3], args.length > 4 ? args[4] : "header");
                    } else if (action.equals("queryCategory") && args.length > 2) {
                        tool.queryByCategory(args[2]);
                    } else if (action.equals("queryAttachTo") && args.length > 2) {
                        tool.queryByAttachTo(args[2]);
                    } else if (action.equals("queryCategoryAndAttachTo") && args.length > 3) {
                        tool.queryByCategoryAndAttachTo(args[2], args[3]);
                    } else if (action.equals("queryName") && args.length > 2) {
                        tool.queryByName(args[2]);
                    } else if (action.equals("queryStatus") && args.length > 2) {
                        tool.queryByStatus(args[2]);
                    } else if (action.equalsIgnoreCase("delete") && args.length > 2) {
                        tool.deleteItem(args[2]);
                    } else if (action.equalsIgnoreCase("clean")) {
                        tool.cleandbStore();
                    } else if (action.equalsIgnoreCase("list")) {
                        tool.listItems();
                    } else if (action.equalsIgnoreCase("bulkupload") && args.length > 2) {
                        tool.bulkUpload(args[2]);
                    } else if (action.equalsIgnoreCase("bulkdownload") && args.length > 2) {
                        tool.bulkDownload(args[2]);
                    } else if (action.equals("advertise") && args.length > 4) {
                        tool.advertise(args[2], args[3], args[4]);
                    } else if (action.equals("ora-advertise") && args.length > 4) {
                        tool.oraAdvertise(args[2], args[3], args[4]);
                    } else if (action.equals("promote-to-tip") && args.length > 3) {
                        tool.promoteToTip(args[2], args[3]);
                    } else {
                        usage();
                    }
                } else {
                    usage();
                }
            } else {
                usage();
            }
        } catch (Exception ex) {
            report("Error connecting to Policy Manager", ex);
        }
    }

    /**
     * Display message on stdout and log if level is info
     * @param message message to report
     */
    private static void report(String message) {
        // Passes a null exception, so only the message is logged and printed.
        report(message, null);
    }

    /**
     * Display message and stack trace on stdout and log if level is info
     * @param message message to report
     * @param exp generated exception
     */
    private static void report(String message, Exception exp) {

        // The message is always handed to the logger at INFO level, whether it is printed depends
        // on the logger's configuration, and the stack trace goes to standard error through
        // printStackTrace.
        LOGGER.log(Level.INFO, message, exp);
        if (message != null) {
            System.out.println(message);
        }
        if (exp != null) {
            exp.printStackTrace();
        }
    }

    /**
     * This method will be used to validate if the Policy Manager (GMS) is OK not.
     * @param httpHost
     * @param httpPort
     * @return boolean
     */
    public static boolean validatePolicyManager(String httpHost, int httpPort) {
        try {
            Map<String, String> props = new HashMap<String, String>();
            props.put(OC4J_RMI_LOOKUP_MODE, "managed");
            props.put("java.naming.provider.url",
                    new StringBuilder().append("ormi://").append(httpHost).append(":").append(httpPort).append(
                    "/").append("wsm-pm").toString());
            IQueryService queryService = PolicyManagerFactory.createQueryService(PolicyManagerFactory.PM_MODE_ENUM.remote, props);
            // Both listings pass null as the first argument, the same value every full listing in
            // this class uses.
            List<IPolicy> polList = queryService.getPolicies(null);
            List<IAssertionTemplate> templateList = queryService.getAssertionTemplates(null);
            report("Policies In Repository:");
            for (IPolicy pol : polList) {
                if (pol != null) {
                    String polName = pol.getPolicyName();
                    // The version suffix is left out when a policy has no version info; a policy
                    // p1 at version 2 prints as "  p1 v2 [" followed by its status and "]".
                    report("  " + polName + ((pol.getVersionInfo() == null) ? "" : " v" + pol.getVersionInfo().getVersion()) + " [" + pol.getStatus().toString() + "]");
                }
            }
            report("Assertion Templates In Repository:");
            for (IAssertionTemplate template : templateList) {
                if (template != null) {
                    String templateName = template.getName();
                    report("  " + templateName);
                }
            }

            // An empty repository of either kind counts as failure even when the connection itself
            // worked.
            return ((0 != polList.size()) && (0 != templateList.size()));
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
            return false;
        }
    }

    /**
     * Builds the connection properties and opens both services; any exception from the factory
     * propagates out, so no instance exists without services. Remote mode copies every system
     * property whose key starts with "java.naming" or "oc4j.jndi", so a -Djava.naming.provider.url
     * setting reaches the factory unchanged.
     */
    public PolicyTool(FILE_TYPE type, String mdsConfig) throws Exception {
        mdsConfigLocation = mdsConfig;

        Hashtable<String,String> propsTable = new Hashtable<String,String>();
        if (null == mdsConfigLocation) {
            // If no MDS config provided, make a remote call to the server.
            Properties sysProps = System.getProperties();
            Enumeration keys = sysProps.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                if (key.startsWith("java.naming") ||
                    key.startsWith("oc4j.jndi")) {
                    propsTable.put(key, System.getProperty(key));
                }
            }
            // Each factory call is wrapped in start, try and finally-finish so the trace gets its
            // closing entry even when creation throws; in that case the recorded result is null.
            callLogger.start(PolicyManagerFactory.class, "createQueryService", new Object[]
                { PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable});
            try {
                queryService = PolicyManagerFactory.createQueryService(PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable);
            } finally {
                callLogger.finish(queryService, PolicyManagerFactory.class, "createQueryService", new Object[]
                    { PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable});
            }
            callLogger.start(PolicyManagerFactory.class, "createUpdateService", new Object[]
                { PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable});
            try {
                // The update service is created only after the query service succeeds; a failure
                // creating the query service skips this call entirely.
                updateService = PolicyManagerFactory.createUpdateService(PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable);
            } finally {
                callLogger.finish(updateService, PolicyManagerFactory.class, "createUpdateService", new Object[]
                    { PolicyManagerFactory.PM_MODE_ENUM.remote, propsTable});
            }
        } else {
            // If a MDS config provided, make a local call to our jars.
            propsTable.put("mds.module.home", mdsConfigLocation);
            // Local mode passes a table holding only the module-home entry, and none of the naming
            // properties.
            callLogger.start(PolicyManagerFactory.class, "createQueryService", new Object[]
                { PolicyManagerFactory.PM_MODE_ENUM.local, propsTable});
            try {
                queryService = PolicyManagerFactory.createQueryService(PolicyManagerFactory.PM_MODE_ENUM.local, propsTable);
            } finally {
                callLogger.finish(queryService, PolicyManagerFactory.class, "createQueryService", new Object[]
                    { PolicyManagerFactory.PM_MODE_ENUM.local, propsTable});
            }
            callLogger.start(PolicyManagerFactory.class, "createUpdateService", new Object[]
                { PolicyManagerFactory.PM_MODE_ENUM.local, propsTable});
            try{
                updateService = PolicyManagerFactory.createUpdateService(PolicyManagerFactory.PM_MODE_ENUM.local, propsTable);
            } finally {
                callLogger.finish(updateService, PolicyManagerFactory.class, "createUpdateService", new Object[]
                    { PolicyManagerFactory.PM_MODE_ENUM.local, propsTable});
            }
        }
        // Accepts a name unless the directory's absolute path or the name contains "ade_path", or
        // the name starts with "." or "~", contains "#", or ends with "bak". For example "p.xml"
        // passes, while ".p.xml", "~p.xml" and "p.xml.bak" are rejected. processAllDirsAndFiles
        // does not use this filter, so it still recurses into every subdirectory.
        fileFilter = new FilenameFilter() {
            
            public boolean accept(File dir, String name) {
                if (!(dir.getAbsolutePath().contains("ade_path") || name.contains("ade_path")
		|| name.startsWith(".") || name.contains("#") || name.startsWith("~") || name.endsWith("bak"))) {
                    return true;
                }
                return false;
            }
        };
        // Assigned last, so it is set only when both services were created.
        objType = type;
    }

    /**
     * Opens the file, parses it as a policy or as an assertion template depending on objType, then
     * creates it in the store. Checked failures are reported rather than thrown, which lets bulk
     * upload carry on with the next file; the stream is closed in finally on every path.
     */
    private void addItem(String fileLocation) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileLocation);
            report("Adding object from " + fileLocation);

            if (objType == FILE_TYPE.policy) {
                IPolicyReader policyReader = PolicySerializerDeSerializerFactory.getPolicyReader(1);
                // A parse failure throws before createPolicy, so nothing is sent to the store for
                // a malformed file.
                IPolicy policy = policyReader.parsePolicy(fis);
                report("Adding Policy:  " + policy.getPolicyName());
                updateService.createPolicy(policy);
                // Printed only after createPolicy returns normally; on a PolicyManagerException
                // only the "Adding" line and the error appear.
                report("Added Policy:  " + policy.getPolicyName());
            } else {
                IPolicyReader assertionParser = PolicySerializerDeSerializerFactory.getPolicyReader(1);
                IAssertionTemplate assertionTemplate = assertionParser.parseAssertionTemplate(fis);
                report("Adding AssertionTemplate:  " + assertionTemplate.getName());
                updateService.createAssertionTemplate(assertionTemplate);
                report("Added AssertionTemplate:  " + assertionTemplate.getName());
            }
        } catch (FileNotFoundException fnfe) {
            report("Unable to find " + fileLocation, fnfe);
        } catch (PolicyParseFailedException ppfe) {
            report("Error parsing " + fileLocation, ppfe);
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error ", pme);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    report("Error closing " + fileLocation, ioe);
                }
            }
        }
    }

    /**
     * Parses the composite file, collects its web-service bindings that carry a policy reference,
     * reads the WSDL through a reader that understands policy extensions, initialises a policy
     * accessor in remote mode, and writes the WSDL definition to wsdlFileNameOutput. The
     * definition written is the one read from wsdlFileName; it is passed to no other call in
     * between.
     */
    private void advertise(String compositeFileName, String wsdlFileName, String wsdlFileNameOutput) {
        FileInputStream fin = null;
        FileWriter wsdlFileWriter = null;
        try {
            //parse composite
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setValidating(false);
            dbf.setIgnoringElementContentWhitespace(false);
            dbf.setIgnoringComments(false);
            // Turns off external entity resolution; a parser that rejects these features throws
            // ParserConfigurationException, which is swallowed so parsing continues with that
            // parser's defaults.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                // parser does not support these features; keep its defaults
            }

            Document doc = dbf.newDocumentBuilder().parse(new File(compositeFileName));

            // Binds the prefixes used in the XPath below; a prefix in the expression has to be
            // registered here to resolve.
            DefaultNamespaceContext nsContext = new DefaultNamespaceContext();
            nsContext.addEntry("wsp", "http://schemas.xmlsoap.org/ws/2004/09/policy");
            nsContext.addEntry("sca", "http://www.osoa.org/xmlns/sca/1.0");

            // identify all the bindings that have wsp:PolicyReference
            String xpathExpr = "//sca:binding.ws[wsp:PolicyReference]";
            ArrayList<Element> elementsList = new ArrayList();

            XPathExpression xpath = XPathHelper.getXpath(xpathExpr, nsContext);

            // The expression selects only elements, so each item can be cast to Element.
            NodeList nodeList = (NodeList) xpath.evaluate(doc, XPathConstants.NODESET);
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                elementsList.add((Element) nodeList.item(i));
            }
            nodeList = (NodeList) xpath.evaluate(doc, XPathConstants.NODESET);
            len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                elementsList.add((Element) nodeList.item(i));
            }

            // parse JAXWSDL
            WSDLReader reader = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl").newWSDLReader();
            // Registers the policy extension types so that policy elements inside the WSDL are
            // read as extensions of the definition.
            reader.setExtensionRegistry(new PolicyExtensionRegistry());

            fin = new FileInputStream(wsdlFileName);
            Document wsdl = XMLUtils.parseXMLDocument(fin);
            Definition definition = reader.readWSDL(null, wsdl);
            // set up the PAP accessor
            PolicyAccessorImpl pap = new PolicyAccessorImpl();

            // Starts from a copy of the system properties and overrides only the active protocol,
            // so any other accessor settings can still be supplied with -D options.
            Configuration config = new Configuration(System.getProperties());
            config.setProperty("active.protocol", IPolicyAccessor.REMOTE_PROTOCOL_NAME);

            pap.init(config);

            // we only want INTEROP to be advertised
            Map advertInterop = new HashMap();
            advertInterop.put("advertLevel", "INTEROP");

            // write out the WSDL
            WSDLWriter writer = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl").newWSDLWriter();
            File wsdlFile = new File(wsdlFileNameOutput);
            // FileWriter creates the output file or truncates an existing one before writeWSDL
            // runs.
            wsdlFileWriter = new FileWriter(wsdlFile);
            writer.writeWSDL(definition, wsdlFileWriter);

        } catch (org.xml.sax.SAXException se) {
            report("Error while parsing " + compositeFileName, se);
        } catch (ParserConfigurationException pce) {
            report("Error while parsing " + compositeFileName, pce);
        } catch (FileNotFoundException fnfe) {
            report("Unable to find " + wsdlFileName, fnfe);
        } catch (IOException ioe) {
            report("Error opening file", ioe);
        } catch (WSDLException wsdle) {
            report("Error processing WSDL", wsdle);
        } catch (XPathExpressionException xpee) {
            report("Error processing XPath expression", xpee);
        } finally {
            if (null != fin) {
                try {
                    fin.close();
                } catch (IOException ioe) {
                    report("Error closing " + wsdlFileName, ioe);
                }
            }
            if (null != wsdlFileWriter) {
                try {
                    wsdlFileWriter.close();
                } catch (IOException ioe) {
                    report("Error closing " + wsdlFileNameOutput, ioe);
                }
            }
        }
    }

    /**
     * Serializes every stored object of the current kind into dirLocation, one file per object
     * named after its id. For example a policy with id p1 and dirLocation "/out" is written to
     * "/out/p1.xml", replacing any existing file. The first failure ends the loop, so later
     * objects are not written; a directory that does not exist surfaces as an IOException.
     */
    private void bulkDownload(String dirLocation) {

        // A null, empty or all-blank path such as "   " ends the process before any service call.
        if ((null == dirLocation) || (0 >= dirLocation.trim().length())) {
            report("Directory location cannot be empty");
            System.exit(-1);
        }
        FileWriter fw = null;
        try {
            IPolicyWriter policyWriter = PolicySerializerDeSerializerFactory.getPolicyWriter(2);
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = queryService.getPolicies(null);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                    // The file name uses the policy id, not the policy name that printPolicy
                    // shows.
                    File f = new File(dirLocation + File.separator + pol.getPolicyId() + ".xml");
                    fw = new FileWriter(f);
                    policyWriter.writePolicy(pol, fw);
                    // Flushed and closed inside the loop so that each file is complete before the
                    // next one is opened.
                    fw.flush();
                    if (null != fw) {
                        try {
                            fw.close();
                        } catch (IOException ioe) {
                            report("Error closing file", ioe);
                        }
                    }
                }
            } else {
                List<IAssertionTemplate> templateList = queryService.getAssertionTemplates(null);
                report("Current Assertion templates in the store:");
                for (IAssertionTemplate assertionTemplate : templateList) {
                    printAssertionTemplate(assertionTemplate);
                    File f = new File(dirLocation + File.separator + assertionTemplate.getTemplateId() + ".xml");
                    fw = new FileWriter(f);
                    policyWriter.writeAssertionTemplate(assertionTemplate, fw);
                    fw.flush();
                    if (null != fw) {
                        try {
                            fw.close();
                        } catch (IOException ioe) {
                            report("Error closing file", ioe);
                        }
                    }
                }
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        } catch (PolicySerializationFailedException psfe) {
            report("Error serializing document", psfe);
        } catch (IOException ioe) {
            report("Error writing to file", ioe);
        }
    }

    /**
     * Checks the directory argument, then uploads the files of the directory and of all its
     * subdirectories through processAllDirsAndFiles.
     */
    public void bulkUpload(String dirLocation) {

        if ((null == dirLocation) || (0 >= dirLocation.trim().length())) {
            report("Directory location cannot be empty");
            System.exit(-1);
        }

        File dir = new File(dirLocation);
        processAllDirsAndFiles(dir);
    }

    /**
     * Fetches the full list first and then deletes each entry by object, skipping null entries. A
     * PolicyManagerException stops the loop, leaves the remaining items in place and skips the
     * "Deleted all" message.
     */
    public void cleandbStore() {
        List<IPolicy> polList = null;
        try {

            if (objType == FILE_TYPE.policy) {
                polList = queryService.getPolicies(null);

                for (IPolicy pol : polList) {
                    if (null != pol) {
                        updateService.deletePolicy(pol);
                    }
                }
                report("Deleted all policies from store");
            } else {
                List<IAssertionTemplate> templateList = queryService.getAssertionTemplates(null);
                for (IAssertionTemplate assertTemplate : templateList) {
                    if (null != assertTemplate) {
                        updateService.deleteAssertionTemplate(assertTemplate);
                    }
                }
                // delete all assertion templates
                report("Deleted all Assertion templates from store");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Deletes by name; a null or blank name does nothing and prints nothing, and only an explicit
     * policy or assertion template type reaches the service.
     */
    private void deleteItem(String itemName) {
        try {
            if ((null != itemName) && (0 < itemName.trim().length())) {
                if (objType == FILE_TYPE.policy) {
                    report("Deleting Policy:  " + itemName);
                    updateService.deletePolicy(itemName);
                    report("Deleted Policy:  " + itemName);
                } else if (objType == FILE_TYPE.assertionTemplate) {
                    report("Deleting Assertion template:  " + itemName);
                    updateService.deleteAssertionTemplate(itemName);
                    report("Deleted Assertion template:  " + itemName);
                }
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * For policies, the "full" level serializes the whole policy either to fileName or to the
     * console, and any other level prints only the summary line from printPolicy. Assertion
     * templates are always fully serialized, whatever the level. When fileName is given, the
     * FileWriter is opened before the level is checked, so a summary-level call leaves that file
     * created but empty.
     */
    private void describeItem(String objectName, String level, String fileName) {
        Writer writer = null;
        try {
            if (objType == FILE_TYPE.policy) {
                IPolicy policy = queryService.getPolicy(objectName);

                if (fileName != null) {
                    writer = new FileWriter(fileName);
                } else {
                    writer = new StringWriter();
                }
                if (level.equals("full")) {
                    IPolicyWriter policyWriter = PolicySerializerDeSerializerFactory.getPolicyWriter(2);
                    policyWriter.writePolicy(policy, writer);
                    if (fileName != null) {
                        writer.flush();
                    } else {
                        // Safe to cast because fileName is null on this branch, which means the
                        // writer created above is a StringWriter.
                        report(((StringWriter) writer).toString());
                    }
                } else {
                    printPolicy(policy);
                }
            } else {
                IAssertionTemplate template = queryService.getAssertionTemplate(objectName);
                if (fileName != null) {
                    writer = new FileWriter(fileName);
                } else {
                    writer = new StringWriter();
                }
                IPolicyWriter policyWriter = PolicySerializerDeSerializerFactory.getPolicyWriter(2);
                policyWriter.writeAssertionTemplate(template, writer);
                if (fileName != null) {
                    writer.flush();
                } else {
                    report(((StringWriter) writer).toString());
                }
            }
        } catch (IOException ioe) {
            report("Error writing to " + fileName, ioe);
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        } catch (PolicySerializationFailedException psfe) {
            report("Error serializing document", psfe);
        } finally {
            // Closing the writer in finally releases a FileWriter even when serialization throws.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    report("Error while closing writer", ioe);
                }
            }
        }
    }

    /**
     * Parses the version as a long, so a non-numeric value throws NumberFormatException, which is
     * caught only in main; nothing happens for assertion templates.
     */
    private void describeVersionedItem(String objectName, String versionNumber, String level) {
        try {
            if (objType == FILE_TYPE.policy) {
                long version = Long.parseLong(versionNumber);
                IPolicy policy = queryService.getPolicyVersion(objectName, version);

                printPolicy(policy);
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Pairs each element with the policy subject derived from it, keeping input order; an empty
     * list yields an empty list.
     */
    protected List<IPolicyAccessSubject> getPolicyAccessSubjects(List<Element> elements) {
        List<IPolicyAccessSubject> polAccessSubjects = new ArrayList<IPolicyAccessSubject>();
        for (Element element : elements) {
            IPolicySubject polSubj = getPolicySubject(element);
            polAccessSubjects.add(new PolicyAccessSubject(element, polSubj));
        }
        return polAccessSubjects;
    }

    /**
     * Derives a resource pattern from the element's node name: for "binding.ws" it uses the port
     * attribute, or "*" when the attribute is absent or empty, since DOM returns an empty string
     * for a missing attribute. For "component" with name c1 it builds "sca.component(c1)". Any
     * other node gets its name followed by the current time in milliseconds.
     */
    protected IPolicySubject getPolicySubject(Element element) {
        String resourcePattern = null;
        if (element.getNodeName().equals("binding.ws")) {
            resourcePattern = element.getAttribute("port");
            if (resourcePattern == null || resourcePattern.length() == 0) {
                resourcePattern = "*";
            }
        } else {
            // Calls made in different milliseconds therefore get different patterns for the same
            // element name.
            resourcePattern = element.getNodeName() + System.currentTimeMillis();
        }
        // Checked after the branch above, so for component elements this value replaces the
        // time-based one.
        if (element.getNodeName().equals("component")) {
            resourcePattern = "sca.component(" + element.getAttribute("name") + ")";
        }
        IPolicySubject polSubject = new PolicySubject(resourcePattern);
        return polSubject;
    }

    /**
     * Prints a header and then one summary line per stored object of the current kind; null
     * entries print nothing.
     */
    private void listItems() {
        try {
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = queryService.getPolicies(null);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                List<IAssertionTemplate> templateList = queryService.getAssertionTemplates(null);
                report("Current Assertion templates in the store:");
                for (IAssertionTemplate assertionTemplate : templateList) {
                    printAssertionTemplate(assertionTemplate);
                }
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    private void listVersionHistoryForItem(String objectName) {
        // Printed before the query runs, so it appears even when the lookup then fails.
        report("Current versions in the store:");
        try {
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = queryService.getPolicyVersionHistory(objectName);

                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                List<IAssertionTemplate> templateList = queryService.getAssertionTemplateVersionHistory(objectName);

                for (IAssertionTemplate assertionTemplate : templateList) {
                    printAssertionTemplate(assertionTemplate);
                }
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }

    }

    /**
     * Follows the same parsing and WSDL steps as advertise, then turns the selected bindings into
     * access subjects and asks the initialised accessor for a result per subject before writing
     * the definition to wsdlFileNameOutput.
     */
    private void oraAdvertise(String compositeFileName, String wsdlFileName, String wsdlFileNameOutput) {
        FileInputStream fin = null;
        FileWriter wsdlFileWriter = null;
        try {
            //parse composite
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setValidating(false);
            dbf.setIgnoringElementContentWhitespace(false);
            dbf.setIgnoringComments(false);
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                // parser does not support these features; keep its defaults
            }

            Document doc = dbf.newDocumentBuilder().parse(new File(compositeFileName));

            DefaultNamespaceContext nsContext = new DefaultNamespaceContext();
            nsContext.addEntry("wsp", "http://schemas.xmlsoap.org/ws/2004/09/policy");
            nsContext.addEntry("sca", "http://www.osoa.org/xmlns/sca/1.0");

            // identify all the bindings that have wsp:PolicyReference
            String xpathExpr = "//sca:binding.ws[wsp:PolicyReference]";
            ArrayList<Element> elementsList = new ArrayList();

            XPathExpression xpath = XPathHelper.getXpath(xpathExpr, nsContext);

            NodeList nodeList = (NodeList) xpath.evaluate(doc, XPathConstants.NODESET);
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                elementsList.add((Element) nodeList.item(i));
            }
            nodeList = (NodeList) xpath.evaluate(doc, XPathConstants.NODESET);
            len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                elementsList.add((Element) nodeList.item(i));
            }

            // parse JAXWSDL
            WSDLReader reader = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl").newWSDLReader();
            reader.setExtensionRegistry(new PolicyExtensionRegistry());

            fin = new FileInputStream(wsdlFileName);
            Document wsdl = XMLUtils.parseXMLDocument(fin);
            Definition definition = reader.readWSDL(null, wsdl);
            // set up the PAP accessor
            PolicyAccessorImpl pap = new PolicyAccessorImpl();

            Configuration config = new Configuration(System.getProperties());
            config.setProperty("active.protocol", IPolicyAccessor.REMOTE_PROTOCOL_NAME);

            pap.init(config);

            List<IPolicyAccessSubject> polAccessSubjList = getPolicyAccessSubjects(elementsList);

            // Runs after init, which configured the accessor for the remote protocol; a
            // PolicyAccessException from here is caught and reported below.
            Map<IPolicyAccessSubject, IPolicyAccessSubjectResult> resultMap = pap.getPolicySetMap(polAccessSubjList, false);

            // we only want ORACLE to be advertised
            Map advertOracle = new HashMap();
            advertOracle.put("advertLevel", "ORACLE");
            Iterator<IPolicyAccessSubject> subjProviderIter = resultMap.keySet().iterator();
            while (subjProviderIter.hasNext()) {
                subjProviderIter.next();
            }
            // write out the WSDL
            WSDLWriter writer = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl").newWSDLWriter();
            File wsdlFile = new File(wsdlFileNameOutput);
            wsdlFileWriter = new FileWriter(wsdlFile);
            writer.writeWSDL(definition, wsdlFileWriter);

        } catch (org.xml.sax.SAXException se) {
            report("Error while parsing " + compositeFileName, se);
        } catch (ParserConfigurationException pce) {
            report("Error while parsing " + compositeFileName, pce);
        } catch (FileNotFoundException fnfe) {
            report("Unable to find " + wsdlFileName, fnfe);
        } catch (IOException ioe) {
            report("Error opening file", ioe);
        } catch (WSDLException wsdle) {
            report("Error processing WSDL", wsdle);
        } catch (XPathExpressionException xpee) {
            report("Error processing XPath expression", xpee);
        } catch (PolicyAccessException pae) {
            report("Error accessing PAP", pae);
        } finally {
            if (null != fin) {
                try {
                    fin.close();
                } catch (IOException ioe) {
                    report("Error closing " + wsdlFileName, ioe);
                }
            }
            if (null != wsdlFileWriter) {
                try {
                    wsdlFileWriter.close();
                } catch (IOException ioe) {
                    report("Error closing " + wsdlFileNameOutput, ioe);
                }
            }
        }
    }

    /**
     * Null templates are skipped, so lists that contain null entries print nothing for them.
     */
    private void printAssertionTemplate(IAssertionTemplate template) {

        if (template != null) {
            String templateName = template.getName();
            report("Assertion Template Name:" + templateName);
        }
    }

    /**
     * Prints "Policy Name:p1 Version:3 Status:" followed by the status, or "Version:N/A" when the
     * policy has no version info; a null policy prints nothing.
     */
    private void printPolicy(IPolicy pol) {
        if (pol != null) {
            String polName = pol.getPolicyName();
            report("Policy Name:" + polName + " Version:" + ((pol.getVersionInfo() == null) ? "N/A" : pol.getVersionInfo().getVersion()) + " Status:" + pol.getStatus().toString());
        }
    }

    /**
     * Walks the tree in preorder: it uploads the files directly in dir, then recurses into each
     * subdirectory. A plain file passed as dir does nothing, because listFiles returns null for
     * it.
     */
    private void processAllDirsAndFiles(File dir) {

        processBulkUpload(dir);

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String element : children) {
                File newDir = new File(dir, element);

                if (newDir.isDirectory()) {
                    processAllDirsAndFiles(newDir);

                }
            }
        }
    }

    /**
     * listFiles applies fileFilter and returns null when dir is not a readable directory; only
     * regular files go on to addItem, each on its own, so one bad file does not stop the others.
     */
    private void processBulkUpload(File dir) {

        final File[] fileList = dir.listFiles(fileFilter);

        if ((null != fileList) && (0 != fileList.length)) {
            for (File xmlFile : fileList) {
                if ((null != xmlFile) && xmlFile.isFile()) {
                    addItem(xmlFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Loads the stored policy at the given version and submits it through updatePolicy, then
     * prints the policy that the update returns. A non-numeric version throws
     * NumberFormatException to main, and assertion templates are ignored.
     */
    private void promoteToTip(String objectName, String versionNumberToPromote) {

        try {
            if (objType == FILE_TYPE.policy) {
                long version = Long.parseLong(versionNumberToPromote);
                IPolicy policy = queryService.getPolicyVersion(objectName, version);
                IPolicy updatedPolicy = updateService.updatePolicy(policy);
                printPolicy(updatedPolicy);
            }
        } catch (PolicyManagerException pme) {
            report("Error accessing Policy Manager", pme);
        }
    }

    /**
     * The single attachTo value is wrapped in a one-element list, because the query method takes a
     * list.
     */
    private void queryByAttachTo(String attachTo) {
        try {
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = null;
                List<String> attachToLst = new ArrayList<String>();
                attachToLst.add(attachTo);
                polList = queryService.getPoliciesByAttachTo(null, attachToLst);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                report("Not implemented!");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Lists policies in one category, with the same leading null argument as the other queries.
     */
    private void queryByCategory(String category) {
        try {
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = queryService.getPoliciesByCategory(null, category);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                report("Not implemented!");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Combines the category and a one-element attachTo list in a single query call.
     */
    private void queryByCategoryAndAttachTo(String category, String attachTo) {
        try {
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = null;
                List<String> attachToLst = new ArrayList<String>();
                attachToLst.add(attachTo);
                polList = queryService.getPoliciesByCategoryAndAttachTo(null, category, attachToLst);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                report("Not implemented!");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Passes the given name to the id-based lookup, so matches depend on how the store compares
     * ids.
     */
    private void queryByName(String name) {
    
        try {
            if (objType == FILE_TYPE.policy) {
                
                List<IPolicy> polList = queryService.getPoliciesByID(null, name);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                report("Not implemented!");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    private void queryByStatus(String status) {
        
        try {
            // valueOf needs the exact constant name, so a misspelled or wrong-case status throws
            // IllegalArgumentException; this runs before the type check, so it fails for templates
            // too.
            IPolicy.STATUS statusEnum = IPolicy.STATUS.valueOf(status);
            
            if (objType == FILE_TYPE.policy) {
                List<IPolicy> polList = queryService.getPoliciesByPolicyStatus(null, statusEnum);
                report("Current policies in the store:");
                for (IPolicy pol : polList) {
                    printPolicy(pol);
                }
            } else {
                report("Not implemented!");
            }
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        }
    }

    /**
     * Host and port come from system properties, with localhost and 8888 as defaults; a
     * non-numeric port throws NumberFormatException, and a false result adds no message of its
     * own.
     */
    private void testEJB() {

        if (validatePolicyManager(System.getProperty("host.name", "localhost"), Integer.parseInt(System.getProperty("port.http", "8888")))) {
            report("Policy Manager works properly.");
        }
    }

    /**
     * Like addItem, but it sends the parsed object through the update call and prints the returned
     * object's name and version, not the parsed one; the stream is closed in finally on every
     * path.
     */
    private void updateItem(String fileLocation) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileLocation);
            if (objType == FILE_TYPE.policy) {
                IPolicyReader policyReader = PolicySerializerDeSerializerFactory.getPolicyReader(1);
                IPolicy policy = policyReader.parsePolicy(fis);
                IPolicy updatedPolicy = updateService.updatePolicy(policy);
                report("Policy Name: " + updatedPolicy.getPolicyName() + " Version:" + ((updatedPolicy.getVersionInfo() == null) ? "N/A" : updatedPolicy.getVersionInfo().getVersion()) + " Status:" + updatedPolicy.getStatus().toString());
            } else {
                IPolicyReader assertionParser = PolicySerializerDeSerializerFactory.getPolicyReader(1);
                IAssertionTemplate assertionTemplate = assertionParser.parseAssertionTemplate(fis);
                IAssertionTemplate updatedTemplate = updateService.updateAssertionTemplate(assertionTemplate);
                report("Updated AssertionTemplate: " + updatedTemplate.getName() + "Version:" + ((updatedTemplate.getVersionInfo() == null) ? "N/A" : updatedTemplate.getVersionInfo().getVersion()));
            }
        } catch (FileNotFoundException fnfe) {
            report("Unable to find " + fileLocation, fnfe);
        } catch (PolicyParseFailedException ppfe) {
            report("Error parsing " + fileLocation, ppfe);
        } catch (PolicyManagerException pme) {
            report("Policy Manager Error", pme);
        } finally {

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    report("Error closing " + fileLocation, ioe);
                }
            }
        }
    }
}
