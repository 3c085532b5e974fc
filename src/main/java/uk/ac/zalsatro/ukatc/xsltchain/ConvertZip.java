package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Upgrades every file in a package zip to a requested version. Files already at that version and
 * binaries are copied, and the rest are translated through an XSLT chain.
 */
public class ConvertZip {

    static Properties props;
    static ApplicationOptions ap;
    static Vector<String> PropList;
    static Map<String, String> versionMap;

    public static void main(String[] args) {
        
        // helpAndConfig iterates PropList, so it must be non-null before the help branch.
        PropList = new Vector<String>();
        
        try {
            // fills PropList with the configuration search shown by --help
            load_defaults();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        ap = new ApplicationOptions();
        
        // set up the various options we're interested in getting
        ap.AddOption("v", "version", true, "Output version name");
        ap.AddOption("i", "input", true, "Input filename");
        ap.AddOption("o", "output", true, "Output filename");
        ap.AddOption("t", "table", true, "Version table URL");
        ap.AddOption("m", "map", true, "Version map URL");
        ap.AddOption("d", "debug", false, "Issue (some) debug information to stdout");
        ap.AddOption("h", "help", false, "Output help and config");
        
        // read the command line
        ap.ParseArgs(args);
        
        // did they only want help?
        if(ap.hasOpt("help")) {
            // Asking for help still exits with status 1, and no conversion is done.
            helpAndConfig();
            System.exit(1);
        }

        // complain if we don't have what we need, or exit 1
        if (!ap.VerifyOpt("input") || !ap.VerifyOpt("version")
                || !ap.VerifyOpt("map")
                || !ap.VerifyOpt("table")) {
            System.exit(1);
        }
        
        // we have the necessaries so start to pull things up
        try {
            ConvertZipFile();
        } catch (IOException e) {
            System.err.println("Error: cannot open zipfile? "+ap.getOpt("input"));
            e.printStackTrace();
            System.exit(1);
        } catch (TransformerException e) {
            System.err.println("Problem trying to convert project");
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Converts a single project file
     * @param infile
     * @param versionmap
     * @param versiontable
     * @param outputversion
     * @param outfile
     * @throws TransformerException if the transform goes wrong
     */
    public static void Converter(String infile, String versionmap, String versiontable, 
            String outputversion, String outfile) throws TransformerException {
        
        // set up the various options we're interested in getting
        ap = new ApplicationOptions();
        
        ap.AddOption("v", "version", true, "Output version name");
        ap.AddOption("i", "input", true, "Input filename");
        ap.AddOption("o", "output", true, "Output filename");
        ap.AddOption("t", "table", true, "Version table URL");
        ap.AddOption("m", "map", true, "Version map URL");
        ap.AddOption("d", "debug", false, "Issue (some) debug information to stdout");
        ap.AddOption("h", "help", false, "Output help and config");
        
        // These are the same long-form arguments main would receive, so both entry points go
        // through ParseArgs alike.
        String[] args = {"--input="+infile, "--map="+versionmap, "--table="+versiontable, 
                "--version="+outputversion, "--output="+outfile};
        
        // set up all the arguments
        ap.ParseArgs(args);
        
        // check things
        if (!ap.VerifyOpt("input")
                || !ap.VerifyOpt("version")
                || !ap.VerifyOpt("table")
                || !ap.VerifyOpt("map")) {
            // Unlike main, missing arguments only print a note here, and the conversion is still
            // attempted.
            System.out.println("Problems with arguments");
        }
                
        try {
            ConvertZipFile();
        } catch (IOException e) {
            System.err.println("Error: cannot open zipfile? "+ap.getOpt("input"));
            e.printStackTrace();
            // Wrapped so callers of Converter only have to handle TransformerException.
            throw new TransformerException("Problem converting project", e);
        }
        
    }
    
   
    /**
     * Help on how to run the application
     */
 
    static void helpAndConfig() {
        // Prints usage, then where the properties came from and the option values as parsed.
        System.out.println("== USAGE ==");
        System.out.println("ConvertZip --input url --output url --version str --table url");        
        
        System.out.println("== CONFIG ==");
        // start with the properties
        System.out.println("Properties;");
        for(String s : PropList) {
            System.out.println("     ->"+s);
        }
        
        // now show the command line arguments
        System.out.print("Requested version:");
        System.out.println(ap.getOpt("version"));
        
        System.out.print("Requested input:");
        System.out.println(ap.getOpt("input"));
        
        System.out.print("Requested output:");
        System.out.println(ap.getOpt("output"));
        
        System.out.print("Requested table:");
        System.out.println(ap.getOpt("table"));
        
        System.out.print("Requested version map:");
        System.out.println(ap.getOpt("map"));
        
        URL base = getBaseURL();
        System.out.println("Base URL: "+base);
    }
    
    /**
     * convert an zip file to a new version and write it to 
     * another zipfile
     * @throws IOException
     * @throws TransformerException
     */
    static void ConvertZipFile() throws IOException, TransformerException {
        // get the base URL to use
        URL base = getBaseURL();
        
        // announce debug mode
        if(ap.hasOpt("debug")) {
            System.out.println("Debug output included below");
        }
        
        // read in the versionmap
        versionMap = getVersionMap(base);
        
        // read in the XSLT chain
        XsltChain xc = getXsltChain(base);
        
        
        // now the version we want to aim for
        String out_ver = ap.getOpt("version");
        
        // open the input zipfile
        AlmaPckg alma = new AlmaPckg(ap.getOpt("input"));
        // os stays null without --output. Binaries are then skipped, while copies and translations
        // go to stdout.
        ZipOutputStream os = null;
        
        // see if we're using an output filename or not
        if (ap.hasOpt("output")) {
            String outfile = ap.getOpt("output");
            os = createOutputZipfile(outfile, alma);
        }
        
        int files_copied=0;
        int files_translated=0;
        
        // go through the package getting each file and processing it
        // in memory.
        for (String name : alma.keySet()) {
            String XSD = null;
            String rev = null;
            String ver = null;
                
            
            // find out what directly inside the zipfile
            try {
                XSD = alma.getXSD(name);
                rev = alma.getVersion(name);
                // One file without a version aborts the whole package, because the catch below
                // rethrows.
                if (rev==null) {
                    throw new TransformerException("This project predates versioning - it is too old to be upgraded");
                }
                
                // A revision found in no map entry yields "0".
                ver = getVersionFromMap(rev);
                
                // The version check comes before the binary check, so a binary already at the
                // target version goes through simple_copy.
                if (ver.equals(out_ver)) {
                    // if we are already at the requested version - its a copy and print a note
                    System.out.println("Warning: File "+name+" is already at requested version ("+out_ver+") ");
                    System.out.println("       : will do simple copy instead of translation!");

                    if (os != null) {
                        os.putNextEntry(new ZipEntry(name));
                        simple_copy(alma.getStream(name), os);
                        os.closeEntry();
                    } else {
                        simple_copy(alma.getStream(name), System.out);
                    }
                    files_copied++;
                } else if (XSD.equals("binary")) {
                    // if the file is a binary - make a note and just copy the file
                    System.out.println("File "+name+" is a binary ");
                    System.out.println("       : will just copy");                    
                    // only copied when there is an output zipfile
                    if (os != null) {
                        // The entry size from the package sizes binary_copy's buffer.
                        os.putNextEntry(new ZipEntry(name));
                        binary_copy(alma.getStream(name), alma.getSize(name), os);
                        os.flush();
                        os.closeEntry();
                    }
                    files_copied++;
                } else {
                    // translate the file and try and store output
                    System.out.print("File "+name);
                    
                    ChainTranslator ct;
                    
                    if(base!=null) {
                        // base is passed on only when present; otherwise the three-argument form
                        // is used.
                        ct = xc.getChainTranslator(XSD, ver, out_ver, base);
                    } else {
                        ct = xc.getChainTranslator(XSD, ver, out_ver);
                    }

                    if(ap.hasOpt("debug")) {
                        // get the list of translations to be used and show
                        // them if the debug option been set
                        List l = xc.getTranslationList(XSD, ver, out_ver);
                        Iterator i = l.iterator();
                        System.out.println("        Translations to be applied (in order);");
                        while(i.hasNext()) {
                            String s = (String) i.next();
                            System.out.println("           "+s);
                        }
                    }
                    
                        // use the created Zipfile if there is one or just printout file if there isn't
                        if (os != null) {
                            // With no filters the entry is still written, as the untransformed
                            // pass-through the message warns about.
                            if(ct.GetNFilters()<1) {
                                System.out.println("Warning: There are NO filters defined to convert to"+out_ver);
                                System.out.println("       : This will be a NULL transform of "+name);
                            }
                            // open a new entry in the zipfile for this name
                            os.putNextEntry(new ZipEntry(name));
                            // convert the file and write it out to the entry
                            ct.Convert(alma.getStream(name), os);
                            os.closeEntry();
                            System.out.print(" Converted ["+ver+"] to ["+out_ver+"] in "+ap.getOpt("output"));
                            if(ap.hasOpt("debug")) {
                                System.out.print("\n        Used "+ct.GetNFilters()+" filters in total");
                            }
                            
                        } else {
                            ct.Convert(alma.getStream(name), System.out);                        
                        }
                        
                        files_translated++;
                        System.out.print("\n");
                                                                           
                    
                }
            } catch (TransformerConfigurationException e) {
                System.err.println("Error: cannot init transformer.");
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (SAXException e) {
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (TransformerException e) {
                e.printStackTrace();
                throw new TransformerException("Problem converting project", e);
            } catch (XsltChainException xce) {
                System.err.println("Error: cannot convert document");
                System.err.println("    Input ("+name+" in "+ap.getOpt("input"));
                System.err.println("    document based on "+XSD+" schema");
                System.err.println("    Input ver = "+ver);
                System.err.println("    Output ver = "+out_ver);
                xce.printStackTrace();
                throw new TransformerException("Problem converting project", xce);
            }                       
        }  
        System.out.println("Copied "+files_copied+" files and translated "+files_translated+" files to output");
        // Closing writes the zip central directory; without it the output file is not a readable
        // zip.
        if (os != null) os.close();
    }

    /** 
     * Copy a file straight into another with no other checks
     * @param is input stream
     * @param os output stream
     * @throws IOException
     */
    private static void simple_copy(InputStream is, OutputStream os)
            throws IOException {
            
        
        // Echoes each byte to stdout while copying. Line breaks come after the 41st byte and then
        // after every 40 more, because i restarts at 0 and is then incremented.
        BufferedInputStream bis= new BufferedInputStream(is);
        BufferedOutputStream bos=new BufferedOutputStream(os);
        
        int i=0;
        int byteValue;
        while((byteValue=bis.read())!=-1){
            // Each byte value (0 to 255) is treated as a code point, so multi-byte UTF-8 shows as
            // separate characters on the echo only. The bytes written to bos are unchanged.
            char[] c = Character.toChars(byteValue);
            System.out.print(c);
            if(i==40) { System.out.println(""); i=0;}
            bos.write(byteValue);
            i++;
        }
        bos.flush();

        
    }
    
    /** 
     * Specifically deal with binary content?
     * @param is input stream
     * @param size if the length of the object
     * @param os output stream
     * @throws IOException
     */
    private static void binary_copy(InputStream is, long size, OutputStream os)
            throws IOException {
      
        // The whole entry is held in memory, so size must fit in an int.
        BufferedInputStream bis= new BufferedInputStream(is);
        BufferedOutputStream bos=new BufferedOutputStream(os);
        
        byte[] data = new byte[(int)size];
        int nRead = 0;
        
        int totalRead = 0;

            try {
                // Each read asks for at most available() bytes. The loop ends when the buffer is
                // full or the stream reports end.
                for(; totalRead < data.length && ((nRead = bis
                        .read(data, totalRead, bis.available())) != -1); totalRead += nRead) { 
                }
            } finally {
                try {
                    // Closing the input here ends this entry's read; close errors are ignored so
                    // the write still happens.
                    bis.close();
                } catch (Exception e) {
                    // ignored
                }    
            }
            bos.write(data,0,(int)size);
            bos.flush();


        
    }
    
    /**
     * Read a properties file into the properties object
     * @param FileName filename with path of the place where it is
     * @return the props object with the loaded set of properties
     * @throws IOException
     */
    public static Properties get_properties(String FileName) throws IOException {

        File pf = new File(FileName);
        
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
            // no properties file loaded
            return null;
        }
    }

    /**
     * Find and read the properties file, recording each attempt in PropList
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void load_defaults() throws FileNotFoundException,
            IOException {

        // Reset on each call so PropList holds only this search, one line per location tried, for
        // helpAndConfig.
        PropList = new Vector<String>();
        
        // load the defaults - basically which file the properties are in
        String config_filename; // filename of properties file
        config_filename = System.getProperty("convertrc");
        if (config_filename != null) {
            // found a properties file given by the convertrc system property
            // and therefore use this instead of the default ones
            Properties p;
            // A file named by the convertrc property must be readable; it never falls back to the
            // other locations.
            if ((p = get_properties(config_filename)) == null) {
                throw new FileNotFoundException("Not found or not readable :"
                        + config_filename);
            }
            PropList.add("Loaded properties from "+config_filename+" supplied by system property convertrc");
            props = p;
            return;
        }
        // no system property so try for .convertrc in current dir
        PropList.add("Failed to find properties: No system property convertrc");

        String fs = System.getProperty("file.separator");
        String CWD = System.getProperty("user.dir");
        config_filename = CWD + fs + ".convertrc";

        // Prints the working-directory path being tried.
        System.out.println(config_filename);
        
        Properties p;
        if ((p = get_properties(config_filename)) != null) {
            props = p;
            PropList.add("Loaded properties from "+config_filename);
            return;
        }

        PropList.add("Failed to find properties: No .convertrc in CWD");

        // look in home dir
        String homedir = System.getProperty("user.home");
        config_filename = homedir + fs + ".convertrc";

        if ((p = get_properties(config_filename)) != null) {
            props = p;
            PropList.add("Loaded properties from "+config_filename);
            return;
        }

        PropList.add("Failed to find properties: No .convertrc in homedir");

        // no properties so make up an empty table
        props = new Properties();
        // This keeps the PropertyFile key present, as it is in every loaded table.
        props.setProperty("PropertyFile", "");
        PropList.add("Loaded an empty properties file");
    }

    /**
     * Get the BaseURL for this program
     * @return the URL representing the current base
     */
    static URL getBaseURL() {

        // Start from a hardcoded default base; a BASE_URL system
        // property overrides it
        
        URL base = null;
            
            try {
                base = new URL("http://scripts.example/projects/alma/ConversionScripts/");
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
        props = System.getProperties();
        if (props.containsKey("BASE_URL")) {
            try {
                base = new URL(props.getProperty("BASE_URL"));
            } catch (MalformedURLException e) {
                System.out.println("Error: Malformed BASE_URL :"
                        + props.getProperty("BASE_URL"));
                e.printStackTrace();
            }
            System.out
                    .println("BASE_URL = " + props.getProperty("BASE_URL"));
        } 
        
        return base;
    }

    
    /** Set the base URL, using a java property
     * @param base the BASE_URL as a string
     */
    public static void setBaseURL(String base) {
        // This sets a JVM-wide property, so every later getBaseURL call in the process uses it.
        props = System.getProperties();
        props.setProperty("BASE_URL", base);
    }
    
    /**
     * Get the version table as a map from the given filename
     * @param base the base URL
     * @return map from version name to comma-separated revision list
     */
     static Map<String, String> getVersionMap(URL base) throws IOException {
        // now get the map of versions to revisions using the provided file
        String map_url = ap.getOpt("map");
        URL vm = null;
        try {
            if (base != null) {
                 vm = new URL(base, map_url);                    
            } else {
                vm = new URL(map_url);
            }
            System.out.println("Base = "+base.toString());
            System.out.println("URL = "+vm.toString());
        } catch (MalformedURLException e) {
            System.out.println("Error: Malformed versionmap URL :" + map_url);
            e.printStackTrace();
            System.exit(1);
        }

        Map<String, String> map = new HashMap<String, String>();

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader( vm
                    .openStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#"))
                    continue;
                StringTokenizer st = new StringTokenizer(line);
                if (st.countTokens() != 2) {
                    System.err.println("Skipping ill-formatted line " + line);
                    continue;
                }
                String vers = st.nextToken();
                String revlist = st.nextToken();
                map.put(vers, revlist);
                System.out.println("Added "+line);
            }
            in.close();

        } catch (IOException e) {
            System.err.println(e);
            throw e;
        }

        return map;
    }

     /**
      * Given a particular project schema revision number and the version map
      * return the version name that it corresponds to.
      * @param revno the project schema revision number
      * @return the version name, or "0" if none matches
      */
     static String getVersionFromMap(String revno) {
            // Matching is exact string equality on each comma-separated revision. The break only
            // leaves the inner loop, so a revision listed under two versions gets whichever
            // matches last in HashMap iteration order.
            String vers = "0";
        
            for (Iterator iter = versionMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                String[] versions = ((String) e.getValue()).split(",");
                for (int i = 0; i < versions.length; i++) {
                    if (versions[i].equals(revno)) {
                        vers = (String) e.getKey();
                        break;
                    }
                }

            }
            System.out.println("Found vers= "+vers);
            
            return vers;
            
        }    

     /**
      * Get the chain of XSLT transforms as a whole from the versiontable
      * @param base the base URL
      * @return the chain loaded from the versiontable
      */
    static XsltChain getXsltChain(URL base) throws IOException {

        String table_url = ap.getOpt("table");
        URL vt = null;
        try {
            if (base != null) {
                vt = new URL(base, table_url);                    
            } else {
                vt = new URL(table_url);
            }
            System.out.println("Base = "+base.toString());
            System.out.println("URL = "+vt.toString());
        } catch (MalformedURLException e) {
            System.out.println("Error: Malformed versiontable URL :" + table_url);
            e.printStackTrace();
            System.exit(1);
        }

        XsltChain xc = new XsltChain();

        try {

            xc.addTranslatorsFromStream(vt.openStream());

        } catch (IOException e) {
            System.out.println("Error: IOException on URL :" + table_url);
            e.printStackTrace();
            throw e;
        }
        
        return xc;

    }
    
    /**
     * Create an output zipfile where to put the upgraded project files
     * @param filename the filename
     * @param alma the AlmaPackage is to be upgraded
     * @return the created ZipOutputStream
     */
    static ZipOutputStream createOutputZipfile(String filename, AlmaPckg alma) {
        // Create a copy
        
        ZipOutputStream os = null;   
        
        try {
            os = new ZipOutputStream(new FileOutputStream(filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.exit(1);
        }  
        
        return os;
   
    }

}
