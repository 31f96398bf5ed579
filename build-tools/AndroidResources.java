/*
 * Prepares the Android resources for a Maven build whose project directory is the first argument.
 * Each AAR under target/aar-files/main or target/aar-files/test is unpacked into target/aar, and
 * its jars are merged into classes or test-classes. Main-scope AARs also give their non-empty res
 * folders and manifest package names to a single aapt run. That run writes resources.ap_ and R
 * sources to generated-sources/r. The properties file at the end is rewritten on every run,
 * whether or not aapt ran.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that Maven copied, puts their
 * classes on the class path, links the app's resources with theirs through Debian's aapt and writes
 * Robolectric's test_config.properties. Skips aapt when no input changed.
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The path is made absolute so every path handed to aapt and written into the properties
        // file is absolute.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // newest gives 0 for a missing folder, and a missing manifest also gives 0, so the
        // timestamp check works without assets.
        long newest = newest(base.resolve("src/main/res"));
        newest = Math.max(newest, newest(base.resolve("src/main/assets")));
        newest = Math.max(newest, base.resolve("src/main/AndroidManifest.xml").toFile().lastModified());
        for (String scope : new String[] {"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            File[] aars = target.resolve("aar-files/" + scope).toFile().listFiles();
            // listFiles returns null when the scope's folder does not exist, so a scope without
            // AARs is skipped.
            if (aars == null) continue;
            // Sorting fixes the unpack order, where a later jar overwrites a same-named class, and
            // the order of the -S overlays.
            Arrays.sort(aars);
            for (File aar : aars) {
                // For example, foo-1.2.aar unpacks to target/aar/foo-1.2.
                Path out = aarDir.resolve(aar.getName().replaceAll("\\.aar$", ""));
                // unzip stamps the output folder with the current time when it finishes, so an AAR
                // is unpacked again only when it is newer than its unpacked copy.
                if (!Files.exists(out) || out.toFile().lastModified() < aar.lastModified()) {
                    unzip(aar.toPath(), out);
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                    if (Files.isDirectory(out.resolve("libs")))
                        try (var s = Files.list(out.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                    for (Path jar : jars) unzip(jar, classes);
                }
                // Test AARs add classes only; their resources and packages are not linked.
                if (scope.equals("test")) continue;
                Path res = out.resolve("res");
                // Empty res folders are not passed to aapt.
                if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res.toString());
                // Files.readString throws if the AAR has no AndroidManifest.xml, which stops the
                // whole step.
                String manifest = Files.readString(out.resolve("AndroidManifest.xml"));
                // Only the first package attribute found in the manifest text is taken; the
                // TreeSet drops duplicates and keeps the names sorted.
                var m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path apk = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        // aapt runs when the package is missing, is older than the newest app resource, asset or
        // manifest, or when the R folder is gone.
        if (!Files.exists(apk) || apk.toFile().lastModified() < newest || !Files.isDirectory(rDir)) {
            Files.createDirectories(rDir);
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                    "-S", base.resolve("src/main/res").toString()));
            // Each library res folder is added as one more -S after the app's own.
            for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-I", FRAMEWORK,
                    "-J", rDir.toString(), "-F", apk.toString(),
                    "--extra-packages", String.join(":", packages)));
            // inheritIO sends aapt's output to the build log, and a non-zero exit fails the step.
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=com.jaldalia.mulang\n");
    }

    /**
     * Files.walk includes the folder itself, so the result is the latest lastModified among the
     * folder and everything under it.
     */
    static long newest(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return 0;
        try (var s = Files.walk(dir)) {
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as "../x", is
                // skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later archive overwrite a file that an earlier one
                // wrote.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // This timestamp is what the check in main compares with the AAR's.
        to.toFile().setLastModified(System.currentTimeMillis());
    }
}
