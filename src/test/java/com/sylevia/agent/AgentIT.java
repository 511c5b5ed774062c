/*
 * Runs the built agent jar in its own JVM against a local ServerStub and checks its exit code,
 * console output and the files it leaves. Each test first calls startServer, which copies the
 * agent jar out of target into the temp dir and builds a parts tree for the server to hand out.
 * agent then starts the jar with user.home set to the temp dir and keeps the merged output in the
 * output field for the asserts. stopServer runs after each test and stops the server if the field
 * is still set, so a test that stops the server itself clears the field.
 */
package com.sylevia.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylevia.squore.core.io.Digesters;
import com.sylevia.squore.credentials.CredentialsManagerFactory;
import com.sylevia.stubs.ServerStub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the agent jar, as a user does, against the stand-in server.
 */
class AgentIT {

    /**
     * Absolute path of the build folder that must already hold the agent, engine and replacer
     * jars; it is resolved against the working directory when the class loads.
     */
    private static final Path TARGET = Paths.get("target").toAbsolutePath();

    @TempDir
    Path dir;

    /**
     * The copy of the agent that every run executes; the self-update test waits for this very file
     * to change.
     */
    private Path agentJar;
    /**
     * Root of the parts the server hands out; tests edit files under it to make the server serve
     * new content.
     */
    private Path parts;
    private ServerStub server;
    private String url;

    /**
     * Merged stdout and stderr of the latest run, replaced by each call to agent.
     */
    private String output;

