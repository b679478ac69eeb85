/*
 * Adds or removes a java.library.path setting in a startup script that uses CATALINA_OPTS, and
 * handles the file as a shell or batch script according to its name's ending. main builds one
 * helper from the file name and library path. addJavaLibraryPath or removeJavaLibraryPath then
 * reads the whole file into a Vector and passes it to the matching edit method. The file is
 * written back only when that method reports a change. The edit methods share one convention: true
 * means the lines were left as they were, and false means lines were added or removed.
 */
package com.sun.script.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

class JwsdpCobundleInstallHelper {

    // Debug output is disabled.
    public void debugPrint(String msg) {
    }


    /**
     * The script to edit and the library directory; both are set once by the constructor and read
     * by the read, write and edit methods.
     */
    String fileName;
    String argLibraryPath;

    public  JwsdpCobundleInstallHelper(String fileName, String argLibraryPath){
	this.fileName = fileName;
	this.argLibraryPath = argLibraryPath;
    }

    boolean removeJavaLibraryPathInShellScript(Vector fileLines) throws Exception{
	int len = fileLines.size();
	String ignoreComment = "#.*$";
	Pattern regexComment = Pattern.compile(ignoreComment);

	// Matches only the exact line that addJavaLibraryPathInShellScript writes; for example, with
	// /usr/lib it matches CATALINA_OPTS="-Djava.library.path=/usr/lib $CATALINA_OPTS".
	String pattern =  "\\s*CATALINA_OPTS=.*\"-Djava.library.path=" + argLibraryPath
	    + "\\s+\\$CATALINA_OPTS\\s*\"$";
	debugPrint("pattern = " + pattern);
	Pattern 	   regexPattern = Pattern.compile(pattern);

	for(int index=0;index < len;index++){
	    String curLine = (String)fileLines.get(index);
	    // Everything from the first # onward is cut, so a commented-out copy of the line never
	    // matches.
	    curLine = regexComment.matcher(curLine).replaceFirst("");
	    if (regexPattern.matcher(curLine).matches()){		
		//This is the line added by us.
		debugPrint("matches regexp");
		// Only the first matching line is removed, and false tells the caller to rewrite the file.
		fileLines.remove(index);
		return false;
	    }
	}
	return true;
    }

    boolean addJavaLibraryPathInShellScript(Vector fileLines) throws Exception{
	int len = fileLines.size();
	String ignoreComment = "#.*$";
	Pattern regexComment = Pattern.compile(ignoreComment);


	// look for this string "CATALINA_OPTS="-Djava.library.path=/usr/lib  $CATALINA_OPTS"
	String pattern =  "\\s*CATALINA_OPTS=.*\"-Djava.library.path=" + argLibraryPath
	    + "\\s+.*";
	debugPrint("pattern = " + pattern);
	// This is looser than the removal pattern: any CATALINA_OPTS line with this path followed by
	// whitespace counts as present.
	Pattern 	   regexPattern = Pattern.compile(pattern);

	for(int index=0;index < len;index++){
	    String curLine = (String)fileLines.get(index);
	    //do not find a line which is commented out.
	    curLine = regexComment.matcher(curLine).replaceFirst("");
	    if (regexPattern.matcher(curLine).matches()){
		//The line already exists. so no need to add.
		debugPrint("matches regexp");
		return true;
	    }		
	}
	String lineToAdd = "CATALINA_OPTS=\"-Djava.library.path=" + argLibraryPath + " $CATALINA_OPTS\"";
	// Inserting at len, the size before the loop, appends the assignment and then the export as
	// the last two lines.
	fileLines.insertElementAt(lineToAdd,len);
	lineToAdd = "export CATALINA_OPTS" ;
	fileLines.insertElementAt(lineToAdd,len + 1);
	return false;
    }
    
