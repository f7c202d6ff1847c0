/*
 * Prepares Android libraries for a Maven build by reading two class-path lists of AAR files and
 * unpacking each AAR into numbered folders under target. Main AARs feed their classes, res folders
 * and manifest package names into one aapt command line. Test-only AARs give classes alone. The
 * single aapt run then writes R sources and the resource package, and any non-zero exit stops the
 * step.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR that
 * maven-dependency-plugin listed: its classes into target/classes (test-only AARs into
 * target/test-classes), its res/ into a folder of its own, then runs Debian's aapt to make R and
 * target/resources.ap_ from the app's resources and the libraries'.
 * Usage: java tools/Aar.java target
 */
public class Aar {
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Set<String> main = list(target.resolve("aar-main.txt"));
        Set<String> test = list(target.resolve("aar-test.txt"));
        // An AAR on both lists is unpacked only once, into classes. For example, main {a, b} and
        // test {b, c} leave test as {c}.
        test.removeAll(main);

        // With several -S folders aapt takes the first match left to right, so the app's own
        // src/main/res wins over library resources. --auto-add-overlay lets the later folders add
        // resources the app lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", "src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        // One counter serves both loops, so every AAR gets its own folder: two main AARs use 0 and
        // 1, and the first test AAR uses 2.
        int n = 0;
        for (String aar : main) {
            Path res = target.resolve("aar-res/" + (n++));
            unpack(aar, target.resolve("classes"), res);
            // An AAR with only classes adds no -S folder.
            if (Files.isDirectory(res.resolve("res"))) {
                aapt.add("-S");
                aapt.add(res.resolve("res").toString());
            }
            // Every main AAR must hold an AndroidManifest.xml, or readString throws and the step
            // fails.
            String manifest = Files.readString(res.resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // Only the first package attribute counts; the LinkedHashSet drops repeated packages
            // and keeps their order.
            if (m.find()) packages.add(m.group(1));
        }
        for (String aar : test) {
            // Test AARs add classes only: their res is unpacked but never passed to aapt, and
            // their packages are not collected.
            unpack(aar, target.resolve("test-classes"), target.resolve("aar-res/" + (n++)));
        }
        aapt.add("--extra-packages");
        // aapt makes an R class in each listed package so library code finds its own R; with no
        // packages an empty value is passed.
        aapt.add(String.join(":", packages));

        Files.createDirectories(target.resolve("generated-sources/r"));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static Set<String> list(Path file) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        // The file holds one line of paths joined by the platform separator, such as "a.aar:b.aar"
        // on Linux. Trim drops the trailing newline, and blank pieces are skipped, so an empty
        // file gives an empty set.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) set.add(s);
        }
        return set;
    }

    /** classes.jar and libs/*.jar into classes; res/ and the manifest into res. */
    static void unpack(String aar, Path classes, Path res) throws Exception {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The nested jar is read as a stream straight from the AAR, without extracting
                    // it to disk first.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Only .class entries are kept, at their package path, such as
                            // com/x/A.class under classes. A class of the same name in a later AAR
                            // overwrites the earlier one.
                            if (!c.isDirectory() && c.getName().endsWith(".class")) copy(jar, classes.resolve(c.getName()));
                        }
                    }
                } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        // The name keeps its res/ prefix, giving the <folder>/res layout that main
                        // checks for.
                        copy(in, res.resolve(name));
                    }
                }
            }
        }
    }

    static void copy(InputStream in, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
