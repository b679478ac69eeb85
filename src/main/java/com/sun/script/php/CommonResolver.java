package com.sun.script.php;

import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves the external DTD of a document from a local file, so that parsing needs no network.
 * Without a DTD file set, the parser's default resolution applies.
 */
public class CommonResolver implements EntityResolver {

    private String dtdFile;

    public void setDtdFile(String dtdFile) {
	this.dtdFile = dtdFile;
    }

    public InputSource resolveEntity(String publicId, String systemId)
	throws SAXException, IOException {
	// Returning null lets the parser open the system id itself.
	if (dtdFile == null) {
	    return null;
	}
	// Every external entity gets the same file, whatever its ids. The ids are copied over so
	// relative references and error messages still point to the requested names.
	InputSource source = new InputSource(new FileInputStream(dtdFile));
	source.setPublicId(publicId);
	source.setSystemId(systemId);
	return source;
    }
}
