package com.sun.script.php;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Command-line tool that edits servlet container XML files in place: a web.xml (servlet and
 * mappings), a server.xml classpath attribute, or a server.xml Context. A file is rewritten only
 * when something changed, and a numbered backup is copied first.
 */
class ConfigTomcat {

	static final String	servletSubTag1			= "servlet-name";
	static final String	servletSubTag2			= "servlet-class";
	static final String	servletTag				= "servlet";
	static final String	servletSubTag1Value		= "JSR223Script";
	static final String	servletSubTag2Value		= "com.sun.script.http.ScriptServlet";
	static final String	servletMappingSubTag1	= "servlet-name";
	static final String	servletMappingSubTag1Value	= "JSR223Script";
	static final String	servletMappingSubTag2	= "url-pattern";
	static final String	servletMappingSubTag2Value1	= "*.js";
	static final String	servletMappingSubTag2Value2	= "*.php";
	static final String	servletMappingSubTag2Value3	= "*.groovy";
	static final String	servletMappingTag		= "servlet-mapping";
	static final String	initParamTag			= "init-param";
	static final String	initParamSubTagName1	= "param-name";
	static final String	initParamSubTagName2	= "param-value";
	static final String	initParamSubTagValue1	= "script-blocks";
	static final String	initParamSubTagValue2	= "js,groovy";

	/**
	 * Default DTD location for the entity resolver. main always replaces it with args[1] before
	 * any file is parsed.
	 */
	static String		strDtdVerificationfile	= "/tmp/web-app_2_3.dtd";

	// print the elements with the given tag name below elem
	void printChildNodesOfElement(Element elem, String strTagName) {
		NodeList nodeList = elem.getElementsByTagName(strTagName);

		int nCount = nodeList.getLength();

		debugPrint("count = " + nCount);

		for (int index = 0; index < nCount; index++) {
			Node node = nodeList.item(index);

			int nType = node.getNodeType();
			String nodeValue = node.getNodeValue();
			if (nType == Node.ELEMENT_NODE) {
				debugPrint("Element Node : ");
			}
			debugPrint("    i=" + index + " type = " + nType + " value = "
					+ nodeValue);
		}

	}

	// debug output is disabled
	static void debugPrint(String strMsg) {
	}

	// given an element name, search child nodes with given value
	Node searchServletNode(Document document, String topElemName,
			String subElemName, String subElemValue) {

		NodeList servletNodeList = document.getElementsByTagName(topElemName);
		int nCount = servletNodeList.getLength();

		debugPrint("" + nCount);

		for (int index = 0; index < nCount; index++) {
			Node node = servletNodeList.item(index);

			NodeList servletNodeChildlist = node.getChildNodes();
			for (int jIndex = 0; jIndex < servletNodeChildlist.getLength(); jIndex++) {
				Node servletChildNode = servletNodeChildlist.item(jIndex);

				int nType = servletChildNode.getNodeType();
				String strNodeName = servletChildNode.getNodeName();

				if (nType == servletChildNode.ELEMENT_NODE
						&& strNodeName.equals(subElemName)) {
					Element servletNameElem = (Element) servletChildNode;
					// The sub-element's first child is taken as its text. An empty element such as
					// <servlet-name/> has no child, which gives a NullPointerException.
					String strVal = servletNameElem.getFirstChild()
							.getNodeValue();
					debugPrint("Element Node : " + strVal + "++");

					// The first top-level element whose sub-element has this exact text wins. Any
					// later matches are not examined.
					if (strVal.equals(subElemValue)) {
						return node;
					}
				}
			}
		}

		return null;
	}