    @AfterEach
    void stopServer() {
        // Null when no server was started, or when the test stopped it itself and cleared the
        // field.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Serves the given agent jar as the server's one, version 22.1, user bob with password secret.
     */
    private void startServer(Path servedAgent, String version) throws IOException {
        // The agent runs from the temp dir, so a self-update replaces this copy and leaves the jar
        // in target untouched.
        agentJar = Files.createDirectories(dir.resolve("agent")).resolve("squore-agent.jar");
        Files.copy(TARGET.resolve("squore-agent.jar"), agentJar);
        parts = dir.resolve("parts");
        for (String part : List.of("libraries", "configuration", "addons", "perl", "tclsh")) {
            // Each part folder gets one file named after the part, holding the part name as text,
            // so a test can check an installed file by its content, e.g. addons/addons.txt holding
            // "addons".
            Files.writeString(Files.createDirectories(parts.resolve(part)).resolve(part + ".txt"), part);
        }
        Files.copy(TARGET.resolve("squore-engine.jar"), parts.resolve("libraries/squore-engine.jar"));
        // A null servedAgent makes the server hand out the same jar that runs, so no update
        // starts; any other jar makes the two differ.
        server = new ServerStub(0, version, "bob", "secret", "token123", servedAgent == null ? agentJar : servedAgent,
                TARGET.resolve("squore-replacer.jar"), parts);
        // start returns the port the URL is built on; the trailing slash matters because error
        // messages asserted later repeat the URL as is.
        url = "http://127.0.0.1:" + server.start() + "/";
    }

    private void startServer() throws IOException {
        startServer(null, "22.1");
    }

    /**
     * Runs the agent with the given arguments, keeps its output and returns its exit code.
     */
    private int agent(String... args) throws Exception {
        // The child uses the same java as the tests, and its home is the temp dir, so the per-user
        // files it reads or writes, such as .squorerc, are looked up there.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + dir, "-jar", agentJar.toString()));
        command.addAll(List.of(args));
        // stderr is merged into stdout so that error messages show up in output.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading to the end before waiting keeps the child from blocking on a full pipe.
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The timeout fails the test rather than letting it hang.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    @Test
    void savesCredentialsThroughTheCredentialsTool() throws Exception {
        startServer();
        String creds = dir.resolve("creds").toString();

        // The password must land in the creds store, as the manager read back through
        // CredentialsManagerFactory shows.
        assertEquals(0, agent(url, "-s", "-u", "bob", "-P", "secret", "-d", creds, "-i"));
        assertEquals("secret", CredentialsManagerFactory.getCredentialsManager(creds).getPassword(url, "bob"));

        assertEquals(0, agent(url, "-e", "key", "-d", creds));
        assertTrue(CredentialsManagerFactory.getCredentialsManager(creds).isEncryptionConfigured());

        // The exit code is not checked; only the message about the missing .squorerc under the
        // test home is.
        agent(url, "-m", "-d", creds);
        assertTrue(output.contains(".squorerc\" does not exist"), output);
    }

    @Test
    void synchronisesThenKeepsWhatDidNotChangeAndFetchesAllAgainWithForce() throws Exception {
        startServer();
        Path workspace = dir.resolve("ws");

        // A first run with -f installs all five parts, perl and tclsh going under tools.
        assertEquals(0, agent(url, "-u", "bob", "-P", "secret", "-w", workspace.toString(), "-f"));
        for (String file : List.of("libraries/squore-engine.jar", "configuration/configuration.txt", "addons/addons.txt",
                "tools/perl/perl.txt", "tools/tclsh/tclsh.txt")) {
            assertTrue(Files.exists(workspace.resolve(file)), file);
        }

        Files.writeString(parts.resolve("configuration/configuration.txt"), "changed");
        Files.writeString(workspace.resolve("addons/addons.txt"), "local");
        // With -f, the changed configuration is reinstalled and the local edit to addons is
        // overwritten by the served content.
        assertEquals(0, agent(url, "-t", "token123", "-w", workspace.toString(), "-f", "-x"));
        assertTrue(output.contains("Installing configuration"), output);
        assertEquals("changed", Files.readString(workspace.resolve("configuration/configuration.txt")));
        assertEquals("addons", Files.readString(workspace.resolve("addons/addons.txt")));

        Files.writeString(workspace.resolve("addons/addons.txt"), "local");
        // Without -f, nothing is installed and the local edit to addons is kept, because its copy
        // on the server did not change.
        assertEquals(0, agent(url, "-t", "token123", "-w", workspace.toString(), "-x", "--", "noop"));
        assertFalse(output.contains("Installing"), output);
        assertTrue(output.contains("addons is up to date"), output);
        assertEquals("local", Files.readString(workspace.resolve("addons/addons.txt")));
    }

    @Test
    void endsWithAClearMessageWhenTheServerRefusesOrCannotBeReached() throws Exception {
        startServer();
        Path workspace = dir.resolve("ws");

        assertEquals(1, agent(url, "-u", "bob", "-P", "wrong", "-w", workspace.toString()));
        assertTrue(output.contains("ERROR: Cannot log in to " + url + " as bob: Check your user/password or token (HTTP 401)"), output);
        // No stack trace line may appear, only the one-line error.
        assertFalse(output.contains("\tat "), output);

        assertEquals(1, agent(url, "-t", "wrong", "-w", workspace.toString()));
        assertTrue(output.contains("ERROR: Invalid token"), output);

        assertEquals(1, agent(url, "-u", "alice", "-d", dir.resolve("none").toString(), "-w", workspace.toString()));
        assertTrue(output.contains("ERROR: No credentials for " + url + " and login alice"), output);

        // An address without a scheme is refused with ApiUtils.MSG_INCORRECT_URL.
        assertEquals(1, agent("localhost:8180", "-t", "token123", "-w", workspace.toString()));
        assertTrue(output.contains("ERROR: " + ApiUtils.MSG_INCORRECT_URL), output);

        server.stop();
        assertEquals(1, agent(url, "-t", "token123", "-w", workspace.toString()));
        assertTrue(output.contains("ERROR: Cannot connect to the server."), output);
        // Cleared so that stopServer does not stop the server a second time.
        server = null;
    }

    @Test
    void refusesAServerThatIsTooOld() throws Exception {
        // Version 20.4 is too old for the agent; even with a wrong token, the output must report
        // the incompatibility.
        startServer(TARGET.resolve("squore-replacer.jar"), "20.4");

        assertEquals(1, agent(url, "-t", "wrong", "-w", dir.resolve("ws").toString()));
        assertTrue(output.contains("is not compatible"), output);
    }

    @Test
    void runsTheEngineWithSavedCredentialsAndExitsWithItsCode() throws Exception {
        startServer();
        Path workspace = dir.resolve("ws");
        Path config = Files.writeString(dir.resolve("config.xml"), "<squore type=\"client\" version=\"2.0\">"
                + "<paths><path name=\"perl.dir\" path=\"/usr/bin\"/></paths></squore>");
        String creds = dir.resolve("creds").toString();
        // Credentials are saved first so that the next run can log in with -u and -d alone,
        // without a password.
        agent(url, "-s", "-u", "bob", "-P", "secret", "-d", creds, "-i");

        // The arguments after -- go to the engine, whose exit code 5 becomes the agent's.
        assertEquals(5, agent(url, "-u", "bob", "-d", creds, "-c", config.toString(), "-w", workspace.toString(),
                "--", "analyse", "-x", "exit=5"));

        assertTrue(output.contains("Engine commands: analyse -x exit=5"), output);
        assertTrue(output.contains("squore.home.dir=" + workspace), output);
        assertTrue(output.contains("squore.configuration=" + config), output);
        assertTrue(output.contains("squore.server.url=" + url), output);
        assertTrue(output.contains("SQUORE_TOKEN=token123"), output);
        // perl is not installed because the config already gives perl.dir, while tclsh, not set
        // there, is installed.
        assertFalse(Files.exists(workspace.resolve("tools/perl")));
        assertTrue(Files.exists(workspace.resolve("tools/tclsh/tclsh.txt")));
    }

    @Test
    void aServerConfigurationBringsItsOwnConfiguration() throws Exception {
        startServer();
        Path workspace = dir.resolve("ws");
        Path config = Files.writeString(dir.resolve("config.xml"), "<squore type=\"server\" version=\"2.0\">"
                + "<tmp directory=\"" + dir.resolve("cache") + "\"/></squore>");

        assertEquals(0, agent(url, "-t", "token123", "-c", config.toString(), "-w", workspace.toString(), "--", "go"));

        assertTrue(Files.exists(workspace.resolve("libraries/squore-engine.jar")));
        // A server configuration keeps the ETag of the libraries under its own tmp directory and
        // installs neither configuration nor tools.
        assertTrue(Files.exists(dir.resolve("cache/libraries.etag")));
        assertFalse(Files.exists(workspace.resolve("configuration")));
        assertFalse(Files.exists(workspace.resolve("tools")));
    }

    @Test
    void updatesItselfWhenTheServerHoldsAnotherAgent() throws Exception {
        Path newAgent = TARGET.resolve("squore-replacer.jar");
        startServer(newAgent, "22.1");
        String expected = Digesters.md5sum(newAgent);

        // The engine still runs in the same call that finds the agent out of date.
        assertEquals(0, agent(url, "-t", "token123", "-w", dir.resolve("ws").toString(), "--", "go"));
        assertTrue(output.contains("Agent needs to be updated."), output);
        assertTrue(output.contains("Engine commands: go"), output);

        // The jar is swapped after the agent exits, so its MD5 is polled every 200 ms for up to 30
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(Digesters.md5sum(agentJar)) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(expected, Digesters.md5sum(agentJar));
        // The temporary new-squore-agent.jar in the workspace is gone once the swap is done.
        assertFalse(new File(dir.toFile(), "ws/new-squore-agent.jar").exists());
    }
}
