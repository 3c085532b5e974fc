/*
 * Wraps one input, either a file on disk or an entry inside an open zip archive, with the kind
 * fixed by the constructor used. getStream opens a new stream from that source on each call, and
 * the XSD and version strings stay null until their setters fill them in.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/* 
 * Class that allows processing of a ZipEntry or a  regular file path in a uniform way.
 * Uses .getStream() method for input stream.
 * 
 */

public class AlmaFile {

	public enum Type {
		FILE , ZIPENTRY
	};

	private String XSD, Ver;
	private File fp;
	private ZipEntry zp;
	private ZipFile zf;
	private final Type type;

	AlmaFile(File fp)
	{
		type = Type.FILE;
		this.fp = fp;
	}


	AlmaFile(ZipFile zf, ZipEntry zp)
	{
		type = Type.ZIPENTRY;
		this.zp = zp;
		this.zf = zf;
	}
	
	InputStream getStream()
	{
		InputStream is = null;

		// Open failures are only printed, so the method then returns null and callers must check
		// for it.
		try {
			if (type == Type.FILE) {
				is = new FileInputStream(fp);
			} else if (type == Type.ZIPENTRY) {
				is = zf.getInputStream(zp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Reports the zip entry's recorded uncompressed size, which is -1 when the archive does not
	 * record it.
	 */
	long getSize() { return zp.getSize(); }
	void setXSD(String xsd) {XSD = xsd; }
	void setVer(String ver) { Ver = ver; }
	String getXSD() { return XSD; }
	String getVer() {return Ver; }
}
