/*
 * Publishes fixed build metadata constants in three forms: a multi-line text block, a
 * name-to-value map, and console output from main. Nothing is mutable, and each call builds its
 * output afresh.
 */
package oracle.wsm.policytools;

import java.util.HashMap;
import java.util.Map;

public class BuildInfo {
    
    public static final String JAR_FILE = "wsm-policytool";
    public static final String VIEW_LABEL = "J2EE_11.1.1.4.0_GENERIC_101221.1153";
    public static final String VIEW_TXN_NAME = "NONE";
    public static final String BUILD_TIME = "12/21/2010 15:52:01";
    
    public BuildInfo() { } 
    
    public static String getBuildInfo() {
        StringBuffer sb = new StringBuffer();
        // The JAR_FILE line is a header. The other three lines are indented two spaces, with their
        // names padded so the equals signs line up.
        sb.append("JAR_FILE:  " + JAR_FILE).append("\n");
        sb.append("  VIEW_LABEL           = " + VIEW_LABEL).append("\n");
        sb.append("  VIEW_TXN_NAME        = " + VIEW_TXN_NAME).append("\n");
        sb.append("  BUILD_TIME           = " + BUILD_TIME).append("\n");
        return sb.toString();
    }

    public static Map<String,String> getBuildInfoMap() {
        // Keys repeat the constant names, and each call returns a new HashMap.
        Map<String,String> map = new HashMap<String,String>();
        map.put("JAR_FILE", JAR_FILE);
        map.put("VIEW_LABEL", VIEW_LABEL);
        map.put("VIEW_TXN_NAME", VIEW_TXN_NAME);
        map.put("BUILD_TIME", BUILD_TIME);
        return map;
    }
    
    public static void main(String[] args) { 
        // Unlike getBuildInfo, this leaves out JAR_FILE and uses colon labels.
        System.out.println("VIEW_LABEL:     " + VIEW_LABEL
                + "\nVIEW_TXN_NAME:  " + VIEW_TXN_NAME
                + "\nBUILD_TIME:     " + BUILD_TIME);
    }
    
}
