package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * Class to allow handling configuration files in a similar fashion as rc files in many Un*x programs.
 * Wraps around the Properties class and its methods for numerous values.
 * 
 * Example of use:
 * 
 * In main program:
 * 
 * ApplicationProperties props = new ApplicationProperties("xsltcl_tool");
 * 
 * Note that "xsltcl_tool" is the program name, used for identifying default
 * configuration files: in this case ".xsltcl_toolrc" and "xsltcl_toolrc"
 * 
 * In Main program: 
 * props.load_defaults(); // loads "<appname>rc" from the CWD, then ".<appname>rc" from the home directory (later values replace earlier ones)
 * 
 * props.MergePropertyFile("filename"); // Add a property from file.
 * 
 * Note: because properties values are String, the above usage may yield an empty string value when no value is set.
 * more error prone than with ApplicationOptions methods.
 * 
 * Property files use the java.util.Properties format, e.g. in <appname>rc files:
 * include = /pkg/xsltaclfs/include
 * key1 = value1
 * Continuation lines end with \
 */
public class ApplicationProperties {

	/** Internal properties Map*/
	private Properties props;
	/** Basename of program/application*/
	String appname;
	/** Name of Unix style per user config file */
	String rcname;
	/** Name of Unix style system wide config file */
	String syspname;
	
	/**
	 * Constructor
	 * @param appname Basenameof application
	 * Defines ".<Bastname>rc" and  "<Bastname>rc" as the
	 * user and system Unix style configuation file names 
	 */
	ApplicationProperties(String appname) {
		this.appname = appname;
		// setup default per user and system config file names.
		this.rcname = "." + appname + "rc";
		this.syspname = appname + "rc";
		props = new Properties();
		// "PropertyFile" starts as "" so the key always exists; each merged file overwrites it
		// with its own name, so it names the last file merged.
		props.setProperty("PropertyFile", "");
	}



	/**
	 * 
	 * @param appname - base name of application	
	 * @param rcname - name of per user Unix style configuration file.
	 * 
	 */
	ApplicationProperties(String appname, String rcname) {
		this.appname = appname;
		this.rcname = rcname;
		this.syspname = appname + "rc";
		props = new Properties();
		props.setProperty("PropertyFile", "");

	}

	/**
	 * Merge a property set with the present properties
	 * @param p Properties to be added/replaced to current set 
	 */
	void Merge(Properties p){		
		// putAll overwrites existing keys, so a later merge wins over an earlier one.
		props.putAll(p);	
	}

	/**
	* Read properties from a file to a Properties set.
	* Property file name is stored within the Properties key "PropertyFile".
	* @param FileName Name of properties file
	* @throws IOException
	* @return Properties loaded, or null if the file is not readable.
	*/
    public static Properties get_properties(String FileName) throws IOException {
        File pf = new File(FileName);
        // A missing or unreadable file yields null rather than an exception; only a failing read
        // of a readable file throws.
        if (pf.canRead()) {
            InputStream ps = new FileInputStream(pf);
            Properties p = new Properties();
            try {
                p.load(ps);
            } finally {
                ps.close();
            }
            p.setProperty("PropertyFile", FileName);
            return p;
        } else {
            return null;
        } 
    }
	
	/**
	* Load values from Unix style configuation files.
	*
	* If a system property named <basename>rc is defined, the file it names is loaded first
	* and must be readable.
	*
	* Then Basename + "rc" is loaded from the current working directory, and the per user
	* file (rcname, "." + Basename + "rc" by default) from the user's home directory, if present.
	*
	* The file named by the system property can be given at run time by:
	* java -D<basename>rc = filename <other parameters> mypackage.MyClass <params>
	
	*
	*/
	public void load_defaults() throws IOException {
		String config_filename;
		// The property name is syspname, e.g. appname "xsltcl_tool" gives -Dxsltcl_toolrc=file.
		// Unlike the later files, this one must be readable.
		if ((config_filename = System.getProperty(syspname)) != null) {
			if (!MergePropertyFile(config_filename)) {
				throw new FileNotFoundException("Not found or not readable :" + config_filename);
			}
		}
		String fs = System.getProperty("file.separator");
		String CWD = System.getProperty("user.dir");
		/* current working directory */
		config_filename = CWD + fs + syspname;
		MergePropertyFile(config_filename);
		String homedir = System.getProperty("user.home");
		/* user's home directory */
		config_filename = homedir + fs + rcname;
		MergePropertyFile(config_filename);
	}

	/**
	 * Value of a loaded property, or null if no merged file set it.
	 */
	public String getProperty(String key) {
		return props.getProperty(key);
	}


	/**
	* Try to merge properties from a file into current set.
	* Returns true if the filename existed and was merged, else false.
	*/
     boolean MergePropertyFile(String filename) throws IOException {
        Properties p = get_properties(filename);
        if (p == null) {
            return false;
        } else {
            this.Merge(p);
            return true;
        }
    }



	
}
