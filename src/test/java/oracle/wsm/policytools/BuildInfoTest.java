/*
 * Checks BuildInfo.main's three-line label; the expected text breaks the first two lines with a
 * bare \n and only the last with the platform separator.
 */
package oracle.wsm.policytools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildInfoTest {
    @Test
    public void printsTheBuildLabel() {
        String nl = System.lineSeparator();
        assertEquals("VIEW_LABEL:     J2EE_11.1.1.4.0_GENERIC_101221.1153\nVIEW_TXN_NAME:  NONE\nBUILD_TIME:     12/21/2010 15:52:01" + nl,
                PolicyToolTest.capture(() -> BuildInfo.main(new String[0])));
    }
}
