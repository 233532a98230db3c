// Stand-in for Oracle's oracle.wsm.common.util.Configuration: a copy of the given properties.
package oracle.wsm.common.util;

import java.util.Properties;

public class Configuration extends Properties {
    public Configuration(Properties properties) {
        putAll(properties);
    }
}
