/*
 * Runs PolicyValidationTool.main with "policy" and a directory, then checks the message printed
 * for each file, using PolicyToolTest's capture and file helpers. Files that parse but fail
 * validation get their errors written to a name.err file in the working directory rather than the
 * input folder, so the test reads and deletes them there.
 */
package oracle.wsm.policytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyValidationToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String validate(File dir) {
        return PolicyToolTest.capture(() -> PolicyValidationTool.main(new String[] { "policy", dir.getPath() }));
    }

    @Test
    public void validatesEveryFileOfADirectoryWithItsOwnErrors() throws Exception {
        File dir = folder.getRoot();
        PolicyToolTest.write(dir, "first.xml", PolicyToolTest.policyXml("first", "category=\"security\""));
        PolicyToolTest.write(dir, "second.xml", PolicyToolTest.policyXml("second", "category=\"security\""));
        PolicyToolTest.write(dir, "junk.txt", "not xml");
        String[] invalid = { "invalid-1.xml", "invalid-2.xml" };
        for (String name : invalid) {
            PolicyToolTest.write(dir, name, "<wsp:Policy xmlns:wsp=\"" + PolicyToolTest.WSP + "\" Name=\"bare\"/>");
        }
        try {
            String out = validate(dir);
            assertTrue(out, out.contains("Sucessfully validated first.xml"));
            assertTrue(out, out.contains("Sucessfully validated second.xml"));
            assertTrue(out, out.contains("Unable to parse policy file " + new File(dir, "junk.txt")));
            for (String name : invalid) {
                assertTrue(out, out.contains("Validation Failed!  Errors can be found in " + name + ".err"));
                // The .err file is read relative to the working directory, not dir.
                List<String> errors = Files.readAllLines(new File(name + ".err").toPath());
                assertEquals(3, errors.size());
                // An error line looks like <error code=NO_ID >Policy bare has no wsu:Id</error>.
                assertTrue(errors.get(0), errors.get(0).matches("<error code=\\w+ >.+</error>"));
            }
        } finally {
            // Runs even when an assertion fails, so no .err files stay behind in the working
            // directory.
            for (String name : invalid) {
                new File(name + ".err").delete();
            }
        }
    }

    @Test
    public void rejectsWhatIsNotAPolicy() throws Exception {
        File dir = folder.getRoot();
        PolicyToolTest.write(dir, "root.xml", "<Policy Name=\"p\"/>");
        PolicyToolTest.write(dir, "noname.xml", "<wsp:Policy xmlns:wsp=\"" + PolicyToolTest.WSP + "\"/>");
        PolicyToolTest.write(dir, "status.xml", PolicyToolTest.policyXml("p", "status=\"ENABLED\""));
        String out = validate(dir);
        for (String name : new String[] { "root.xml", "noname.xml", "status.xml" }) {
            assertTrue(out, out.contains("Unable to parse policy file " + new File(dir, name)));
        }
        assertFalse(out, out.contains("Sucessfully"));
    }
}