	// given an element name, search child nodes with both given values
	boolean searchServletNode(Document document, String topElemName,
			String subElemName1, String subElemValue1, String subElemName2,
			String subElemValue2) {

		NodeList servletNodeList = document.getElementsByTagName(topElemName);
		int nCount = servletNodeList.getLength();

		debugPrint("" + nCount);

		for (int index = 0; index < nCount; index++) {
			Node node = servletNodeList.item(index);

			NodeList servletNodeChildlist = node.getChildNodes();
			boolean matched1 = false;
			boolean matched2 = false;

			for (int jIndex = 0; jIndex < servletNodeChildlist.getLength(); jIndex++) {
				Node servletChildNode = servletNodeChildlist.item(jIndex);

				int nType = servletChildNode.getNodeType();
				String strNodeName = servletChildNode.getNodeName();

				if (nType == servletChildNode.ELEMENT_NODE
						&& strNodeName.equals(subElemName1)) {
					Element servletNameElem = (Element) servletChildNode;
					String strVal = servletNameElem.getFirstChild()
							.getNodeValue();
					debugPrint("Element Node : " + strVal + "++");

					// The two matches are tracked per top-level element, so both values must come
					// from the same element. Flags are reset for each element.
					if (strVal.equals(subElemValue1))
						matched1 = true;
				} else {
					if (nType == servletChildNode.ELEMENT_NODE
							&& strNodeName.equals(subElemName2)) {
						Element servletNameElem = (Element) servletChildNode;
						String strVal = servletNameElem.getFirstChild()
								.getNodeValue();
						debugPrint("Element Node : " + strVal + "++");

						if (strVal.equals(subElemValue2))
							matched2 = true;

					}

					if (matched1 && matched2)
						return true;
				}
			}
		}

		return false;
	}

	Element createNewElement(Document document, String elemName,
			String subElem1Name, String subElem1Value, String subElem2Name,
			String subElem2Value, String appendSpaceString) {

		// Layout is newline, indent, child, newline, indent, child, newline, closing indent.
		// appendSpaceString adds one extra indent level when the element is nested inside another
		// new element, as init-param is inside servlet.
		Element root = document.createElement(elemName);

		root.appendChild(document.createTextNode("\n        "
				+ appendSpaceString));
		Element elem = document.createElement(subElem1Name);
		elem.appendChild(document.createTextNode(subElem1Value));

		root.appendChild(elem);
		root.appendChild(document
				.createTextNode("\n        " + appendSpaceString));

		elem = document.createElement(subElem2Name);

		elem.appendChild(document.createTextNode(subElem2Value));

		root.appendChild(elem);
		root.appendChild(document.createTextNode("\n    " + appendSpaceString));

		debugPrint("creating element = " + root.toString());
		return root;

	}

	// create new element with two subelements with nested element
	Element createNewElement1(Document document, String elemName,
			String subElem1Name, String subElem1Value, String subElem2Name,
			String subElem2Value, Element extraElement) {
		// Builds a servlet-like element whose third child is an already built element.
		// extraElement gets a new parent here, so it should not already be attached elsewhere in
		// the tree.
		Element root = document.createElement(elemName);

		Element elem = document.createElement(subElem1Name);
		elem.appendChild(document.createTextNode(subElem1Value));

		root.appendChild(document
				.createTextNode("\n        "));
		root.appendChild(elem);
		elem = document.createElement(subElem2Name);
		elem.appendChild(document.createTextNode(subElem2Value));
		root.appendChild(document.createTextNode("\n        "));
		root.appendChild(elem);

		root.appendChild(document.createTextNode("\n        "));
		root.appendChild(extraElement);
		root.appendChild(document.createTextNode("\n    "));

		debugPrint("creating element = " + root.toString());
		return root;
	}

	// set the value of the first child element named subElemName.
	// Throws Exception if there is no such child.
	// returns true if modified.
	// returns false if no modification made
	boolean modifyCurrentElement(Node node, String subElemName,
			String subElemValue) throws Exception {
		// Only the first child with this name is examined. The result is false when the text
		// already equals the new value, so callers can skip writing the file.
		boolean modified = true;
		NodeList childNodes = node.getChildNodes();

		debugPrint("Inside modifyCurrentElement");
		for (int index = 0; index < childNodes.getLength(); index++) {
			Node servletChildNode = childNodes.item(index);

			int nType = servletChildNode.getNodeType();
			String strNodeName = servletChildNode.getNodeName();

			if (nType == servletChildNode.ELEMENT_NODE
					&& strNodeName.equals(subElemName)) {

				Element servletNameElem = (Element) servletChildNode;
				Node nodeToSet = servletNameElem.getFirstChild();
				String strVal = nodeToSet.getNodeValue();
				debugPrint("Element Node : " + strVal + "++");
				if (strVal.equals(subElemValue)) {
					modified = false;
				} else {
					nodeToSet.setNodeValue(subElemValue);
				}
				return modified;
			}
		}
		throw new Exception("subElement " + subElemName + " Not Found");
	}