    // Slash and backslash are escaped in two different ways:
    // once for the regex pattern, once for the line written out.
    boolean addModificationInBatchFile(Vector fileLines) throws Exception{
	int len  = fileLines.size();

	// A line starting with rem is blanked entirely, so it can never match.
	String ignoreComment = "^\\s*rem\\s*.*$";
	Pattern regexComment = Pattern.compile(ignoreComment);

	// Each backslash is doubled, and each slash becomes two backslashes, so the regex matches a
	// literal backslash; for example, C:/jwsdp/lib becomes C:\\jwsdp\\lib in the pattern and
	// matches C:\jwsdp\lib in the file.
	String argLibraryPathModified = argLibraryPath.replaceAll("\\\\","\\\\\\\\");
	argLibraryPathModified = argLibraryPathModified.replaceAll("/","\\\\\\\\");

	String pattern =  "\\s*set CATALINA_OPTS=-Djava.library.path=" + argLibraryPathModified
	    + "\\s+.*";
	debugPrint("pattern = " + pattern);
	Pattern 	   regexPattern = Pattern.compile(pattern);

	for(int index=0;index < len;index++){
	    String curLine = (String)fileLines.get(index);
	    //do not find a line which is commented out.
	    curLine = regexComment.matcher(curLine).replaceFirst("");
	    debugPrint("curLine = " + curLine);
	    if (regexPattern.matcher(curLine).matches()){
		//The line already exists. so no need to add.
		debugPrint("matches regexp");
		return true;
	    }		
	}

	// The written line needs single backslashes, so only the slashes of the original path are
	// replaced: C:/jwsdp/lib is written as C:\jwsdp\lib.
	argLibraryPathModified = argLibraryPath.replaceAll("/","\\\\");
    
	String lineToAdd = "set CATALINA_OPTS=-Djava.library.path=" + argLibraryPathModified + " %CATALINA_OPTS%";
	fileLines.insertElementAt(lineToAdd,len);
	lineToAdd = "set PATH=" + argLibraryPathModified +";%PATH%";
	fileLines.insertElementAt(lineToAdd,len + 1);

	return false;
    }

    // Slash and backslash are escaped for use in the regex patterns.
    boolean removeModificationInBatchFile(Vector fileLines) throws Exception{
	int len = fileLines.size();

	String argLibraryPathModified = argLibraryPath.replaceAll("\\\\","\\\\\\\\");
	argLibraryPathModified = argLibraryPathModified.replaceAll("/","\\\\\\\\");
	debugPrint("modified path = " + argLibraryPathModified);

	String ignoreComment = "^\\s*rem\\s*.*$";
	Pattern regexComment = Pattern.compile(ignoreComment);

	// The two patterns match only the two lines that addModificationInBatchFile writes, which end
	// in %CATALINA_OPTS% (trailing spaces allowed) and in ;%PATH%.
	String pattern =  "\\s*set CATALINA_OPTS=-Djava.library.path=" +
	    argLibraryPathModified + "\\s+%CATALINA_OPTS%\\s*$";
	debugPrint("pattern = " + pattern);
	Pattern 	   regexPattern = Pattern.compile(pattern);

	pattern =  "\\s*set PATH=" +
	    argLibraryPathModified + ";%PATH%$";
	debugPrint("pattern = " + pattern);
	Pattern 	   regexPattern1 = Pattern.compile(pattern);

	// Stays true unless a line is removed, so the caller writes only when something changed.
	boolean bRetVal = true;
    
	for(int index=0;index < len;index++){
	    String curLine = (String)fileLines.get(index);
	    curLine = regexComment.matcher(curLine).replaceFirst("");
	    debugPrint("curLine = " + curLine);
	
	    if (regexPattern.matcher(curLine).matches()){
		//This is the line added by us.
		debugPrint("matches regexp");
		fileLines.remove(index);
		bRetVal = false;
		// After a removal, the next line has shifted into this index, so len is refreshed and
		// index is stepped back to examine that line; every matching line is removed.
		len = fileLines.size();
		index--;
	    }
	    else{
		if (regexPattern1.matcher(curLine).matches()){
		    //This is the line added by us.
		    debugPrint("matches regexp1");
		    fileLines.remove(index);
		    bRetVal = false;
		    len = fileLines.size();
		    index--;
		}
	    }
	}
	return bRetVal;
    }


