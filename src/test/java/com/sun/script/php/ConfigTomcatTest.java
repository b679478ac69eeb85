/*
 * Runs ConfigTomcat.main in each of its modes against files in a temporary folder and checks the
 * rewritten files. web.xml gains the script servlet and its mappings, a web-server config gains a
 * classpath entry, and a Tomcat server.xml gains or updates one Context. Most modes run twice to
 * check that a second run adds nothing. Missing arguments are checked in a separate JVM, because
 * main then ends the process.
 */
package com.sun.script.php;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTomcatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The DOCTYPE carries a public id and a remote system id. The tests hand ConfigTomcat a local
     * DTD file instead.
     */
    private static final String WEB_XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC"
        + " \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
        + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n    <display-name>d</display-name>\n</web-app>\n";

    private Path write(String name, String text) throws Exception {
        Path p = tmp.getRoot().toPath().resolve(name);
        // ISO-8859-1 maps each byte to one char, so text written and read back matches exactly.
        Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
        return p;
    }

    private static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void webXmlGetsServletAndMappingsOnceWithDtdFromFile() throws Exception {
        Path web = write("web.xml", WEB_XML);
        Path dtd = write("web-app.dtd", "<!ELEMENT web-app ANY>\n");
        // Arguments are the web.xml path and the DTD path.
        ConfigTomcat.main(new String[] {web.toString(), dtd.toString()});
        String xml = read(web);
        assertTrue(xml, xml.contains("<!DOCTYPE web-app PUBLIC"));
        // (?s) lets .* match across line breaks in the rewritten XML.
        assertTrue(xml, xml.matches("(?s).*<servlet>\\s*<servlet-name>JSR223Script</servlet-name>\\s*"
            + "<servlet-class>com.sun.script.http.ScriptServlet</servlet-class>\\s*<init-param>.*"));
        for (String pattern : new String[] {"*.js", "*.php", "*.groovy"}) {
            assertTrue(pattern, xml.contains("<servlet-name>JSR223Script</servlet-name>\n        <url-pattern>"
                                             + pattern + "</url-pattern>"));
        }
        // The first run keeps the untouched original as web.xml.bak0.
        assertEquals(WEB_XML, read(web.resolveSibling("web.xml.bak0")));
        // A second run must leave the file as it was and make no web.xml.bak1 backup.
        ConfigTomcat.main(new String[] {web.toString(), dtd.toString()});
        assertEquals(xml, read(web));
        assertFalse(new File(web + ".bak1").exists());
    }

    @Test
    public void missingDtdFileLeavesWebXmlUntouched() throws Exception {
        Path web = write("web.xml", WEB_XML);
        // With the DTD file absent, nothing is rewritten and no backup is made.
        ConfigTomcat.main(new String[] {web.toString(), tmp.getRoot() + "/none.dtd"});
        assertEquals(WEB_XML, read(web));
        assertFalse(new File(web + ".bak0").exists());
    }

    @Test
    public void webServerModeAppendsToServerClasspathOnce() throws Exception {
        Path xml = write("server.xml", "<SERVER><JAVA serverclasspath=\"/a.jar\"/></SERVER>");
        // Running twice must still give one appended entry. With ':' as the path separator the
        // attribute reads "/a.jar:/lib/php.jar", closed by its quote, so no second copy can
        // follow.
        ConfigTomcat.main(new String[] {"--config_web_server", xml.toString(), "/lib/php.jar"});
        ConfigTomcat.main(new String[] {"--config_web_server", xml.toString(), "/lib/php.jar"});
        assertTrue(read(xml), read(xml).contains("serverclasspath=\"/a.jar" + File.pathSeparator + "/lib/php.jar\""));
    }

    @Test
    public void doctypesWithOnlyASystemIdAreReadAndKept() throws Exception {
        Path dtd = write("local.dtd", "<!ELEMENT SERVER ANY>\n<!ELEMENT JAVA EMPTY>\n<!ATTLIST JAVA serverclasspath CDATA #IMPLIED>\n");
        // The DOCTYPE has only a SYSTEM id, pointing at the local DTD by file URI.
        Path xml = write("server.xml", "<!DOCTYPE SERVER SYSTEM \"" + dtd.toUri() + "\">\n<SERVER><JAVA serverclasspath=\"/a.jar\"/></SERVER>");
        ConfigTomcat.main(new String[] {"--config_web_server", xml.toString(), "/lib/php.jar"});
        assertTrue(read(xml), read(xml).contains("serverclasspath=\"/a.jar" + File.pathSeparator + "/lib/php.jar\""));
        assertTrue(read(xml), read(xml).contains("<!DOCTYPE SERVER SYSTEM \"" + dtd.toUri() + "\">"));

        // replaceFirst strips the public id, leaving SYSTEM followed by the remote system id.
        Path web = write("web.xml", WEB_XML.replaceFirst("PUBLIC \"[^\"]*\"", "SYSTEM"));
        ConfigTomcat.main(new String[] {web.toString(), write("web-app.dtd", "<!ELEMENT web-app ANY>\n").toString()});
        assertTrue(read(web), read(web).contains("<!DOCTYPE web-app SYSTEM \"http://java.sun.com/dtd/web-app_2_3.dtd\">"));
        assertTrue(read(web), read(web).contains("<url-pattern>*.php</url-pattern>"));
    }

    @Test
    public void tomcatModeAddsThenUpdatesSamplesContext() throws Exception {
        Path xml = write("server.xml", "<Server><Service><Engine><Host name=\"localhost\"/></Engine></Service></Server>");
        ConfigTomcat.main(new String[] {"--config_tomcat_server_xml", xml.toString(), "/samples"});
        // The Context goes inside the localhost Host, with docBase set to the argument and the
        // path /jsr223samples.
        assertTrue(read(xml), read(xml).matches("(?s).*<Host name=\"localhost\"><Context [^>]*docBase=\"/samples\""
                                                + " path=\"/jsr223samples\".*"));
        ConfigTomcat.main(new String[] {"--config_tomcat_server_xml", xml.toString(), "/other"});
        String text = read(xml);
        assertTrue(text, text.contains("docBase=\"/other\"") && !text.contains("/samples\""));
        // Splitting on "<Context " gives one more piece than there are matches, so exactly one
        // Context must remain after the update.
        assertEquals(1, text.split("<Context ").length - 1);
    }

    @Test
    public void missingArgumentsPrintUsageAndExitNonZero() throws Exception {
        // Cases: no arguments, a web.xml without its DTD, and web-server mode without the jar.
        for (String[] args : new String[][] {{}, {"web.xml"}, {"--config_web_server", "server.xml"}}) {
            String[] cmd = new String[args.length + 4];
            cmd[0] = System.getProperty("java.home") + "/bin/java";
            cmd[1] = "-cp";
            // The child JVM's classpath is the location ConfigTomcat was loaded from.
            cmd[2] = new File(ConfigTomcat.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            cmd[3] = ConfigTomcat.class.getName();
            System.arraycopy(args, 0, cmd, 4, args.length);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Standard error is merged into standard output, so the usage text is seen on either
            // stream.
            String out = new String(p.getInputStream().readAllBytes());
            // main must end the process with status 255 after printing the usage text.
            assertEquals(255, p.waitFor());
            assertTrue(out, out.startsWith("Usage : <Program>"));
        }
    }
}