	void copyFile(String source, String dest) throws Exception {
		File srcfile = new File(source);
		File destfile = new File(dest);

		try (InputStream in = new FileInputStream(srcfile);
				OutputStream out = new FileOutputStream(destfile)) {
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop. A zero return cannot occur with
			// a non-empty buffer.
			while ((len = in.read(buf)) > 0){
			  out.write(buf, 0, len);
			}
		}
	}

	//copy filename to the first unused filename.bakNN
	boolean backupFile(String filename) throws Exception {

		String backupFilename;
		File file;

		// Tries filename.bak0 up to filename.bak9999 and uses the first free name, so older
		// backups are never overwritten. With all 10000 names taken nothing is copied and false is
		// returned. Callers do not check this and still write the file.
		for (int nIndex = 0; nIndex < 10000; nIndex++) {
			backupFilename = filename + ".bak" + nIndex;

			file = new File(backupFilename);
			if (file.exists() == false) {
				System.out.println("File " + filename + " is backed up to "
						+ backupFilename);
				copyFile(filename, backupFilename);
				return true;
			}
		}
		return false;
	}

	// back up the file, then write the document to it
	void writeXMLFile_TomcatServerXml(Document document, String filename)
			throws Exception {

	    backupFile(filename);

		document.getDoctype();

		// Prepare the DOM document for writing
		Source source = new DOMSource(document);

		// Prepare the output file
		File fileout = new File(filename);
		Result result = new StreamResult(fileout);

		// Write the DOM document to the file
		TransformerFactory transFact =
		    TransformerFactory.newInstance();

		Transformer xformer = transFact.newTransformer();
		// The output declares ISO-8859-1, so characters outside that set are written as character
		// references.
		xformer.setOutputProperty(OutputKeys.ENCODING , "ISO-8859-1");

		xformer.transform(source, result);
	}


	// back up the file, then write the document to it keeping its doctype
	void writeXMLFile(Document document, String filename)
			throws Exception {

        backupFile(filename);

		DocumentType docType = document.getDoctype();

		// Prepare the DOM document for writing
		Source source = new DOMSource(document);

		// Prepare the output file
		File fileout = new File(filename);
		Result result = new StreamResult(fileout);

		// Write the DOM document to the file
		TransformerFactory transFact =
		    TransformerFactory.newInstance();

		Transformer xformer = transFact.newTransformer();
		xformer.setOutputProperty(OutputKeys.ENCODING , "ISO-8859-1");

		xformer.getOutputProperties();
		// Copying the public and system ids keeps the DOCTYPE line. Without them the transformer
		// would write the document with no DOCTYPE at all.
		// An id the DOCTYPE lacks is left unset.
		if (docType != null && docType.getPublicId() != null) {
			xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
		}
		if (docType != null && docType.getSystemId() != null) {
			xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
		}
		xformer.transform(source, result);
	}

