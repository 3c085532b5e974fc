package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Command-line tool that converts one XML document from one version to another through an XSLT
 * chain read from a version table.
 */
public class Convert {

    static Properties props;
    static ApplicationOptions ap;
    static URL base;

    public static void main(String[] args) {

        ChainTranslator ct = null;

        try {
            // This must run before the BASE_URL lookup below, because that lookup reads props.
            load_defaults();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        ap = new ApplicationOptions();

        // set up the various options we're interested in getting
        ap.AddOption("I", "in_ver", true, "Input version name");
        ap.AddOption("O", "out_ver", true, "Output version name");
        ap.AddOption("i", "input", true, "Input URL");
        ap.AddOption("o", "output", true, "Output file");
        ap.AddOption("v", "versiontable", true, "Version table URL");
        ap.AddOption("x", "xsd", true, "XSD name");

        // read the command line
        ap.ParseArgs(args);

        // complain if we don't have what we need or exit 1
        if (!ap.VerifyOpt("in_ver") || !ap.VerifyOpt("out_ver")
                || !ap.VerifyOpt("versiontable") || !ap.VerifyOpt("xsd")
                || !ap.VerifyOpt("input")) {
            System.exit(1);
        }

        // if we have a base URL in our properties use this to
        // resolve relative URLs
        if (props.containsKey("BASE_URL")) {
            // A malformed BASE_URL is reported but does not stop the run; base then keeps its
            // previous value.
            try {
                base = new URL(props.getProperty("BASE_URL"));
            } catch (MalformedURLException e) {
                System.out.println("Error: Malformed BASE_URL :"
                        + props.getProperty("BASE_URL"));
                e.printStackTrace();
            }
            System.out
                    .println("BASE_URL = " + props.getProperty("BASE_URL"));
        } else {
            System.out.println("BASE_URL not set");
            base = null;
        }

        // we can have a final output location - if not just write to stdout
        File out;

        if (ap.hasOpt("output")) {
            out = new File(ap.getOpt("output"));
        } else {
            out = null;
        }

        // now resolve the URL of the versiontable
        String u = ap.getOpt("versiontable");
        URL vt = null;
        try {
            // With a base, a relative versiontable such as "tables/vt.txt" resolves against it,
            // while an absolute URL is used as given.
            if (base != null) {
                vt = new URL(base, u);
            } else {
                vt = new URL(u);
            }
        } catch (MalformedURLException e) {
            System.out.println("Error: Malformed versiontable URL :" + u);
            e.printStackTrace();
            System.exit(1);
        }

        XsltChain xc = new XsltChain();

        try {
            // A table that can't be opened is printed and ends the run with status 1.
            xc.addTranslatorsFromStream(vt.openStream());
        } catch (IOException e) {
            System.out.println("Error: IOException on URL :" + u);
            e.printStackTrace();
            System.exit(1);
        }

        // now we have the list of combinations of old and new revisions

        String in_ver = ap.getOpt("in_ver");
        String out_ver = ap.getOpt("out_ver");

        String is = ap.getOpt("input");
        String xsd = ap.getOpt("xsd");

        // get the url of the input file
        URL iu = null;
        try {
            if (base != null) {
                iu = new URL(base, is);
            } else {
                iu = new URL(is);
            }
        } catch (MalformedURLException e) {
            System.out.println("Error: Malformed input URL :" + is);
            e.printStackTrace();
            System.exit(1);
        }

        // now we run through the transforms one by one.
        // first we have to get the basic script for this translation
        try {
            // A chain that can't be built is printed and ends the run with status 1.
            if (base != null) {
                ct = xc.getChainTranslator(xsd, in_ver, out_ver, base);
            } else {
                ct = xc.getChainTranslator(xsd, in_ver, out_ver);
            }
        } catch (MalformedURLException e) {
            System.out.println("Error: Malformed URL in versiontable");
            e.printStackTrace();
            System.exit(1);
        } catch (TransformerException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (SAXException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        // convert the input file writing to the output file
        // or to stdout if none given
        try {
            // Without --output the converted document goes to stdout.
            if (out == null) {
                ct.Convert(iu.openStream(), System.out);
            } else {
                ct.Convert(iu.openStream(), out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null rather than throwing when the file is missing or unreadable. A loaded table
     * records its own path under PropertyFile.
     */
    public static Properties get_properties(String FileName)
            throws IOException {
        // read the properties file given via FileName and return it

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
            return null;
        }
    }

    /**
     * Search order is the convertrc system property, then .convertrc in user.dir, then .convertrc
     * in user.home, then an empty table. Only the explicitly named file is an error when
     * unreadable.
     */
    public static void load_defaults() throws IOException {
        // load the defaults - ie which file? settings

        String config_filename; // filename of properties file
        config_filename = System.getProperty("convertrc");
        if (config_filename != null) {
            // found a properties file given by the convertrc system property
            // and therefore use this instead of the default ones
            Properties p;
            // A file named by the system property must be readable; it never falls back to the
            // other locations.
            if ((p = get_properties(config_filename)) == null) {
                throw new FileNotFoundException("Not found or not readable :"
                        + config_filename);
            }
            props = p;
            return;
        }
        // no system property so try for .convertrc in current dir

        String fs = System.getProperty("file.separator");
        String CWD = System.getProperty("user.dir");
        config_filename = CWD + fs + ".convertrc";

        Properties p;
        if ((p = get_properties(config_filename)) != null) {
            props = p;
            return;
        }

        // end-of-the-line - look in home dir
        String homedir = System.getProperty("user.home");
        config_filename = homedir + fs + ".convertrc";

        if ((p = get_properties(config_filename)) != null) {
            props = p;
            return;
        }

        // no properties so make up an empty table
        props = new Properties();
        // This keeps the PropertyFile key present, as it is in every loaded table.
        props.setProperty("PropertyFile", "");

    }

}
