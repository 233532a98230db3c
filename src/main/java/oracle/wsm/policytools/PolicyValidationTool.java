/*
 * Validates policy XML files from the command line. main turns the first argument into a file type
 * and the second into a path, and validate(String) expands a directory into its direct child
 * files. Each file is parsed with one shared reader and checked against its own fresh
 * ValidationContext. writeValidationErrors then prints a success line or writes every error into a
 * ".err" file. validate(String) acts only when the type is policy.
 */
package oracle.wsm.policytools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationContext;

/**
 * Command-line tool that validates policy xml files and writes any validation
 * errors to a ".err" file named after the validated file.
 */
public class PolicyValidationTool {
    private enum FILE_TYPE { policy, assertionTemplate };

    
    public static void main(String[] args) {
        String location = null;
        PolicyValidationTool tool = null;
        
        // The type word is matched case-insensitively, so "POLICY" works; any other word leaves
        // tool null and leads to the usage message.
        if (args.length > 0) {
            
            if (args[0].equalsIgnoreCase("policy")) {
                tool = new PolicyValidationTool(FILE_TYPE.policy);
            } else if (args[0].equalsIgnoreCase("assertionTemplate")) {
                tool = new PolicyValidationTool(FILE_TYPE.assertionTemplate);
            } 
            
        } 
        if (args.length > 1) {
            location = args[1];
        }
        
        // A missing type or path prints usage and exits with status -1, so the call below never
        // runs on a null tool.
        if ((tool == null) || (location == null)) {
            PolicyValidationTool.usage();
            System.exit(-1);
        }
        
        tool.validate(location);
    }

    private static void report(String message) {
        PolicyValidationTool.report(message, null);
    }

    /**
     * Either argument may be null: the message goes to standard out and the stack trace to
     * standard error.
     */
    private static void report(String message, Exception exp) {
        if (message != null) {
            System.out.println(message);
        }
        if (exp != null) {
            exp.printStackTrace();
        }
    }

    private static void usage() {
        PolicyValidationTool.report("*** Usage ***");
        PolicyValidationTool.report("PolicyValidationTool <policy|assertionTemplate> <fileName>");
    }

    private FILE_TYPE type = null;

    PolicyValidationTool(FILE_TYPE type) {
        this.type = type;
    }

    /**
     * Only open and parse failures are caught and reported. The stream is closed in finally
     * whether parsing succeeded or not. Errors are read from the context only after
     * policy.validate has filled it.
     */
    void validate(File xmlFile, ValidationContext context, IPolicyReader policyReader) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            IPolicy policy = policyReader.parsePolicy(fis);
            policy.validate(context);
            writeValidationErrors(xmlFile, context);
        } catch (FileNotFoundException fnfe) {
            PolicyValidationTool.report("Unable to open " + xmlFile, fnfe);
        } catch (PolicyParseFailedException ppfe) {
            PolicyValidationTool.report("Unable to parse policy file " + xmlFile, ppfe);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    PolicyValidationTool.report("Unable to close stream for " + xmlFile, ioe);
                }
            }
        }
    }

    void validate(String location) {
        if (this.type.equals(FILE_TYPE.policy)) {
            File[] fileList = null;
            
            File file = new File(location);
            if (file.isDirectory()) {
                // listFiles looks one level deep; subdirectories it returns are dropped by the
                // isFile check in the loop.
                fileList = file.listFiles();
            } else {
                fileList = new File[1];
                fileList[0] = file;
            }
            
            // Every context is built from this same map, but each file gets a new
            // ValidationContext, so errors from one file never show up in another's report.
            Map<String,Object> contextConfig = new HashMap<String, Object>();
            contextConfig.put("level", "ORACLE_WSPOLICY_LEVEL");
            
            // One reader is created and reused for every file in the loop.
            IPolicyReader policyReader = PolicySerializerDeSerializerFactory.getPolicyReader(1);
            
            for (File xmlFile : fileList) {
                if ((null != xmlFile) && (xmlFile.isFile())) {
                    this.validate(xmlFile, new ValidationContext(contextConfig), policyReader);
                }
            }
        }
    }

    void writeValidationErrors(File xmlFile, ValidationContext context) {
        if ((context.getValidationErrors() != null) && (context.getValidationErrors().size() > 0)) {
            FileOutputStream fout = null;
            PrintWriter pw = null;
            // Only the base name is used, so the report lands in the working directory:
            // /data/p/a.xml yields ./a.xml.err.
            String errFileName = xmlFile.getName() + ".err";
            PolicyValidationTool.report("Validation Failed!  Errors can be found in " + errFileName);
            try {
                fout = new FileOutputStream(errFileName);
                pw = new PrintWriter(fout);
                for (IValidationError error : context.getValidationErrors()) {
                    pw.println("<error code=" + error.getErrorCode() + " >" + error.getErrorMessage() + "</error>");
                }
            } catch (FileNotFoundException fnfe) {
                PolicyValidationTool.report("Unable to open " + errFileName, fnfe);
            } finally {
                if (pw != null) {
                    // Closing the PrintWriter also closes fout; the second close on fout below has
                    // no further effect.
                    pw.flush();
                    pw.close();
                }
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ioe) {
                        PolicyValidationTool.report("Unable to close " + errFileName, ioe);
                    }
                }
            }
        } else {
            // A null or empty error list counts as success, and no ".err" file is written.
            PolicyValidationTool.report("Sucessfully validated " + xmlFile.getName());
        }

    }
}