	boolean searchAndModify(Document document, String elemName,
			String subElem1Name, String subElem1Value, String subElem2Name,
			String subElem2Value) throws Exception {
		Node node;
		boolean modified;
		boolean bNodeFound = searchServletNode(document, elemName,
				subElem1Name, subElem1Value, subElem2Name, subElem2Value);

		if (bNodeFound) {

			modified = false;
			// item found
		} else {
			// create new element
			modified = true;
			// Fallback search matches on the second pair only, the url-pattern. An existing
			// mapping for the pattern that names another servlet is then re-pointed to
			// subElem1Value instead of being duplicated.
			node = searchServletNode(document, elemName, subElem2Name,
					subElem2Value);

			// No element carries this pattern, so a new one is added. This needs a web-app
			// element; without one, item(0) is null and the caller's catch reports the exception.
			if (node == null) {
				Element elem = createNewElement(document, elemName,
						subElem1Name, subElem1Value, subElem2Name,
						subElem2Value, "");

				NodeList webAppNode = document.getElementsByTagName("web-app");
				NodeList servletNodeList = document.getElementsByTagName(elemName);

				if (servletNodeList == null || servletNodeList.getLength() == 0) {
					webAppNode.item(0).appendChild(elem);
					webAppNode.item(0).appendChild(document.createTextNode("\n\n\n"));
					// add to last child of parent body

				} else {
					//add child node as next sibling of current child node
					int nCount = servletNodeList.getLength();
					Node nodeLast = servletNodeList.item(nCount - 1);

					Node spaceNode = document.createTextNode("\n\n    ");

					// The spacer goes right after the last existing element of this kind. After
					// that, nodeLast.getNextSibling() is the spacer itself, so the next line
					// places the new element after the spacer. If the spacer was the last child,
					// the reference is null and insertBefore appends. Example: [servlet, "\n",
					// mapping] becomes [servlet, "\n\n    ", new, "\n", mapping].
					webAppNode.item(0).insertBefore(spaceNode, nodeLast.getNextSibling());

					webAppNode.item(0).insertBefore(elem, nodeLast.getNextSibling().getNextSibling());
				}
			} else {
				// The url-pattern already exists, so only its servlet-name is set. The result is
				// false if it already matched.
				modified = modifyCurrentElement(node, subElem1Name,
						subElem1Value);

			}
		}
		return modified;
	}

	// same as above, except one of the pair is an element
	boolean searchAndModify1(Document document, String elemName,
			String subElem1Name, String subElem1Value, String subElem2Name,
			String subElem2Value, Element extraElement) throws Exception {

		// A servlet is found by its name alone. If it exists, only servlet-class is updated and
		// the passed init-param element stays unattached.
		Node node = searchServletNode(document, elemName, subElem1Name,
				subElem1Value);

		boolean bTestModify;
		if (node == null) {
			Element elem = createNewElement1(document, elemName, subElem1Name,
					subElem1Value, subElem2Name, subElem2Value, extraElement);

			bTestModify = true;
			NodeList webAppNode = document.getElementsByTagName("web-app");
			NodeList servletNodeList = document.getElementsByTagName(elemName);

			if (servletNodeList == null || servletNodeList.getLength() == 0) {
				webAppNode.item(0).appendChild(elem);
				// add to last child of parent body
			} else {
				//add child node as next sibling of current child node
				int nCount = servletNodeList.getLength();
				Node nodeLast = servletNodeList.item(nCount - 1);

				Node spaceNode = document.createTextNode("\n\n    ");

				webAppNode.item(0).insertBefore(spaceNode, nodeLast.getNextSibling());

				webAppNode.item(0).insertBefore(elem, nodeLast.getNextSibling().getNextSibling());
			}
		} else {
			debugPrint("node" + subElem1Name + " " + subElem1Value + " "
					+ subElem2Name + " " + subElem2Value
					+ "Found");
			bTestModify = modifyCurrentElement(node, subElem2Name,
					subElem2Value);
			debugPrint("modifyCurrentElement returned " + bTestModify);
		}
		return bTestModify;
	}

