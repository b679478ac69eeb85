/*
 * Tests the install helper by running its main class in a separate JVM and giving it startup
 * scripts written into a temporary folder. Each script test integrates a library directory twice,
 * checks that the second run leaves the file unchanged, then reverts it. Unknown file types and a
 * missing directory argument are expected to give exit status 255 and leave the file alone.
 */
package com.sun.script.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JwsdpCobundleInstallHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the helper as its own process and returns the exit status that waitFor reports. The
     * java binary comes from this JVM's java.home, and the class path is the location the helper's
     * class was loaded from.
     */
    private static int main(String... args) throws Exception {
        String classes = new File(JwsdpCobundleInstallHelper.class.getProtectionDomain()
                                  .getCodeSource().getLocation().toURI()).toString();
        // There are four fixed slots before the arguments, so three arguments give an array of
        // seven.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = classes;
        cmd[3] = JwsdpCobundleInstallHelper.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /**
     * Writes into the rule's folder, which is recreated for each test, so tests never see each
     * other's scripts.
     */
    private Path write(String name, String text) throws Exception {
        return Files.writeString(tmp.getRoot().toPath().resolve(name), text);
    }

    @Test
    public void shellScriptIntegratesOnceAndReverts() throws Exception {
        // The script already holds a commented-out assignment, so the live assignment and export
        // must be appended after it at the very end.
        Path sh = write("catalina.sh", "#!/bin/sh\n# CATALINA_OPTS=\"-Djava.library.path=/opt/php $CATALINA_OPTS\"\n");
        assertEquals(0, main("--integrate", sh.toString(), "/opt/php"));
        String integrated = Files.readString(sh);
        assertTrue(integrated, integrated.endsWith("$CATALINA_OPTS\"\nCATALINA_OPTS=\"-Djava.library.path=/opt/php"
                                                   + " $CATALINA_OPTS\"\nexport CATALINA_OPTS\n"));
        // A second integration must not append the lines again.
        assertEquals(0, main("--integrate", sh.toString(), "/opt/php"));
        assertEquals(integrated, Files.readString(sh));
        assertEquals(0, main("--revert", sh.toString(), "/opt/php"));
        // Only the live assignment starts right after a newline; the commented line starts with "#
        // ", so it survives the revert.
        assertFalse(Files.readString(sh).contains("\nCATALINA_OPTS="));
    }

    @Test
    public void batchFileIntegratesOnceAndReverts() throws Exception {
        String original = "@echo off\nrem set PATH=C:\\php;%PATH%\n";
        Path bat = write("catalina.bat", original);
        // The directory is given with forward slashes, but the expected lines use backslashes.
        assertEquals(0, main("--integrate", bat.toString(), "C:/php"));
        String integrated = Files.readString(bat);
        assertEquals(original + "set CATALINA_OPTS=-Djava.library.path=C:\\php %CATALINA_OPTS%\n"
                     + "set PATH=C:\\php;%PATH%\n", integrated);
        // The backslash form of the same directory counts as already integrated.
        assertEquals(0, main("--integrate", bat.toString(), "C:\\php"));
        assertEquals(integrated, Files.readString(bat));
        assertEquals(0, main("--revert", bat.toString(), "C:/php"));
        assertEquals(original, Files.readString(bat));
    }

    @Test
    public void otherFilesAndMissingArgumentsFail() throws Exception {
        Path txt = write("startup.txt", "run\n");
        // A .txt file is neither .sh nor .bat, so both modes fail and the file stays "run\n".
        assertEquals(255, main("--integrate", txt.toString(), "/opt/php"));
        assertEquals(255, main("--revert", txt.toString(), "/opt/php"));
        assertEquals("run\n", Files.readString(txt));
        assertEquals(255, main("--integrate", txt.toString()));
    }
}
