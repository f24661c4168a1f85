/*
 * Prepares Android resources and R classes before compilation, working from the project directory
 * given as the only argument. main unpacks every AAR under target/aars/main and target/aars/test
 * through unpack and unzip; only the main ones feed resource folders and package names into the
 * aapt command. It then runs aapt and compiles the generated R sources. Unpacking must come first
 * because it fills the lists that aapt needs, and aapt must finish before javac because it writes
 * the sources that javac compiles.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path,
 * so this unpacks each AAR's classes.jar into target/classes (test AARs into target/test-classes)
 * and its res/ for aapt, then makes R with Debian's aapt, packs the resources into
 * target/resources.ap_ for Robolectric, and compiles R into target/classes.
 *
 * Usage: java src/build/PrepareAndroid.java <project dir>
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I so that references to the platform's own resources resolve during
     * packaging.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is required; the absolute form keeps every path handed to aapt and javac
        // independent of the working directory.
        Path base = new File(args[0]).getAbsoluteFile().toPath();
        Path target = base.resolve("target");
        Path resOut = target.resolve("aars/res");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            // Each main AAR gets its own folder named after its file, e.g. foo-1.0.aar goes to
            // aars/res/foo-1.0, so same-named resources of two libraries never overwrite each
            // other.
            unpack(aar, target.resolve("classes"), resOut.resolve(name(aar)), resDirs, packages);
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // With res null the res/ branch in unpack is skipped, hasRes stays false, and the null
            // lists are never touched.
            unpack(aar, target.resolve("test-classes"), null, null, null);
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Joined with colons, e.g. "a.b:c.d", so that an R class is also generated for each
            // library package.
            cmd.add(String.join(":", packages));
        }
        // The project's own -S folder comes first, so with aapt's left-to-right rule its resources
        // win over any library's.
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-I", FRAMEWORK_RES, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // Blocks until aapt exits; a nonzero exit stops the build before javac runs on missing or
        // partial sources.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        List<String> javac = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "--release", "8",
                "-d", target.resolve("classes").toString()));
        // Walks the whole tree because -m puts R.java under package subfolders.
        try (Stream<Path> files = Files.walk(gen)) {
            javac.addAll(files.filter(p -> p.toString().endsWith(".java")).map(Path::toString)
                    .collect(Collectors.toList()));
        }
        // Null streams make the compiler use standard in, out and err; 0 means success.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("compiling R failed");
        }
    }

    /**
     * A missing folder gives an empty list, so a project without test AARs still builds; sorting
     * fixes the unpack order, and a later AAR overwrites class files of the same name.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String name(Path aar) {
        String n = aar.getFileName().toString();
        // Drops the last four characters, the ".aar" suffix that list guarantees.
        return n.substring(0, n.length() - 4);
    }

    /** Unzips the AAR's classes.jar into classes; its res/ (if any) into res, noting its package. */
    static void unpack(Path aar, Path classes, Path res, List<String> resDirs, List<String> packages)
            throws IOException {
        boolean hasRes = false;
        String manifest = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            // Entries can come in any order, so the manifest and res are collected first and the
            // package is matched only after the loop.
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                if (e.getName().equals("classes.jar")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        // The nested jar is read fully into memory and unpacked from there.
                        unzip(in.readAllBytes(), classes);
                    }
                } else if (res != null && e.getName().startsWith("res/") && !e.isDirectory()) {
                    // Files land under <res>/res/..., the folder that is later passed to aapt.
                    Path out = res.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    hasRes = true;
                } else if (e.getName().equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        manifest = new String(in.readAllBytes(), "UTF-8");
                    }
                }
            }
        }
        if (hasRes && manifest != null) {
            // Takes the first package attribute, e.g. package="com.example.lib" gives
            // com.example.lib; an AAR without one contributes no resources at all.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                packages.add(m.group(1));
                resDirs.add(res.resolve("res").toString());
            }
        }
    }

    static void unzip(byte[] jar, Path into) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // Only .class files are written; folders are created from each file's path
                // instead.
                if (e.isDirectory() || !e.getName().endsWith(".class")) {
                    continue;
                }
                Path out = into.resolve(e.getName());
                Files.createDirectories(out.getParent());
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // Reads only up to the end of the current entry.
                zin.transferTo(buf);
                Files.write(out, buf.toByteArray());
            }
        }
    }
}