	// search for the element and simply append the new value
	// used for modifying <JAVA> tag
	boolean searchAndModifyAttribute(Document document, String elemName,
			String attributeName, String appendVal) throws Exception {
		boolean modified = false;
		NodeList nodeList = document.getElementsByTagName(elemName);
		int nCount = nodeList.getLength();
		String separator = File.pathSeparator;
		if (nCount > 0) {
			// Backslashes become forward slashes so that a Windows path compares like the entries
			// already stored, for example C:\lib\a.jar becomes C:/lib/a.jar.
			String appendValMod = appendVal.replaceAll("\\\\", "/");

			Node node = nodeList.item(0);
		    Element curElem = (Element)node;
		    String attributeVal = curElem.getAttribute(attributeName);
		    // Matches when the value is already one whole entry of the separator-delimited list,
		    // whether at the start, middle or end. With ":" as separator, "/x:/lib/a.jar"
		    // appending "/lib/a.jar" matches and nothing changes. The value is quoted, so characters
		    // such as '.' or '+' match only themselves.
		    String regex = "(^|.*" + separator + ")" + Pattern.quote(appendValMod) + "(" + separator + ".*|$)";
			debugPrint("attributeVal =  " + attributeVal);
			debugPrint("regex = " + regex);
		    if(attributeVal.matches(regex) == false) {
		    	curElem.removeAttribute(attributeName);
		    	// The value is appended with a leading separator. An attribute that was empty or
		    	// missing therefore becomes ":value".
		    	curElem.setAttribute(attributeName, attributeVal + separator + appendValMod);
		    	modified = true;
		    }

		} else {
			throw new Exception("No " + elemName + " Found in document");
		}

		return modified;
	}

	// given document or an element, find the first element
	// with given name.
	// Throws Exception if not found
	Element getFirstElement(Object elem, String subElemName) throws Exception {
        NodeList nodeList;
        if (elem instanceof Element)
			nodeList = ((Element)elem).getElementsByTagName(subElemName);

		else if (elem instanceof Document)
			nodeList = ((Document)elem).getElementsByTagName(subElemName);

		else {
			throw new Exception("Illegal Argument to getFirstElement");
		}
		int nCount = nodeList.getLength();
		if (nCount <= 0) {
			throw new Exception("No " + subElemName + " element Found in document");
		}

		Node node = nodeList.item(0);

		if (node.getNodeType() != Node.ELEMENT_NODE) {

			throw new Exception("No " + subElemName + " element Found in document");
		}

		return (Element)node;
	}

	// return value - true if modified, false if not modified
	boolean modifyContextElement(Document document, Element contextElem, String strSampleDir)
			throws Exception {

		if (contextElem.hasAttribute("docBase")) {
			String docbase = contextElem.getAttribute("docBase");
			// An identical docBase means no change. The file is then not rewritten.
			if (docbase.compareTo(strSampleDir) == 0)
				return false;
		}
		contextElem.setAttribute("docBase", strSampleDir);

		return true;
	}

	Element createContextElement(Document document, String strSampleDir)
			throws Exception  {

		Element root = document.createElement("Context");
		// This path is the key createOrModifyContextElement searches for, so both literals must
		// stay equal.
		root.setAttribute("path", "/jsr223samples");
		root.setAttribute("docBase", strSampleDir);
		root.setAttribute("debug", "0");
		root.setAttribute("reloadable", "true");
		root.setAttribute("crossContext", "true");

		Element elem = document.createElement("Logger");
		elem.setAttribute("className", "org.apache.catalina.logger.FileLogger");
		elem.setAttribute("prefix", "localhost_jsr223");
		elem.setAttribute("suffix", ".txt");

		root.appendChild(document.createTextNode("\n        "));
		root.appendChild(elem);
		root.appendChild(document.createTextNode("\n    "));

		debugPrint("creating element = " + root.toString());
		return root;
	}

