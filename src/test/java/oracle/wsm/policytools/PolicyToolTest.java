/*
 * Runs PolicyTool.main with command-line arguments and checks what it prints, by substring, for
 * each command. Local runs point mds.module.home at a repository folder inside the per-test
 * temporary folder, so each such test starts with an empty repository. Remote runs clear that
 * property and point java.naming.provider.url and port.http at one PolicyManagerServer, started
 * once per class on a free port. That server keeps its repository in the class-wide folder, so
 * remote tests use item names that no other test stores. Both modes work through JVM-wide system
 * properties, and capture swaps the global System.out and System.err, so the tests rely on running
 * one at a time.
 */
package oracle.wsm.policytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerFactory;
import oracle.wsm.policymanager.PolicyManagerServer;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyToolTest {
    /**
     * Package-visible so PolicyValidationToolTest can build wsp:Policy roots in the same
     * namespace.
     */
    static final String WSP = "http://schemas.xmlsoap.org/ws/2004/09/policy";
    /**
     * Namespace of the wsu:Id attribute that both policies and assertion templates carry.
     */
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    /**
     * As a class rule, JUnit creates this folder before startServer runs and deletes it after the
     * last test, so the remote repository outlives single tests.
     */
    @ClassRule
    public static TemporaryFolder serverFolder = new TemporaryFolder();
    /**
     * Set once by startServer; every remote call uses it except
     * anUnreachablePolicyManagerIsReported, which picks a fresh port on purpose.
     */
    private static int port;

    /**
     * A new folder for each test, which is what gives local commands an empty repository each
     * time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs a program and gives what it printed to System.out and System.err. */
    static String capture(Runnable program) {
        // The real streams are kept so that the finally block restores them even when the program
        // throws; otherwise later tests and JUnit itself would print into this buffer.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Both streams write into the one buffer, so normal output and error messages appear in
        // the order they were printed.
        System.setOut(new PrintStream(buffer, true));
        System.setErr(new PrintStream(buffer, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // If the program throws, the exception propagates and nothing is returned, so a test fails
        // rather than matching partial output; bytes are decoded with the platform charset.
        return buffer.toString();
    }

    /**
     * Name and wsu:Id are both set to name, and attributes is pasted raw into the root tag; with
     * an empty attributes the tag just ends in a space before '>', which is still valid XML. The
     * single acme:UsernameToken child is the policy's one assertion.
     */
    static String policyXml(String name, String attributes) {
        return "<wsp:Policy xmlns:wsp=\"" + WSP + "\" xmlns:wsu=\"" + WSU + "\" Name=\"" + name + "\" wsu:Id=\"" + name + "\" "
                + attributes + "><acme:UsernameToken xmlns:acme=\"urn:acme\"/></wsp:Policy>";
    }

    /**
     * Missing parent folders are created so names like "sub/b.xml" work, and an existing file is
     * overwritten, which tests rely on when they rewrite p1.xml or bad.xml. The path is returned
     * so it can be passed straight to the tool.
     */
    static String write(File dir, String fileName, String content) throws IOException {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Each policy file is named after the policy, in the test's own folder, so calling this again
     * with the same name replaces the earlier file.
     */
    private String policy(String name, String attributes) throws IOException {
        return write(folder.getRoot(), name + ".xml", policyXml(name, attributes));
    }

    /**
     * A template is an empty AssertionTemplate element in no namespace, carrying only Name and
     * wsu:Id.
     */
    private String template(String name) throws IOException {
        return write(folder.getRoot(), name + ".xml", "<AssertionTemplate xmlns:wsu=\"" + WSU + "\" Name=\"" + name + "\" wsu:Id=\"" + name + "\"/>");
    }

    /**
     * java.naming.provider.url is cleared because an earlier remote() call may have left it set
     * for the whole JVM.
     */
    private String local(String... args) {
        System.setProperty("mds.module.home", new File(folder.getRoot(), "repository").getPath());
        System.clearProperty("java.naming.provider.url");
        return capture(() -> PolicyTool.main(args));
    }

    private static String remote(int serverPort, String... args) {
        System.clearProperty("mds.module.home");
        // Both the naming URL and port.http name the same port, so every connection the tool makes
        // goes to the one test server.
        System.setProperty("java.naming.provider.url", "ormi://localhost:" + serverPort + "/wsm-pm");
        System.setProperty("port.http", String.valueOf(serverPort));
        return capture(() -> PolicyTool.main(args));
    }

    private static int freePort() throws IOException {
        // Port 0 makes the system pick an unused port; the socket is closed before returning, so
        // the port is free but not reserved, and something else may take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Runnable cannot throw checked exceptions, so an IOException is wrapped; that only ends
        // this thread, and the polling loop below then fails by timing out.
        Thread server = new Thread(() -> {
            try {
                PolicyManagerServer.main(new String[] { String.valueOf(port), serverFolder.getRoot().getPath() });
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        });
        // A daemon thread does not keep the JVM alive once the tests finish.
        server.setDaemon(true);
        server.start();
        // Polls with a real remote query until the server answers. tries runs 0 to 51, so there
        // are at most 52 attempts with 51 pauses of 100 ms (about 5 s) before the last failure is
        // rethrown.
        for (int tries = 0;; tries++) {
            try {
                PolicyManagerFactory.createQueryService(PolicyManagerFactory.PM_MODE_ENUM.remote,
                        Collections.singletonMap("java.naming.provider.url", "ormi://localhost:" + port + "/wsm-pm")).getPolicies(null);
                return;
            } catch (PolicyManagerException pme) {
                if (tries > 50) {
                    throw pme;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * The status attribute in the file becomes the listed status, and a first store is Version:1.
     */
    @Test
    public void addsAndListsPoliciesAndTemplates() throws Exception {
        local("add", "policy", policy("p1", "status=\"disabled\""));
        local("add", "assertionTemplate", template("t1"));
        assertTrue(local("list", "policy").contains("Policy Name:p1 Version:1 Status:disabled"));
        assertTrue(local("list", "assertionTemplate").contains("Assertion Template Name:t1"));
    }

    /**
     * Storing a second document under the same name gives Version:2; the expected strings keep the
     * tool's exact spacing for each item type.
     */
    @Test
    public void updateStoresTheNextVersion() throws Exception {
        local("add", "policy", policy("p1", ""));
        assertTrue(local("update", "policy", policy("p1", "")).contains("Policy Name: p1 Version:2 Status:enabled"));
        local("add", "assertionTemplate", template("t1"));
        assertTrue(local("update", "assertionTemplate", template("t1")).contains("Updated AssertionTemplate: t1Version:2"));
    }

    /**
     * The expected text joins two lines with the platform separator, so version 1 must be printed
     * directly before version 2.
     */
    @Test
    public void listallverListsEveryVersionOldestFirst() throws Exception {
        local("add", "policy", policy("p1", ""));
        local("update", "policy", policy("p1", "status=\"disabled\""));
        String out = local("listallver", "policy", "p1");
        assertTrue(out, out.contains("Policy Name:p1 Version:1 Status:enabled\nPolicy Name:p1 Version:2 Status:disabled".replace("\n", System.lineSeparator())));
    }

    /**
     * Plain describe prints the header line; with "full" and a path it writes the stored document,
     * which must equal the original XML byte for byte.
     */
    @Test
    public void describePrintsTheHeaderOrTheWholeDocument() throws Exception {
        local("add", "policy", policy("p1", "category=\"security\""));
        assertTrue(local("describe", "policy", "p1").contains("Policy Name:p1 Version:1 Status:enabled"));
        File out = new File(folder.getRoot(), "out.xml");
        local("describe", "policy", "p1", "full", out.getPath());
        assertEquals(policyXml("p1", "category=\"security\""), new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    /**
     * add gives version 1 and update version 2, so promoting version 1 stores it as version 3,
     * keeping its disabled status; list then shows version 3 as the newest.
     */
    @Test
    public void describeverAndPromoteToTipWorkOnAnOldVersion() throws Exception {
        local("add", "policy", policy("p1", "status=\"disabled\""));
        local("update", "policy", policy("p1", ""));
        assertTrue(local("describever", "policy", "p1", "1").contains("Policy Name:p1 Version:1 Status:disabled"));
        assertTrue(local("promote-to-tip", "policy", "p1", "1").contains("Policy Name:p1 Version:3 Status:disabled"));
        assertTrue(local("list", "policy").contains("Policy Name:p1 Version:3 Status:disabled"));
    }

    /**
     * The two policies differ in category, attachTo and status, so each query must return sec and
     * not log.
     */
    @Test
    public void queriesListTheNewestPoliciesThatMatch() throws Exception {
        local("add", "policy", policy("sec", "category=\"security\" attachTo=\"binding.server\""));
        local("add", "policy", policy("log", "category=\"management\" attachTo=\"binding.client\" status=\"disabled\""));
        String[][] queries = { { "queryCategory", "security" }, { "queryAttachTo", "binding.server" },
                { "queryCategoryAndAttachTo", "security", "binding.server" }, { "queryName", "sec" }, { "queryStatus", "enabled" } };
        for (String[] query : queries) {
            // One slot longer than the query because "policy" goes in at index 1, e.g.
            // {queryCategoryAndAttachTo, security, binding.server} becomes
            // {queryCategoryAndAttachTo, policy, security, binding.server}.
            String[] args = new String[query.length + 1];
            args[0] = query[0];
            args[1] = "policy";
            System.arraycopy(query, 1, args, 2, query.length - 1);
            String out = local(args);
            assertTrue(query[0] + ": " + out, out.contains("Policy Name:sec Version:1") && !out.contains("Policy Name:log"));
        }
        // Each value matches some policy, but no single policy has both, so nothing may be listed.
        assertFalse(local("queryCategoryAndAttachTo", "policy", "security", "binding.client").contains("Policy Name:"));
    }

    /**
     * After add, update and delete, adding p1 again starts over at Version:1, which shows that no
     * earlier version was kept.
     */
    @Test
    public void deleteRemovesEveryVersion() throws Exception {
        local("add", "policy", policy("p1", ""));
        local("update", "policy", policy("p1", ""));
        assertTrue(local("delete", "policy", "p1").contains("Deleted Policy:  p1"));
        assertFalse(local("list", "policy").contains("p1"));
        local("add", "policy", policy("p1", ""));
        assertTrue(local("list", "policy").contains("Policy Name:p1 Version:1"));
    }

    @Test
    public void cleanDeletesAllItems() throws Exception {
        local("add", "policy", policy("p1", ""));
        local("add", "policy", policy("p2", ""));
        local("add", "assertionTemplate", template("t1"));
        local("clean", "policy");
        local("clean", "assertionTemplate");
        assertFalse(local("list", "policy").contains("Policy Name:"));
        assertFalse(local("list", "assertionTemplate").contains("Template Name:"));
    }

    /**
     * The trailing space in each expected name stops one name from matching as the prefix of a
     * longer one. b.xml in a subfolder must be loaded, while c.xml.bak and the dot-named .d.xml
     * must not.
     */
    @Test
    public void bulkuploadWalksSubfoldersAndSkipsFilteredNames() throws Exception {
        File dir = new File(folder.getRoot(), "bulk");
        write(dir, "a.xml", policyXml("a", ""));
        write(dir, "sub/b.xml", policyXml("b", ""));
        write(dir, "c.xml.bak", policyXml("c", ""));
        write(dir, ".d.xml", policyXml("d", ""));
        local("bulkupload", "policy", dir.getPath());
        String out = local("list", "policy");
        assertTrue(out, out.contains("Policy Name:a ") && out.contains("Policy Name:b "));
        assertFalse(out, out.contains("Policy Name:c ") || out.contains("Policy Name:d "));
    }

    /**
     * Round trip: download writes p1.xml named after the policy, and after clean an upload of that
     * folder must bring back its category and status at version 1.
     */
    @Test
    public void bulkdownloadWritesWhatBulkuploadReads() throws Exception {
        local("add", "policy", policy("p1", "category=\"security\" status=\"disabled\""));
        File down = folder.newFolder("down");
        local("bulkdownload", "policy", down.getPath());
        assertTrue(new File(down, "p1.xml").isFile());
        local("clean", "policy");
        local("bulkupload", "policy", down.getPath());
        assertTrue(local("queryCategory", "policy", "security").contains("Policy Name:p1 Version:1 Status:disabled"));
    }

    /**
     * Duplicate add, update of an absent policy, describe or delete of absent items, and an absent
     * version must each be reported in the output; capture does not catch, so a throw out of main
     * would fail the test.
     */
    @Test
    public void repositoryErrorsAreReported() throws Exception {
        local("add", "policy", policy("p1", ""));
        assertTrue(local("add", "policy", policy("p1", "")).contains("Policy Manager Error"));
        assertTrue(local("update", "policy", policy("p2", "")).contains("Policy Manager Error"));
        assertTrue(local("describe", "policy", "p2").contains("Policy Manager Error"));
        assertTrue(local("delete", "assertionTemplate", "t2").contains("Policy Manager Error"));
        assertTrue(local("describever", "policy", "p1", "2").contains("Policy Manager Error"));
    }

    /**
     * The three documents are not XML at all, an XML document with the wrong root element, and an
     * AssertionTemplate without a Name. Each overwrites bad.xml, and none may be stored.
     */
    @Test
    public void templatesThatCannotBeParsedAreNotAdded() throws Exception {
        File dir = folder.getRoot();
        for (String xml : new String[] { "not xml", "<Template Name=\"x\"/>", "<AssertionTemplate/>" }) {
            assertTrue(local("add", "assertionTemplate", write(dir, "bad.xml", xml)).contains("Error parsing"));
        }
        assertFalse(local("list", "assertionTemplate").contains("Template Name:"));
    }

    /**
     * The class-wide server repository may hold items from other remote tests, so only the
     * presence of these lines is checked.
     */
    @Test
    public void testChecksTheRemotePolicyManager() throws Exception {
        remote(port, "add", "policy", policy("remote-test", "status=\"disabled\""));
        remote(port, "add", "assertionTemplate", template("remote-template"));
        String out = remote(port, "test");
        assertTrue(out, out.contains("  remote-test v1 [disabled]") && out.contains("  remote-template"));
        assertTrue(out, out.contains("Policy Manager works properly."));
    }

    @Test
    public void storeCommandsWorkRemotely() throws Exception {
        assertTrue(remote(port, "add", "policy", policy("remote-store", "")).contains("Added Policy:  remote-store"));
        // A duplicate over the remote path must also be refused, with an "already exists" message.
        assertTrue(remote(port, "add", "policy", policy("remote-store", "")).contains("already exists"));
        assertTrue(remote(port, "list", "policy").contains("Policy Name:remote-store Version:1 Status:enabled"));
    }

    @Test
    public void anUnreachablePolicyManagerIsReported() throws Exception {
        // A fresh free port has no server listening, so the test command must report an error and
        // not the success line.
        String out = remote(freePort(), "test");
        assertTrue(out, out.contains("Policy Manager Error"));
        assertFalse(out, out.contains("works properly"));
    }

    /**
     * Writes an SCA composite whose Greet service binding references the policy by name, and a
     * WSDL whose GreetBinding carries the same reference. The binding.ws port value uses SCA's
     * namespace#wsdl.endpoint(service/port) form to point at GreetPort. Returns composite, WSDL
     * and output paths; the output file is not created here.
     */
    private String[] advertiseFiles(String policyName) throws IOException {
        File dir = folder.getRoot();
        String composite = write(dir, "composite.xml", "<composite xmlns=\"http://www.osoa.org/xmlns/sca/1.0\" xmlns:wsp=\"" + WSP
                + "\" name=\"Greeting\"><service name=\"Greet\"><binding.ws port=\"urn:greet#wsdl.endpoint(Greet/GreetPort)\">"
                + "<wsp:PolicyReference URI=\"" + policyName + "\"/></binding.ws></service></composite>");
        String wsdl = write(dir, "greet.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:wsp=\"" + WSP + "\" xmlns:tns=\"urn:greet\""
                + " targetNamespace=\"urn:greet\"><portType name=\"Greet\"/>"
                + "<binding name=\"GreetBinding\" type=\"tns:Greet\"><wsp:PolicyReference URI=\"" + policyName + "\"/>"
                + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/></binding>"
                + "<service name=\"Greet\"><port name=\"GreetPort\" binding=\"tns:GreetBinding\">"
                + "<soap:address location=\"http://localhost/greet\"/></port></service></definitions>");
        return new String[] { composite, wsdl, new File(dir, "out.wsdl").getPath() };
    }

    /**
     * Matching is on raw text, so the written WSDL must keep these prefixes, attribute order and
     * the empty PolicyReference element.
     */
    private static void assertAdvertised(String policyName, File wsdl) throws IOException {
        String out = new String(Files.readAllBytes(wsdl.toPath()), "UTF-8");
        assertTrue(out, out.contains("<binding name=\"GreetBinding\" type=\"tns:Greet\">"));
        assertTrue(out, out.contains("<wsp:PolicyReference URI=\"" + policyName + "\"/>"));
        assertTrue(out, out.contains("<soap:binding style=\"document\""));
        assertTrue(out, out.contains("<port name=\"GreetPort\" binding=\"tns:GreetBinding\">"));
    }

    /**
     * The policy adv is never added to the repository, yet advertise must still write it into the
     * WSDL.
     */
    @Test
    public void advertiseWritesTheWsdl() throws Exception {
        String[] files = advertiseFiles("adv");
        remote(port, "advertise", "policy", files[0], files[1], files[2]);
        assertAdvertised("adv", new File(files[2]));
    }

    /**
     * Unlike the plain advertise test, the policy is stored first.
     */
    @Test
    public void oraAdvertiseWritesTheWsdlOfPoliciesInTheRepository() throws Exception {
        remote(port, "add", "policy", policy("ora-adv", ""));
        String[] files = advertiseFiles("ora-adv");
        remote(port, "ora-advertise", "policy", files[0], files[1], files[2]);
        assertAdvertised("ora-adv", new File(files[2]));
    }

    /**
     * A policy not in the repository must be reported, and no output WSDL may be written.
     */
    @Test
    public void oraAdvertiseRefusesAMissingPolicy() throws Exception {
        String[] files = advertiseFiles("missing");
        assertTrue(remote(port, "ora-advertise", "policy", files[0], files[1], files[2]).contains("Error accessing PAP"));
        assertFalse(new File(files[2]).exists());
    }
}
