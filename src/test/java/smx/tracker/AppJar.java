package smx.tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * Builds the jar of a test application for the network drivers and stores it on the stand-in
 * instrument, which lists the jars it holds in capability.dat. The jar holds a one-constructor
 * subclass of TestApp at the given class name, compiled here so that only the jar has it (the
 * driver must load it from the jar), and names it as the manifest's Main-Class.
 */
final class AppJar {

    private AppJar() {
    }

    /**
     * Stores each jar as \apps\<simple name>.jar with the tracker's writeFile, then connects the
     * tracker again as "user", so that connect reads them from capability.dat.
     */
    static void install(Tracker t, String... classNames) throws Exception {
        // The directory holds the sources, classes and jars, and is removed in the finally even if
        // building or writing fails.
        Path dir = Files.createTempDirectory("appjar");
        try {
            for (String className : classNames) {
                File jar = build(className, dir);
                t.writeFile(jar.getPath(), "\\apps\\" + jar.getName());
            }
        } finally {
            try (var files = Files.walk(dir)) {
                // Reverse order deletes the files before the directories that hold them. Failed
                // deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        // Only a new connect reads capability.dat, so the jars just written become known here.
        t.disconnect();
        t.connect("127.0.0.1", "user", "");
    }

    private static File build(String className, Path dir) throws Exception {
        // The class name must have a package. Without a dot, substring(0, -1) throws.
        // "smx.tracker.appskeystone.trackerpad.TrackerPad" gives the class TrackerPad in package
        // smx.tracker.appskeystone.trackerpad.
        int dot = className.lastIndexOf('.');
        String name = className.substring(dot + 1);
        Path source = Files.writeString(dir.resolve(name + ".java"), "package "
            + className.substring(0, dot) + "; public class " + name + " extends smx.tracker.TestApp { public "
            + name + "(String p, smx.tracker.Tracker t, javax.swing.JFrame f) { super(p, t, f); } }");
        // Both locations are needed: the generated class extends TestApp and its constructor takes
        // a Tracker.
        String cp = where(TrackerApp.class) + File.pathSeparator + where(TestApp.class);
        // getSystemJavaCompiler returns null on a runtime without a compiler, so these tests need
        // a JDK.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", dir.toString(),
                source.toString()) != 0)
            throw new IllegalStateException("cannot compile " + className);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, className);
        // The jar name is lower case: TrackerPad becomes trackerpad.jar, stored as
        // \apps\trackerpad.jar.
        File jar = dir.resolve(name.toLowerCase() + ".jar").toFile();
        // Only the one class goes in the jar, at the path its package gives it.
        String entry = className.replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Files.readAllBytes(dir.resolve(entry)));
        }
        return jar;
    }

    private static String where(Class<?> c) throws Exception {
        return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