	// returns true if element was modified.
	// returns false if no modification
	boolean createOrModifyContextElement(Document document, String strSampleDir)
			throws Exception {
		boolean modified;
		Element elem = getFirstElement(document, "Server");
		// Service is only required to exist, and this throws if it is absent. Host is then looked
		// up anywhere below Server.
		getFirstElement(elem, "Service");
		Element elemHost = getFirstElement(elem, "Host");

        NodeList nodeList = elemHost.getElementsByTagName("Context");
        int nCount = nodeList.getLength();

        Node foundNode = null;

		Element node;

		String strAttr;

		if (nCount >= 0) {
			for (int index = 0; index < nCount; index++) {
				node = (Element)nodeList.item(index);
				if (node.hasAttribute("path")) {
					strAttr = node.getAttribute("path");
					// Only a Context with exactly this path is reused. A Context without a path
					// attribute is skipped.
					if (strAttr != null && strAttr.compareTo("/jsr223samples") == 0) {
						foundNode = node;
						break;
					}
				}
			}
		}

		if (foundNode == null) {
			//create context element
			Element elemToAdd = createContextElement(document, strSampleDir);
			Node spaceNode = document.createTextNode("\n\n    ");

			elemHost.appendChild(spaceNode);
			elemHost.appendChild(elemToAdd);
			elemHost.appendChild(spaceNode);

			debugPrint("document element = " + document.toString());

			modified = true;
		} else {
			modified = modifyContextElement(document, (Element)foundNode, strSampleDir);
		}
		return modified;
	}

	/**
	 * args[0] is the web.xml path and args[1] the DTD. Any exception is printed and swallowed, so
	 * a failed parse leaves the file untouched.
	 */
	void configurePhpServlet(String[] args) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();

		factory.setValidating(false);