    // return true on success, false otherwise.
    boolean readLines(Vector fileLines) throws IOException{

	FileReader fileReader = null;
	BufferedReader bufReader = null;
	try{
	    fileReader = new FileReader(fileName);
	    bufReader = new BufferedReader(fileReader);

	    String line;
	    do {
		line = bufReader.readLine();
		if(line != null){
		    // Appending at the current size keeps the file's order; readLine returns the lines
		    // without their terminators.
		    fileLines.insertElementAt(line,fileLines.size());
		}
	    }
	    while(line != null);

	    return true;
	}
	catch(Exception ex){
	    ex.printStackTrace();
	}
	finally{
	    if(bufReader != null){
		bufReader.close();
	    }
	    if(fileReader != null) {
		fileReader.close();
	    }
	}
	return false;
    }

 // return true on success, false otherwise.
    boolean writeLines(Vector fileLines) throws IOException{

	FileWriter fileWriter = null;
	BufferedWriter bufWriter = null;
	try{
	    // FileWriter replaces the file's contents, and newLine ends each line with the platform
	    // separator.
	    fileWriter = new FileWriter(fileName);
	    bufWriter = new BufferedWriter(fileWriter);

	    for(Enumeration num = fileLines.elements();num.hasMoreElements();){
		String str = (String)num.nextElement();
		bufWriter.write(str,0,str.length());
		bufWriter.newLine();
	    }
	
	    System.out.println("Modified Startup file "+fileName);

	    return true;
	}
	catch(Exception ex){
	    ex.printStackTrace();
	}
	finally{
	    if(bufWriter != null){
		bufWriter.close();
	    }
	    if(fileWriter != null) {
		fileWriter.close();
	    }
	}
	return false;	
    }


    boolean addJavaLibraryPath() throws Exception {
	Vector fileLines = new Vector(100);
	if(readLines(fileLines)){
	    // The name decides the format; a name matching neither ending leaves the file unwritten
	    // and returns false.
	    if(fileName.matches(".+.sh$")){
		// True here means the line was already present, which counts as success without a write.
		if(addJavaLibraryPathInShellScript(fileLines)){
		    return true;
		}
		else{
		    return writeLines(fileLines);
		}
	    } else if(fileName.matches(".+.bat$")){
		if(addModificationInBatchFile(fileLines)){
		    return true;
		}
		else{
		    return writeLines(fileLines);
		}

	    } else {
		return false;
	    }
	}
	return false;
    }
    
    boolean removeJavaLibraryPath() throws Exception {
	Vector fileLines = new Vector(100);
	if(readLines(fileLines)){
	    if(fileName.matches(".+.sh$")){
 
		// True means nothing matched, so the file is left unchanged and success is reported.
		if(removeJavaLibraryPathInShellScript(fileLines)){
		    return true;
		}
		else{
		    return writeLines(fileLines);
		}
	    }
	    else{
		if(fileName.matches(".+.bat$")){
		    if(removeModificationInBatchFile(fileLines)){
			return true;
		    }
		    else{
			return writeLines(fileLines);
		    }
		}
		else{
		    return false;
		}
	    }
	}
	return false;
    }


    public static void main(String [] args){
	// Expects the operation, the script file and the library directory, in that order.
	if(args.length < 3){
	    System.err.println("Less number of argument");
	    System.exit(-1);
	}
	String operation = args[0];
	// Any operation other than --integrate or --revert leaves this at -1, so the process exits
	// with failure.
	int retVal=-1;

	JwsdpCobundleInstallHelper helper = new JwsdpCobundleInstallHelper(args[1],args[2]);
	try{
	    if(operation.equals("--integrate")){

		if(helper.addJavaLibraryPath()) {
		    retVal=0;
		}
		else{
		    retVal=-1;
		}
	    }
	    else{	
		if(operation.equals("--revert")){
		    if(helper.removeJavaLibraryPath()){
			retVal=0;
		    }
		    else{
			retVal=-1;
		    }
		}
	    }
	}
	catch(Exception e){
	    retVal=-1;
	    e.printStackTrace();
	}
	System.exit(retVal);
    }
}