		try {
			// Parse the input file to get a Document object
			String webXmlFile = args[0];

			// do not expand external general entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			// resolve the external DTD from the given DTD file
			CommonResolver resolver = new CommonResolver();
			resolver.setDtdFile(strDtdVerificationfile);
			builder.setEntityResolver(resolver);

			File file = new File(webXmlFile);
			FileInputStream fileInpStream = new FileInputStream(file);

			InputSource inpSource = new InputSource(fileInpStream);

			// Parse the file and build a Document tree to represent its content
			Document document = builder.parse(inpSource);

			document.getDoctype();

			document.getDocumentElement();

			String appendSpaceString = "    ";

			// Built up front, before it is known whether a servlet will be created. It is attached
			// only when a new servlet element is made.
			Element paramElem = createNewElement(document, initParamTag,
					initParamSubTagName1, initParamSubTagValue1, initParamSubTagName2, initParamSubTagValue2, appendSpaceString);


			// The servlet is ensured first, then one mapping each for *.js, *.php and *.groovy.
			// Each call returns whether it changed the tree.
			boolean bTestModify1 = searchAndModify1(document, servletTag,
					servletSubTag1, servletSubTag1Value, servletSubTag2,
					servletSubTag2Value, paramElem);


			if (bTestModify1 == true)
				System.out.println("Created/Modified servlet element ");

			boolean bTestModify2 = searchAndModify(document, servletMappingTag,
					servletMappingSubTag1, servletMappingSubTag1Value,
					servletMappingSubTag2, servletMappingSubTag2Value1);

			if (bTestModify2 == true)
				System.out.println("Created/Modified servlet-mapping element ");

			boolean bTestModify3 = searchAndModify(document, servletMappingTag,
					servletMappingSubTag1, servletMappingSubTag1Value,
					servletMappingSubTag2, servletMappingSubTag2Value2);

			if (bTestModify3 == true)
				System.out.println("Created/Modified servlet-mapping element ");
			
			boolean bTestModify4 = searchAndModify(document, servletMappingTag,
					servletMappingSubTag1, servletMappingSubTag1Value,
					servletMappingSubTag2, servletMappingSubTag2Value3);

			if (bTestModify4 == true)
				System.out.println("Created/Modified servlet-mapping element ");

			// The file is written and backed up only if at least one step changed it.
			if (bTestModify1 == false && bTestModify2 == false
					&& bTestModify3 == false && bTestModify4 == false)
				System.out.println("No change in Configuration file "
						+ webXmlFile);
			else {
				writeXMLFile(document, webXmlFile);
				System.out.println("Modified file " + webXmlFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Configure SunWebServer's server.xml for setting JVM
	void configureWebServer_ServerDotXml(String[] args) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();

		// Set various options for the factory
		factory.setValidating(false);

		try {
			// Parse the input file to get a Document object
			String webXmlFile = args[1];

			// do not expand external general entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			// resolve the external DTD from the given DTD file
			CommonResolver resolver = new CommonResolver();
			resolver.setDtdFile(strDtdVerificationfile);
			builder.setEntityResolver(resolver);

			File file = new File(webXmlFile);
			FileInputStream fileInpStream = new FileInputStream(file);

			InputSource inpSource = new InputSource(fileInpStream);

			// Parse the file and build a Document tree to represent its content
			Document document = builder.parse(inpSource);

			document.getDoctype();

			document.getDocumentElement();


			boolean bVal = searchAndModifyAttribute(document, "JAVA", "serverclasspath",
					args[2]);

			debugPrint("modify val = " + bVal);

			if (bVal) {
				System.out.println("Modifying " + webXmlFile);
				writeXMLFile(document, webXmlFile);
			} else {
				System.out.println("No Change in configuration file "
						+ webXmlFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Configure Tomcat's server.xml with the samples context
	void configureTomcat_ServerDotXml(String[] args) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();

		// Set various options for the factory
		factory.setValidating(false);

		try {
			// Parse the input file to get a Document object
			String webXmlFile = args[1];

			// do not expand external general entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			// resolve the external DTD from the given DTD file
			CommonResolver resolver = new CommonResolver();
			resolver.setDtdFile(strDtdVerificationfile);
			builder.setEntityResolver(resolver);

			File file = new File(webXmlFile);
			FileInputStream fileInpStream = new FileInputStream(file);

			InputSource inpSource = new InputSource(fileInpStream);

			// Parse the file and build a Document tree to represent its content
			Document document = builder.parse(inpSource);

			document.getDoctype();

			document.getDocumentElement();

			// args[2] is the directory used as docBase for the samples context.
			boolean bVal = createOrModifyContextElement(document, args[2]);

			debugPrint("modify val = " + bVal);

			if (bVal) {
				System.out.println("Modifying " + webXmlFile);
				// This writer keeps no DOCTYPE, which differs from writeXMLFile.
				writeXMLFile_TomcatServerXml(document, webXmlFile);
			} else {
				System.out.println("No Change in configuration file "
						+ webXmlFile);
			}



		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	public static void main(String[] args) throws Exception {
		boolean bConfigServerXml = false;
		boolean bConfigTomcatServerXml = false;
		if (args.length < 1) {

			System.err
					.println("Usage : <Program> [--config_web_server] (<server.xml path> | <path to web.xml> <path to dtd>");

			System.exit(-1);
		}
		// Base mode needs two arguments, web.xml and DTD. Either flag adds one, because the flag
		// itself occupies args[0].
		int nRequiredArg = 2;

		debugPrint(args[0]);
		// Exact, case-sensitive comparison. Any other first argument is treated as the web.xml
		// path.
		if (args[0].compareTo("--config_web_server") == 0) {
			nRequiredArg++;
			bConfigServerXml = true;
			debugPrint("Configuring server.xml");
		}

		if (args[0].compareTo("--config_tomcat_server_xml") == 0) {
			nRequiredArg++;
			bConfigTomcatServerXml = true;
			debugPrint("Configuring Tomcat server.xml");
		}

		if (args.length < nRequiredArg) {

			System.err
					.println("Usage : <Program> [--config_web_server | --config_tomcat_server_xml] (<server.xml path> | <path to web.xml> <path to dtd>");

			System.exit(-1);
		}

		// args[1] is the DTD file in the web.xml mode; in the server.xml modes it is the server.xml,
		// whose DOCTYPE is then resolved as the parser does by default.
		strDtdVerificationfile = (bConfigServerXml || bConfigTomcatServerXml) ? null : args[1];

		ConfigTomcat configTomcat = new ConfigTomcat();

		if (bConfigServerXml)
			configTomcat.configureWebServer_ServerDotXml(args);
		else if (bConfigTomcatServerXml)
			configTomcat.configureTomcat_ServerDotXml(args);
		else
			configTomcat.configurePhpServlet(args);

	}
}
